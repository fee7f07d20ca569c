/*
 * Serializable programme entry with a numeric id, a name, a logo, a play URL, a click count, start
 * and end times, and a playing flag.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 节目(点播节目或直播节目单的一项)。playing标记播放列表中正在播放的一项。
 */
public class ProgramInfo implements Serializable {
	/**
	 * Unlike the String ids elsewhere this is an int, so it defaults to 0 when never set, and an
	 * unset id cannot be told apart from a real id of 0.
	 */
	private int programID;
	private String programName;
	private String programLogo;
	private String programUrl;
	private String programClickTimes;
	private String programStartTime;
	/**
	 * The end time can be set but has no getter, so only the start time can be read back.
	 */
	private String programEndTime;
	/**
	 * Defaults to false. Nothing here clears the flag on other items, so keeping only one item
	 * true in a list is up to whoever calls setPlaying.
	 */
	private boolean playing;

	public int getProgramID() {
		return programID;
	}

	public void setProgramID(int programID) {
		this.programID = programID;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramLogo() {
		return programLogo;
	}

	public void setProgramLogo(String programLogo) {
		this.programLogo = programLogo;
	}

	public String getProgramUrl() {
		return programUrl;
	}

	public void setProgramUrl(String programUrl) {
		this.programUrl = programUrl;
	}

	public String getProgramClickTimes() {
		return programClickTimes;
	}

	public void setProgramClickTimes(String programClickTimes) {
		this.programClickTimes = programClickTimes;
	}

	public String getProgramStartTime() {
		return programStartTime;
	}

	public void setProgramStartTime(String programStartTime) {
		this.programStartTime = programStartTime;
	}

	public void setProgramEndTime(String programEndTime) {
		this.programEndTime = programEndTime;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
