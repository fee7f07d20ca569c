/*
 * Wrapper for the community advert response: a single data list of adverts, each with an image, a
 * text string and a name.
 */
package com.cylario.software.entity;

import java.util.List;

/**
 * 社区广告(/boot/show，locationId=8)，由fastjson解析。text是点击后打开的网页地址。
 */
public class CommunityAdModel {
	/**
	 * Null until set, so callers must handle both a missing list and an empty one.
	 */
	private List<CommunityAdDataModel> data;

	public List<CommunityAdDataModel> getData() {
		return data;
	}

	public void setData(List<CommunityAdDataModel> data) {
		this.data = data;
	}

	/**
	 * Static, so an instance can be built without an enclosing CommunityAdModel.
	 */
	public static class CommunityAdDataModel {
		private String image;
		private String text;
		private String ad_name;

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

		public String getAd_name() {
			return ad_name;
		}

		public void setAd_name(String ad_name) {
			this.ad_name = ad_name;
		}
	}
}
