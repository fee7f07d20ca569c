/*
 * Serializable record of one citizen inquiry together with its reply. The from_* fields describe
 * the asker, the to_* fields the party asked, and the res_* fields the reply. Every field is a
 * String, including status and score, so a status check must compare text such as "1", and any
 * numeric use needs parsing first.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 问政。status: 0代转派 1待回复 2待评分 3已评分；attach/res_attach为逗号分隔的图片地址。
 */
public class ConsultInfo implements Serializable {
	private String id;
	private String title;
	private String content;
	/**
	 * Splitting on "," gives one address per image; for example, two images give two pieces.
	 */
	private String attach;
	private String comments;
	private String create_at;
	private String sort;
	private String status;
	/**
	 * Status and score are both text, so a blank score and a score of "0" are different values.
	 */
	private String score;
	/**
	 * Only the logos and names on the from and to sides have getters; the two ids can be set but
	 * not read back.
	 */
	private String from_id;
	private String from_logo;
	private String from_name;
	private String to_id;
	private String to_logo;
	private String to_name;
	/**
	 * The reply fields stay null on an object whose reply was never set.
	 */
	private String res_content;
	private String res_time;
	private String res_attach;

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

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getFrom_logo() {
		return from_logo;
	}

	public void setFrom_logo(String from_logo) {
		this.from_logo = from_logo;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getTo_logo() {
		return to_logo;
	}

	public void setTo_logo(String to_logo) {
		this.to_logo = to_logo;
	}

	public String getTo_name() {
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}

	public String getRes_content() {
		return res_content;
	}

	public void setRes_content(String res_content) {
		this.res_content = res_content;
	}

	public String getRes_time() {
		return res_time;
	}

	public void setRes_time(String res_time) {
		this.res_time = res_time;
	}

	public String getRes_attach() {
		return res_attach;
	}

	public void setRes_attach(String res_attach) {
		this.res_attach = res_attach;
	}
}
