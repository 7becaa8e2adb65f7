/*
 * Holds one shop id, stored as a long, with a plain getter and setter.
 */
package com.jx.bean;

public class AddAlarmGps {
	private long ShopId;

	public long getShopId() {
		return ShopId;
	}

	public void setShopId(long shopId) {
		ShopId = shopId;
	}
	
}
