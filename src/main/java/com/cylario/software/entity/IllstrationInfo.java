/*
 * Serializable record of one picture-story item: id, logo, title and two counts, all stored as
 * strings.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 图说。
 */
public class IllstrationInfo implements Serializable {
	private String id;
	private String logo;
	private String title;
	/**
	 * total and coTotal stay as text; any arithmetic must first parse them and handle null or
	 * non-numeric values.
	 */
	private String total;
	private String coTotal;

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

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCoTotal() {
		return coTotal;
	}

	public void setCoTotal(String coTotal) {
		this.coTotal = coTotal;
	}
}
