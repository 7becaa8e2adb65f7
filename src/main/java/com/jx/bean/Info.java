/*
 * Mutable bean with only getters and setters and no checks, so any field left unset keeps its Java
 * default of 0, 0.0 or null.
 */
package com.jx.bean;

/**
 * 巡更地图上的商铺，也是加巡推送的事件(type 1 加巡，其他为取消加巡)
 */
public class Info {
	/**
	 * Only 1 means add-patrol and every other value cancels, so an event whose type was never set
	 * reads as a cancel.
	 */
	private int type;
	private long shopId;
	private String shopNo;
	private String name;
	private String address;
	/**
	 * Both coordinates default to 0.0, so a shop that never got a position sits at the 0,0 point
	 * instead of being flagged as missing.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Like isPatrol, this is tested against 1 alone; 0 from an unset field counts as not added.
	 */
	private int isAdd;// 1 加巡
	private int isPatrol;// 1 已巡
	private int patrolAreaId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public int getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

	public int getIsPatrol() {
		return isPatrol;
	}

	public void setIsPatrol(int isPatrol) {
		this.isPatrol = isPatrol;
	}

	public int getPatrolAreaId() {
		return patrolAreaId;
	}

	public void setPatrolAreaId(int patrolAreaId) {
		this.patrolAreaId = patrolAreaId;
	}
}
