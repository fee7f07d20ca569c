/*
 * Serializable pair of a title and an address, small enough to pass as one extra to the activity
 * that shows the page.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * WebViewActivity显示的网页。
 */
public class WebInfo implements Serializable {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
