/*
 * Pairs each banner record field with an id, 1 through 8 in declaration order, and its string key,
 * for example IMAGE with 6 and "image_url".
 */
package com.calveza.airport.enums;

public enum Banners {
	
	OBJECTID(1,"objectId"),
	CREATEDAT(2,"createdAt"),
	UPDATEDAT(3,"updatedAt"),
	ACL(4,"ACL"),
	TITLE(5,"title"),
	IMAGE(6,"image_url"),	
	IS_MAIN(7,"is_main"),
	REDIRECT_URL(8,"redirect_url")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Banners(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
