/*
 * Serializable reading from one monitoring site: the site name, the time of the reading and three
 * measured values.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 污染源监测点的一次监测数据。
 */
public class PollutionInfo implements Serializable {
	private String name;
	/**
	 * cod, nh3 and ph are kept as received text, so units and decimal places are whatever the
	 * source sent, and comparisons need parsing first.
	 */
	private String cod;
	private String monitorTime;
	private String nh3;
	private String ph;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public String getMonitorTime() {
		return monitorTime;
	}

	public void setMonitorTime(String monitorTime) {
		this.monitorTime = monitorTime;
	}

	public String getNh3() {
		return nh3;
	}

	public void setNh3(String nh3) {
		this.nh3 = nh3;
	}

	public String getPh() {
		return ph;
	}

	public void setPh(String ph) {
		this.ph = ph;
	}
}
