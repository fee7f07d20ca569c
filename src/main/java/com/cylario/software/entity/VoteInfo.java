/*
 * Serializable vote entry with a logo, a name, a status code and a page url.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 投票。status: 0未开始 1进行中 2已完成。
 */
public class VoteInfo implements Serializable {
	private String logo;
	private String name;
	/**
	 * status is a string, so checks against the codes in the class comment must compare text such
	 * as "1", not numbers.
	 */
	private String status;
	private String url;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
