/*
 * Holds one patrol area with its name, effective distance, photo flag, id and reset times.
 * setResetTimes keeps the raw comma-separated string and splits it into timeList, which
 * getTimeList returns.
 */
package com.jx.bean;

import java.util.ArrayList;
import java.util.List;

/**巡更区域
 */
public class PatrolArea {
	private String name;
	private int effectiveDistance;
	private int isPhotograph;
	private String resetTimes;// 复位时间
	/**
	 * Initialized here so getTimeList never returns null, even before setResetTimes runs.
	 */
	private List<String> timeList = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getEffectiveDistance() {
		return effectiveDistance;
	}

	public void setEffectiveDistance(int effectiveDistance) {
		this.effectiveDistance = effectiveDistance;
	}

	/**
	 * Returns the live list, so a caller's changes stay until the next setResetTimes clears them.
	 */
	public List<String> getTimeList() {
		return timeList;
	}

	public String getResetTimes() {
		return resetTimes;
	}

	public void setResetTimes(String resetTimes) {
		this.resetTimes = resetTimes;
		// E.g. "08:00,12:00" gives two entries; a null argument throws NullPointerException at
		// split.
		String[] times = resetTimes.split(",");
		// Clearing first makes each call replace the previous entries instead of appending to
		// them.
		timeList.clear();
		for (int i = 0; i < times.length; i++) {
			timeList.add(times[i]);
		}
	}

	public int getIsPhotograph() {
		return isPhotograph;
	}

	public void setIsPhotograph(int isPhotograph) {
		this.isPhotograph = isPhotograph;
	}

	private int patrolAreaId;

	public int getPatrolAreaId() {
		return patrolAreaId;
	}

	public void setPatrolAreaId(int patrolAreaId) {
		this.patrolAreaId = patrolAreaId;
	}
}
