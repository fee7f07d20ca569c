/*
 * Holds one channel: an int id, name, logo, url and program-name strings, and a list of
 * ColumnInfo. columns starts as an empty ArrayList and has no setter. getColumns returns the
 * object's own list, so callers fill it by adding to that list. Because ChannelInfo is
 * Serializable, that list's elements must be serializable too.
 */
package com.cylario.software.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道(直播频道或点播频道)。点播频道带栏目列表columns。
 */
public class ChannelInfo implements Serializable {
	private int channelID;
	private String channelName;
	private String channelLogo;
	private String channelUrl;
	private String programName;
	private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}
}
