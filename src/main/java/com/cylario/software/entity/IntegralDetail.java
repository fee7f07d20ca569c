/*
 * Serializable line of a points history: a type, a points amount and a creation time, all as
 * strings.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 积分明细。
 */
public class IntegralDetail implements Serializable {
	private String type;
	/**
	 * points is text, so summing a history means parsing each entry first.
	 */
	private String points;
	private String create_at;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
