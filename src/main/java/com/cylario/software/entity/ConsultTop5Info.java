/*
 * Serializable row of a ranking: an account label, a logo and one value, all stored as strings.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 问政排行(回复率/综合评分)的一项。
 */
public class ConsultTop5Info implements Serializable {
	private String acount;
	private String logo;
	/**
	 * One value field serves both rankings, so a row alone does not say which metric it holds.
	 */
	private String value;

	public String getAcount() {
		return acount;
	}

	public void setAcount(String acount) {
		this.acount = acount;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
