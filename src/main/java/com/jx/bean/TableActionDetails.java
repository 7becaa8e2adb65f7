/*
 * Holds one action entry read by TableActionAdapter: a reply time, the handler's reply text and a
 * reply type code, with getters, setters and a toString covering all three.
 */
package com.jx.bean;

public class TableActionDetails {
	/**
	 * A boxed Long, so it can be null; TableActionAdapter unboxes it when comparing with 0.
	 */
	private Long replyTime;//回复时间
	private String handlerStr;//回复内容
	/**
	 * A numeric string that TableActionAdapter uses as an index into its labels, e.g. "5" shows
	 * "误报".
	 */
	private String handlerStyle;//回复类型

	public TableActionDetails() {
		super();
	}

	public TableActionDetails(Long replyTime,String handlerStr, String handlerStyle) {
		super();
		this.replyTime = replyTime;
		this.handlerStr = handlerStr;
		this.handlerStyle = handlerStyle;
	}

	public Long getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(Long replyTime) {
		this.replyTime = replyTime;
	}

	public String getHandlerStr() {
		return handlerStr;
	}

	public void setHandlerStr(String handlerStr) {
		this.handlerStr = handlerStr;
	}

	public String getHandlerStyle() {
		return handlerStyle;
	}

	public void setHandlerStyle(String handlerStyle) {
		this.handlerStyle = handlerStyle;
	}

	@Override
	public String toString() {
		return "TableActionDetails [replyTime=" + replyTime + ", handlerStr=" + handlerStr + ", handlerStyle="
				+ handlerStyle + "]";
	}

}
