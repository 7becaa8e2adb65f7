/*
 * Bean for one alarm linked to another: protected zone name, alarm type and alarm time, all held
 * as strings.
 */
package com.jx.bean;

/**
 * 报警连带事件
 */
public class WarningConnect {
	private String protectedName;// 防区名称
	private String alarmStyle;// 报警类型
	/**
	 * Compare it with the string "0", not a number, to detect a missing time.
	 */
	private String time;// 报警时间(毫秒数), "0"为没有

	public String getProtectedName() {
		return protectedName;
	}

	public void setProtectedName(String protectedName) {
		this.protectedName = protectedName;
	}

	public String getAlarmStyle() {
		return alarmStyle;
	}

	public void setAlarmStyle(String alarmStyle) {
		this.alarmStyle = alarmStyle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
