/*
 * Serializable category of the phone directory, with an id, a name and a logo address.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 号码通分类。
 */
public class NumberPassInfo implements Serializable {
	/**
	 * The id is a String, so it can go into a request or an extra as-is, without conversion.
	 */
	private String id;
	private String categoryName;
	private String categoryLogo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryLogo() {
		return categoryLogo;
	}

	public void setCategoryLogo(String categoryLogo) {
		this.categoryLogo = categoryLogo;
	}
}
