/*
 * Pairs each service record field with a numeric id and its string key. The ids run 1 through 20
 * in declaration order, so getId() is ordinal() plus one; OBJECTID maps to "id" and FLOOR_NAME to
 * "floor_name".
 */
package com.calveza.airport.enums;

public enum Services {
	
	OBJECTID(1,"id"),
	CREATEDAT(2,"created_at"),
	UPDATEDAT(3,"updated_at"),
	ACL(4,"ACL"),
	TYPE(5,"type"),
	X(6,"x"),
	Y(7,"y"),
	FLOOR(8,"floor"),
	NAME(9,"name"),
	DESCRIPTION(10,"description"),
	IMAGES(11,"images"),
	PHONE(12,"phone"),
	WEBSITE(13,"website"),
	OPEN(14,"open"),
	BANNERS(15,"banners"),
	LANG(16,"lang"),
	COUPONS(17,"coupons"),
	PLACES(18,"places"),
	FLOOR_NAME(19,"floor_name"),
	IMAGENAME(20,"imagename")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Services(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
