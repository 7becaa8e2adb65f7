/*
 * Bean for one shop-list row. It combines the shop's identity and position, the host's online and
 * armed states, and the extra-patrol type, window and count. It has getters and setters only, so
 * ints and longs read 0 and strings read null when the source leaves them unset.
 */
package com.jx.bean;

/**
 * 商铺列表的一行
 */
public class ShopList_Item {
	private long shopId;
	private String shopName;
	private String shopNo;
	private String address;
	/**
	 * The host id is a String while shopId is a long, so the two ids cannot be compared directly.
	 */
	private String hostId;
	private int online;// 在线状态
	/**
	 * online and onstate are separate states, so a host can be online whether or not it is armed.
	 */
	private int onstate;// 布防状态
	private double latitude;
	private double longitude;
	private int type;// 加巡类型
	/**
	 * startDate and endDate form a pair that bounds the extra-patrol window; both stay 0 unless
	 * they are set.
	 */
	private long startDate;// 加巡开始时间
	private long endDate;// 加巡结束时间
	/**
	 * Stays 0 when no count was given, the same value as an explicit count of zero.
	 */
	private int patrolNumber;// 加巡次数

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getOnstate() {
		return onstate;
	}

	public void setOnstate(int onstate) {
		this.onstate = onstate;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int getPatrolNumber() {
		return patrolNumber;
	}

	public void setPatrolNumber(int patrolNumber) {
		this.patrolNumber = patrolNumber;
	}
}
