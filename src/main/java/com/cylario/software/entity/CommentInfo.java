/*
 * Serializable record of one comment: author account, text, time, avatar address, praise count and
 * praise state. Being Serializable, it can be passed as an Intent or Bundle extra.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 评论。canPraise为false表示当前用户已点过赞。
 */
public class CommentInfo implements Serializable {
	private String commentID;
	private String account;
	private String content;
	/**
	 * This is an int, so it defaults to 0 when never set, while the String fields default to null.
	 */
	private int praiseSum;
	private String time;
	private String userLogo;
	/**
	 * Defaults to false, which by the class comment's rule reads as "already praised" until
	 * setCanPraise(true) is called.
	 */
	private boolean canPraise;

	public String getCommentID() {
		return commentID;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPraiseSum() {
		return praiseSum;
	}

	public void setPraiseSum(int praiseSum) {
		this.praiseSum = praiseSum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public boolean isCanPraise() {
		return canPraise;
	}

	public void setCanPraise(boolean canPraise) {
		this.canPraise = canPraise;
	}
}
