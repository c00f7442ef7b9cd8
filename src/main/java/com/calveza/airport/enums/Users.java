/*
 * Pairs each user record field with an id, 1 through 8 in declaration order, and its string key,
 * for example EMAILVERIFIED with 5 and "emailVerified".
 */
package com.calveza.airport.enums;

public enum Users {
	
	OBJECTID(1,"objectId"),
	USERNAME(2,"username"),
	PASSWORD(3,"password"),
	AUTHDATA(4,"authData"),
	EMAILVERIFIED(5, "emailVerified"),
	EMAIL(6,"email"),
	CREATEDAT(7,"createdAt"),
	UPDATEDAT(8,"updatedAt")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Users(int id, String name) {
		this.id = id;
		this.name = name;
	}

	
}
