/*
 * Pairs each rating record field with an id, 1 through 9 in declaration order, and its string key,
 * for example RATING with 6 and "rating".
 */
package com.calveza.airport.enums;

public enum Ratings {
	
	OBJECTID(1,"objectId"),
	CREATEDAT(2,"createdAt"),
	UPDATEDAT(3,"updatedAt"),
	ACL(4,"ACL"),	
	SERVICE_ID(5,"service_id"),
	RATING(6,"rating"),
	DEVICE_UUID(7,"device_uuid"),
	UUID(8,"uuid"),
	ANDROIDDEVICEID(9,"androidDeviceId")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Ratings(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
