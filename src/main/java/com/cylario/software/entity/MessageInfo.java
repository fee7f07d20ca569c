/*
 * Serializable push message whose title, content and creation time can be read; id, to and type
 * can only be set.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 推送消息。
 */
public class MessageInfo implements Serializable {
	private String id;
	private String title;
	private String content;
	/**
	 * The creation time is kept as the received string; no date parsing happens in this class.
	 */
	private String create_at;
	private String to;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(String type) {
		this.type = type;
	}
}
