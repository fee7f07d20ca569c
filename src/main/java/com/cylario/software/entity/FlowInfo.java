/*
 * Serializable data-plan option holding p and inprice as strings, plus a selection flag.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 流量套餐。selected为列表中的选中状态。
 */
public class FlowInfo implements Serializable {
	private String p;
	private String inprice;
	/**
	 * Defaults to false, so a freshly built list has nothing selected until setSelected(true) is
	 * called on an item.
	 */
	private boolean selected;

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getInprice() {
		return inprice;
	}

	public void setInprice(String inprice) {
		this.inprice = inprice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
