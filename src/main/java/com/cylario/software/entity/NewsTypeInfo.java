/*
 * Serializable news category. NewsListFragment receives one as the "NewsTypeInfo" argument and
 * sends its id as the type_id query parameter.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 新闻分类。
 */
public class NewsTypeInfo implements Serializable {
	private String newsTypeID;
	private String newsTypeName;
	/**
	 * The creation time can be set but has no getter.
	 */
	private String newsTypeCreateTime;

	public String getNewsTypeID() {
		return newsTypeID;
	}

	public void setNewsTypeID(String newsTypeID) {
		this.newsTypeID = newsTypeID;
	}

	public String getNewsTypeName() {
		return newsTypeName;
	}

	public void setNewsTypeName(String newsTypeName) {
		this.newsTypeName = newsTypeName;
	}

	public void setNewsTypeCreateTime(String newsTypeCreateTime) {
		this.newsTypeCreateTime = newsTypeCreateTime;
	}
}
