/*
 * Serializable water reading for one river section: name, section and time, plus four measured
 * values, each paired with a quality-grade string. pH, oxygen and permanganate have their own
 * getters.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 断面水质。
 */
public class WaterQualityInfo implements Serializable {
	private String name;
	private String ph;
	/**
	 * Each value and its *quality grade are set separately, so the two can disagree if only one of
	 * them is updated.
	 */
	private String phquality;
	private String oxygen;
	private String oxygenquality;
	private String permangan;
	private String permanganquality;
	/**
	 * orgacarbon and orgacarbonquality have no getters named after them; they are read only
	 * through the two methods at the end of the class.
	 */
	private String orgacarbon;
	private String orgacarbonquality;
	private String section;
	/**
	 * The time of the reading, kept as received text.
	 */
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPh() {
		return ph;
	}

	public void setPh(String ph) {
		this.ph = ph;
	}

	public String getPhquality() {
		return phquality;
	}

	public void setPhquality(String phquality) {
		this.phquality = phquality;
	}

	public String getOxygen() {
		return oxygen;
	}

	public void setOxygen(String oxygen) {
		this.oxygen = oxygen;
	}

	public String getOxygenquality() {
		return oxygenquality;
	}

	public void setOxygenquality(String oxygenquality) {
		this.oxygenquality = oxygenquality;
	}

	public String getPermangan() {
		return permangan;
	}

	public void setPermangan(String permangan) {
		this.permangan = permangan;
	}

	public String getPermanganquality() {
		return permanganquality;
	}

	public void setPermanganquality(String permanganquality) {
		this.permanganquality = permanganquality;
	}

	public void setOrgacarbon(String orgacarbon) {
		this.orgacarbon = orgacarbon;
	}

	public void setOrgacarbonquality(String orgacarbonquality) {
		this.orgacarbonquality = orgacarbonquality;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	// 列表在“总有机碳”下显示nitrogen，即总有机碳(orgacarbon)
	public String getNitrogen() {
		return orgacarbon;
	}

	/**
	 * Returns orgacarbonquality, the grade that goes with the value getNitrogen returns.
	 */
	public String getNitrogenquality() {
		return orgacarbonquality;
	}
}
