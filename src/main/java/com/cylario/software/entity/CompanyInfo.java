/*
 * Serializable record of one organisation in the phone directory: name, telephone, description and
 * website, plus an id and a logo.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 号码通里的单位。
 */
public class CompanyInfo implements Serializable {
	private String id;
	private String companyName;
	/**
	 * The telephone is kept as a String, so leading zeros, dashes or extension digits stay exactly
	 * as given.
	 */
	private String companyTelephone;
	private String description;
	private String website;
	private String logo;

	public void setId(String id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyTelephone() {
		return companyTelephone;
	}

	public void setCompanyTelephone(String companyTelephone) {
		this.companyTelephone = companyTelephone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
