/*
 * Holds one column: an int id plus name, logo, creation-time and description strings. It is
 * Serializable, which lets it sit inside ChannelInfo's columns list when a ChannelInfo is
 * serialized.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 点播栏目。
 */
public class ColumnInfo implements Serializable {
	private int columnID;
	private String columnName;
	private String columnLogo;
	private String columnCreateTime;
	private String columnDescription;

	public int getColumnID() {
		return columnID;
	}

	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnLogo() {
		return columnLogo;
	}

	public void setColumnLogo(String columnLogo) {
		this.columnLogo = columnLogo;
	}

	public void setColumnCreateTime(String columnCreateTime) {
		this.columnCreateTime = columnCreateTime;
	}

	public String getColumnDescription() {
		return columnDescription;
	}

	public void setColumnDescription(String columnDescription) {
		this.columnDescription = columnDescription;
	}
}
