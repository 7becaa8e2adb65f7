/*
 * A plain holder of two strings, a time and a type, with getters and setters.
 */
package com.jx.tool;

public class List_list {
	private String time;// 毫秒数
	private String type;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
