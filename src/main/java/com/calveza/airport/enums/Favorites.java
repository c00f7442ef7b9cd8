/*
 * Pairs each favorite record field with a numeric id and its string key, for example
 * FAVORITABLETYPE with 3 and "favoritableType"; the two getters expose nothing else.
 */
package com.calveza.airport.enums;

public enum Favorites {
	
	OBJECTID(1,"objectId"),
	FAVORITABLEID(2,"favoritableId"),
	FAVORITABLETYPE(3,"favoritableType"),
	UUID(4,"uuid"),
	CREATEDAT(5,"createdAt"),
	UPDATEDAT(6,"updatedAt"),
	ACL(7,"ACL"),
	ANDROIDDEVICEID(7,"androidDeviceId"),
	DEVICE_LANGUAGE(8,"deviceLanguage"),
	IS_SUER_ALLOWED(9,"isUserAllowed")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Favorites(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
