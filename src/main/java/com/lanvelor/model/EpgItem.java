/*
 * Holds one programme-guide entry with display strings, flags and start/end times. The time is
 * kept both as text and as long values, which callers set separately. Instances are Serializable,
 * and equality depends on the start time alone.
 */
package com.lanvelor.model;

import java.io.Serializable;

public class EpgItem implements Serializable {
	/**
	 * A fixed value keeps instances written by Java serialization readable after unrelated edits
	 * to the class.
	 */
	private static final long serialVersionUID = 1263997707533983771L;
	private String time;
	private String alias;
	private String desc;
	private String title;
	private boolean isShow;
	private boolean isLong;
	/**
	 * These text forms are set independently of startTime and endTime, and nothing here keeps the
	 * two forms in agreement.
	 */
	private String startTimes;
	private String endTimes;
	private String epgDate;
	private long startTime;
	private long endTime;

	/**
	 * Two entries count as equal whenever their startTime values match, whatever their titles or
	 * other fields. For example, two items starting at 1000 with different titles are equal, so
	 * list lookups such as contains or indexOf match on start time alone.
	 */
	@Override
	public boolean equals(Object o) {
		EpgItem epg = (EpgItem) o;
		return epg.getStartTime() == this.startTime;
	}
	public String getAlias() {
		return alias;
	}


	public String getDesc() {
		return desc;
	}


	public long getEndTime() {
		return endTime;
	}


	public String getEndTimes() {
		return endTimes;
	}

	public String getEpgDate() {
		return epgDate;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getStartTimes() {
		return startTimes;
	}


	public String getTime() {
		return time;
	}




	public String getTitle() {
		return title;
	}


	public boolean isLong() {
		return isLong;
	}



	public boolean isShow() {
		return isShow;
	}


	public void setAlias(String alias) {
		this.alias = alias;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public void setEndTimes(String endTimes) {
		this.endTimes = endTimes;
	}

	public void setEpgDate(String epgDate) {
		this.epgDate = epgDate;
	}

	public void setLong(boolean isLong) {
		this.isLong = isLong;
	}



	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public void setStartTimes(String startTimes) {
		this.startTimes = startTimes;
	}

	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	
	
	
	
}
