/*
 * Adds one string, collectID, with its getter and setter, to everything inherited from
 * SearchResultInfo.
 */
package com.cylario.software.entity;

/**
 * 收藏的一项：与搜索结果同形，另有collectID(main_id)用于删除。id是内容ID。
 */
public class CollectInfo extends SearchResultInfo {
	private String collectID;

	public String getCollectID() {
		return collectID;
	}

	public void setCollectID(String collectID) {
		this.collectID = collectID;
	}
}
