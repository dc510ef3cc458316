/*
 * Groups the values describing one play request: device address, channel id, time zone, request
 * time, package name, start time and version code, all held as plain fields.
 */
package com.lanvelor.model;

public class PlayInfo {
	private String mac;
	private String channelId;
	private String timeZone;
	/**
	 * reqTime and startTime are separate longs with no link between them. Callers must fill each
	 * one.
	 */
	private long reqTime;
	private String pkgName;
	private long startTime;
	private int vcode;

	public String getChannelId() {
		return channelId;
	}

	public String getMac() {
		return mac;
	}

	public String getPkgName() {
		return pkgName;
	}

	public long getReqTime() {
		return reqTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public int getVcode() {
		return vcode;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public void setReqTime(long reqTime) {
		this.reqTime = reqTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setVcode(int vcode) {
		this.vcode = vcode;
	}
	

}
