/*
 * Carries one alarm record: the shop's identity and address, the alarm's id, unique id and upload
 * number, its type and time, its handling state and its zone description. It implements
 * Serializable so whole records can pass through Java serialization. Values are set by the
 * twelve-argument constructor or by setters, and toString prints the constructor's fields.
 */
package com.jx.bean;

import java.io.Serializable;

/**
 * 警情列表实体类
 */
public class AlarmDetails implements Serializable{
	/**
	 * Not set by the full constructor and not printed by toString; only setShopNo fills it.
	 */
	private String shopNo;// 店面编码
	/**
	 * Held as a long like alarmTime; the constructor takes the two as separate values.
	 */
	private long createDate;
	private int id;// 主键id
	private String alarmGuid;// 警情唯一标识
	private String alarmSendId;// 警情上传编号
	private int shopId;// 店面主键
	private String alarmStyle;// 警情类型
	private long alarmTime;// 警情产生时间
	/**
	 * Kept as a raw int code, and the setter does no range check.
	 */
	private int state;// 警情处理状态
	private String protectedName;// 防区描述
	/**
	 * A String rather than a boolean, so callers compare text values.
	 */
	private String isClarm;// 是否告警推送
	private String shopName;
	private String shopAddress;
	/**
	 * sendResson, alarmCount, returnReason and isTurn are filled only through setters and are left
	 * out of toString.
	 */
	private String sendResson;
	private String alarmCount;
	private String returnReason;
	private int isTurn;

	public int getIsTurn() {
		return isTurn;
	}

	public void setIsTurn(int isTurn) {
		this.isTurn = isTurn;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public String getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(String alarmCount) {
		this.alarmCount = alarmCount;
	}

	public String getSendResson() {
		return sendResson;
	}

	public void setSendResson(String sendResson) {
		this.sendResson = sendResson;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlarmGuid() {
		return alarmGuid;
	}

	public void setAlarmGuid(String alarmGuid) {
		this.alarmGuid = alarmGuid;
	}

	public String getAlarmSendId() {
		return alarmSendId;
	}

	public void setAlarmSendId(String alarmSendId) {
		this.alarmSendId = alarmSendId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getAlarmStyle() {
		return alarmStyle;
	}

	public void setAlarmStyle(String alarmStyle) {
		this.alarmStyle = alarmStyle;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getProtectedName() {
		return protectedName;
	}

	public void setProtectedName(String protectedName) {
		this.protectedName = protectedName;
	}

	public String getIsClarm() {
		return isClarm;
	}

	public void setIsClarm(String isClarm) {
		this.isClarm = isClarm;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	/**
	 * Includes only the fields the full constructor sets.
	 */
	@Override
	public String toString() {
		return "AlarmDetails [createDate=" + createDate + ", id=" + id
				+ ", alarmGuid=" + alarmGuid + ", alarmSendId=" + alarmSendId
				+ ", shopId=" + shopId + ", alarmStyle=" + alarmStyle
				+ ", alarmTime=" + alarmTime + ", state=" + state
				+ ", protectedName=" + protectedName + ", isClarm=" + isClarm
				+ ", shopName=" + shopName + ", shopAddress=" + shopAddress
				+ "]";
	}

	/**
	 * Sets twelve fields in parameter order; shopNo, sendResson, alarmCount, returnReason and
	 * isTurn keep null or 0 until their setters run.
	 */
	public AlarmDetails(long createDate, int id, String alarmGuid,
			String alarmSendId, int shopId, String alarmStyle, long alarmTime,
			int state, String protectedName, String isClarm, String shopName,
			String shopAddress) {
		this.createDate = createDate;
		this.id = id;
		this.alarmGuid = alarmGuid;
		this.alarmSendId = alarmSendId;
		this.shopId = shopId;
		this.alarmStyle = alarmStyle;
		this.alarmTime = alarmTime;
		this.state = state;
		this.protectedName = protectedName;
		this.isClarm = isClarm;
		this.shopName = shopName;
		this.shopAddress = shopAddress;
	}

	/**
	 * Leaves every field null or zero, to be filled through setters.
	 */
	public AlarmDetails() {
	}

}
