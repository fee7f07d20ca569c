/*
 * Pairs a name and latitude/longitude doubles with a list of PollutionInfo. The list starts empty
 * and has no setter; getPollutionInfo returns the live list, so callers add entries to it
 * directly.
 */
package com.cylario.software.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 污染企业及其各监测点的数据(pollutionInfo)。
 */
public class CityPollutionInfo implements Serializable {
	private String name;
	private double latitude;
	private double longitude;
	private List<PollutionInfo> pollutionInfo = new ArrayList<PollutionInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<PollutionInfo> getPollutionInfo() {
		return pollutionInfo;
	}
}
