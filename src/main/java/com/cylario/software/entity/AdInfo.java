/*
 * Holds one ad as five string fields set through setters, with getters for name, image and text
 * only. Being Serializable, an instance can be placed in an Intent extra or a Bundle.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 广告(bootShow的一项)。text是点击后打开的网页地址。
 */
public class AdInfo implements Serializable {
	private String ad_name;
	private String external; //news_logo
	private String id;
	private String image;
	private String text;

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
