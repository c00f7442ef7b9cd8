/*
 * Pairs each coupon category field with an id, 1 through 9 in declaration order, and its string
 * key; OBJECTID maps to "id" and LINK to "category_url".
 */
package com.calveza.airport.enums;

public enum CouponCategories {
	
	OBJECTID(1,"id"),
	CREATEDAT(2,"created_at"),
	UPDATEDAT(3,"updated_at"),
	ACL(4,"ACL"),
	NAME(5,"name"),
	LANG(6,"lang"),
	IMAGE_URL(7,"image_url"),
	POSITION(8,"position"),
	LINK(9,"category_url")
	
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private CouponCategories(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
