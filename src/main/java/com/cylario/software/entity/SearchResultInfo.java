/*
 * Serializable search hit that can stand for different kinds of content. type and from say what
 * the hit is and where it comes from, id and url locate it, and logo, title, publishTime and
 * click_traffic describe it for a list row.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 搜索结果的一项。
 */
public class SearchResultInfo implements Serializable {
	/**
	 * type is free text, and its value is not checked here.
	 */
	private String type;
	private String from;
	private String id;
	private String logo;
	private String title;
	private String publishTime;
	/**
	 * click_traffic stays a string, so it is shown as received, and sorting by it needs parsing.
	 */
	private String click_traffic;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getClick_traffic() {
		return click_traffic;
	}

	public void setClick_traffic(String click_traffic) {
		this.click_traffic = click_traffic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
