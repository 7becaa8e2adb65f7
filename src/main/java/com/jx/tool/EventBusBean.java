/*
 * A plain holder of a show flag and an alarm count; both stay false and 0 until set.
 */
package com.jx.tool;

/**
 * 报警角标事件: isShow 是否显示小红框，alarmCount 报警数
 */
public class EventBusBean {
	private boolean show;
	private int alarmCount;

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public int getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}
}
