/*
 * Serializable holder for one notice with its title, body text and publish time, so a whole notice
 * can be put into an Intent or Bundle as one extra.
 */
package com.jx.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class GongGaoInfor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String noticeContent;
	/**
	 * Kept as a string of milliseconds, so it must be parsed before it can be shown as a date.
	 */
	private String time;// 发布时间(毫秒数)

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
