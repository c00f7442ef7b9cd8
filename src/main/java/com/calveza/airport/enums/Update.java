/*
 * Pairs each update record field with an id and its string key; the ids do not follow declaration
 * order, so UPDATE_TIME is declared last but has id 2.
 */
package com.calveza.airport.enums;

public enum Update {
	
	OBJECTID(1,"objectId"),
	CREATEDAT(5,"createdAt"),
	UPDATEDAT(6,"updatedAt"),
	ACL(7,"ACL"),
	UPDATE_TIME(2,"update_time")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Update(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
