/*
 * Plain mutable record of one shop. It holds creation and modification times; ids for the shop,
 * area, company, account, host and service; name, style and address; coordinates as strings; NFC
 * and upload values; and several int state codes. The 23-argument constructor sets every field,
 * each field has a getter and setter, and toString prints all of them.
 */
package com.jx.bean;

/**
 * 店铺对象
 * 
 */
public class Shop {
	private long createDate;/*---createDate是代表长整型的时间,---*/
	private int creater;
	/**
	 * Held as a long, like createDate.
	 */
	private long modifyDate;
	private int shopId;
	private int areaId;
	private int companyId;
	private String shopName;
	private int shopStyle;
	private String shopAddress;
	/**
	 * Longitude and latitude are strings, so any numeric use needs parsing first, and a
	 * non-numeric value only fails at that step.
	 */
	private String longitude;
	private String latitude;
	private String shopNfc;
	private String upLoadAddress;
	/**
	 * shopState and whetherPatrol are int codes that are stored without any check.
	 */
	private int shopState;
	private int whetherPatrol;
	private int accountId;
	private String leader;
	private int hostId;
	private int pushAlarmType;
	/**
	 * defenceState and onLineState are raw int codes stored without a range check.
	 */
	private int defenceState;
	private int onLineState;
	private int serviceId;
	/**
	 * A single int, set independently of areaId.
	 */
	private int areaIds;// 地区IDS

	/**
	 * Arguments map to fields in declaration order. Many neighbouring parameters are ints, so
	 * swapping two, such as shopId and areaId, compiles without error and stores the wrong values.
	 */
	public Shop(long createDate, int creater, long modifyDate, int shopId,
			int areaId, int companyId, String shopName, int shopStyle,
			String shopAddress, String longitude, String latitude,
			String shopNfc, String upLoadAddress, int shopState,
			int whetherPatrol, int accountId, String leader, int hostId,
			int pushAlarmType, int defenceState, int onLineState,
			int serviceId, int areaIds) {
		this.createDate = createDate;
		this.creater = creater;
		this.modifyDate = modifyDate;
		this.shopId = shopId;
		this.areaId = areaId;
		this.companyId = companyId;
		this.shopName = shopName;
		this.shopStyle = shopStyle;
		this.shopAddress = shopAddress;
		this.longitude = longitude;
		this.latitude = latitude;
		this.shopNfc = shopNfc;
		this.upLoadAddress = upLoadAddress;
		this.shopState = shopState;
		this.whetherPatrol = whetherPatrol;
		this.accountId = accountId;
		this.leader = leader;
		this.hostId = hostId;
		this.pushAlarmType = pushAlarmType;
		this.defenceState = defenceState;
		this.onLineState = onLineState;
		this.serviceId = serviceId;
		this.areaIds = areaIds;
	}

	/**
	 * All fields start at null or zero; the explicit super call only runs Object's constructor.
	 */
	public Shop() {
		super();
	}

	public long getCreateDate() {
		return createDate;
	}

	/**
	 * Setters store values as given with no validation, e.g. a negative id or a null name is kept.
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public int getCreater() {
		return creater;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}

	public long getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getShopStyle() {
		return shopStyle;
	}

	public void setShopStyle(int shopStyle) {
		this.shopStyle = shopStyle;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getShopNfc() {
		return shopNfc;
	}

	public void setShopNfc(String shopNfc) {
		this.shopNfc = shopNfc;
	}

	public String getUpLoadAddress() {
		return upLoadAddress;
	}

	public void setUpLoadAddress(String upLoadAddress) {
		this.upLoadAddress = upLoadAddress;
	}

	public int getShopState() {
		return shopState;
	}

	public void setShopState(int shopState) {
		this.shopState = shopState;
	}

	public int getWhetherPatrol() {
		return whetherPatrol;
	}

	public void setWhetherPatrol(int whetherPatrol) {
		this.whetherPatrol = whetherPatrol;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public int getPushAlarmType() {
		return pushAlarmType;
	}

	public void setPushAlarmType(int pushAlarmType) {
		this.pushAlarmType = pushAlarmType;
	}

	public int getDefenceState() {
		return defenceState;
	}

	public void setDefenceState(int defenceState) {
		this.defenceState = defenceState;
	}

	public int getOnLineState() {
		return onLineState;
	}

	public void setOnLineState(int onLineState) {
		this.onLineState = onLineState;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public int getAreaIds() {
		return areaIds;
	}

	public void setAreaIds(int areaIds) {
		this.areaIds = areaIds;
	}

	/**
	 * Prints all 23 fields in declaration order, including the coordinates and the NFC value.
	 */
	@Override
	public String toString() {
		return "Shop [createDate=" + createDate + ", creater=" + creater
				+ ", modifyDate=" + modifyDate + ", shopId=" + shopId
				+ ", areaId=" + areaId + ", companyId=" + companyId
				+ ", shopName=" + shopName + ", shopStyle=" + shopStyle
				+ ", shopAddress=" + shopAddress + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", shopNfc=" + shopNfc
				+ ", upLoadAddress=" + upLoadAddress + ", shopState="
				+ shopState + ", whetherPatrol=" + whetherPatrol
				+ ", accountId=" + accountId + ", leader=" + leader
				+ ", hostId=" + hostId + ", pushAlarmType=" + pushAlarmType
				+ ", defenceState=" + defenceState + ", onLineState="
				+ onLineState + ", serviceId=" + serviceId + ", areaIds="
				+ areaIds + "]";
	}

}
