/*
 * Serializable live-event entry: logo, name, type, acount, a start time and a url.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 现场直播。
 */
public class SceneLivingInfo implements Serializable {
	private String logo;
	private String name;
	private String type;
	private String acount;
	/**
	 * The start time is a plain string and is not compared with the current time here.
	 */
	private String start_time;
	/**
	 * A null url means the entry was built without one; opening the address is left to the caller.
	 */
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAcount() {
		return acount;
	}

	public void setAcount(String acount) {
		this.acount = acount;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
