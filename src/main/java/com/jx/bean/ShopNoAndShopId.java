/*
 * Pairs a shop number string with a shop id int; both are set once in the constructor and exposed
 * only through getters, with no setters.
 */
package com.jx.bean;

/**
 * 店面编号与店面id
 */

public class ShopNoAndShopId {
	private String shopNo;
	private int shopId;

	public ShopNoAndShopId(String shopNo, int shopId) {
		super();
		this.shopId = shopId;
		this.shopNo = shopNo;
	}

	public String getShopNo() {
		return shopNo;
	}

	public int getShopId() {
		return shopId;
	}
}
