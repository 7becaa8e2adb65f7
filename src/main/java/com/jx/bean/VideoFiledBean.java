/*
 * Read-only pair of a text value and integer code, both fixed by the constructor.
 */
package com.jx.bean;

public class VideoFiledBean {
	private String videoFiled="";
	private int code;
	public VideoFiledBean(String videoFiled, int code) {
		super();
		this.videoFiled = videoFiled;
		this.code = code;
	}
	public String getVideoFiled() {
		return videoFiled;
	}
	public int getCode() {
		return code;
	}
	
}
