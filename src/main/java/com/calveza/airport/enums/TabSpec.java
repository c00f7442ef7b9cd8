/*
 * Pairs five constants with ids 1 to 5 in declaration order and lowercase strings, such as MAP
 * with "map".
 */
package com.calveza.airport.enums;

public enum TabSpec {
	
	FLIGHTS(1,"flights"),	
	PARKING(2,"parking"),	
	SHOPPING(3,"shopping"),
	MAP(4,"map"),
	MORE(5,"more")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private TabSpec(int id, String name) {
		this.id = id;
		this.name = name;
	}	
}
