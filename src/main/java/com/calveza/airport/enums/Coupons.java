/*
 * Pairs each coupon record field with an id, 1 through 15 in declaration order, and its string
 * key; for example, VALID_AFTER maps to "coupon_valid_after" and LINK to "coupon_url".
 */
package com.calveza.airport.enums;

public enum Coupons {
	
	OBJECTID(1,"objectId"),
	CREATEDAT(2,"createdAt"),
	UPDATEDAT(3,"updatedAt"),
	ACL(4,"ACL"),
	DESCRIPTION(5,"description"),
	IS_MAIN(6,"is_main"),
	IMAGES(7,"images"),	
	NAME(8,"name"),
	SERVICE_ID(9,"service_id"),
	CATEGORY_ID(10,"category_id"),
	COUPON_ORDER(11,"coupon_order"),
	VALID_AFTER(12,"coupon_valid_after"),
	VALID_BEFORE(13,"coupon_valid_before"),
	LANG(14,"lang"),
	LINK(15,"coupon_url")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Coupons(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
