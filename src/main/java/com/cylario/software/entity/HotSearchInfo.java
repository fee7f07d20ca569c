/*
 * Serializable wrapper around one hot-search keyword, so a list of them can be passed between
 * components.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 热门搜索词。
 */
public class HotSearchInfo implements Serializable {
	private String keyWord;

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
}
