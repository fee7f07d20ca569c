/*
 * Serializable news item. NewsListFragment fills one from each element of the news-list response
 * and passes it to the detail screen as the "news" extra.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 新闻。_total为评论数。
 */
public class NewsInfo implements Serializable {
	private String newsID;
	private String newsLogo;
	private String newsTitle;
	/**
	 * NewsListFragment sets the description, content and click times, but they have no getters
	 * here, so readers can only see id, logo, title, type and total.
	 */
	private String newsDescription;
	private String newsContent;
	private String newsClickTimes;
	/**
	 * NewsListFragment builds this value with optInt, so a missing count arrives as "0" rather
	 * than null.
	 */
	private String _total;
	private String newsType;

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getNewsLogo() {
		return newsLogo;
	}

	public void setNewsLogo(String newsLogo) {
		this.newsLogo = newsLogo;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public void setNewsDescription(String newsDescription) {
		this.newsDescription = newsDescription;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public void setNewsClickTimes(String newsClickTimes) {
		this.newsClickTimes = newsClickTimes;
	}

	public String get_total() {
		return _total;
	}

	public void set_total(String _total) {
		this._total = _total;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
}
