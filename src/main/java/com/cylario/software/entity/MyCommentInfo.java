/*
 * Serializable record that pairs a comment by the current user with the item it was written on.
 * The user_logo, content and comment_at fields describe the comment itself, while content_id and
 * content_type point at the target, described by title, logo, count and type. module_id, list_id,
 * assort_id, name1, name2 and publish_at can be set but have no getters, so only the other fields
 * are readable.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 我的评论。content_type: news/video/audio/picscol；content_id为被评论内容的ID。
 */
public class MyCommentInfo implements Serializable {
	private String id;
	private String user_id;
	private String user_logo;
	private String content;
	private String comment_at;
	private String module_id;
	private String list_id;
	/**
	 * Read content_id together with content_type: the id names the commented item, and the type
	 * says which kind listed in the class comment it is.
	 */
	private String content_id;
	private String content_type;
	private String title;
	private String logo;
	/**
	 * count is text; parse it before any arithmetic, and expect null if it was never set.
	 */
	private String count;
	private String type;
	private String assort_id;
	private String name1;
	private String name2;
	private String publish_at;
	private String programesHistory_url;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment_at() {
		return comment_at;
	}

	public void setComment_at(String comment_at) {
		this.comment_at = comment_at;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public void setList_id(String list_id) {
		this.list_id = list_id;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAssort_id(String assort_id) {
		this.assort_id = assort_id;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setPublish_at(String publish_at) {
		this.publish_at = publish_at;
	}

	public String getProgramesHistory_url() {
		return programesHistory_url;
	}

	public void setProgramesHistory_url(String programesHistory_url) {
		this.programesHistory_url = programesHistory_url;
	}
}
