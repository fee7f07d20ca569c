/*
 * Holds one BaoliaoInfo record as fourteen plain strings: id, four user fields (userID, acount,
 * alias, userLogo), content, address and phone, three attachment fields, and sort, status and
 * createTime. The ids and the time are strings too, so any parsing or formatting is left to
 * callers. Setters store what they receive without checks, null included. Serializable lets an
 * instance travel in an Intent extra or a Bundle.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 爆料。
 */
public class BaoliaoInfo implements Serializable {
	private String id;
	private String userID;
	private String acount;
	private String alias;
	private String userLogo;
	private String content;
	private String address;
	private String phone;
	private String attachImage;
	private String attachAudio;
	private String attachVideo;
	private String sort;
	private String status;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAcount() {
		return acount;
	}

	public void setAcount(String acount) {
		this.acount = acount;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAttachImage(String attachImage) {
		this.attachImage = attachImage;
	}

	public void setAttachAudio(String attachAudio) {
		this.attachAudio = attachAudio;
	}

	public void setAttachVideo(String attachVideo) {
		this.attachVideo = attachVideo;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
