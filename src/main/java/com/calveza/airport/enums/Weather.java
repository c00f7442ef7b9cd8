/*
 * Pairs each weather record field with a numeric id and its string key. The ids run 1 through 28
 * in declaration order, so getId() is ordinal() plus one, for example ACL with 28. The keys keep
 * mixed case as written, such as "temp_C" and "winddir16Point", and getName() returns them
 * unchanged.
 */
package com.calveza.airport.enums;

public enum Weather {
	
	OBJECTID(1,"objectId"),
	AREANAME(2,"areaName"),
	CLOUDCOVER(3,"cloudcover"),
	COUNTRY(4,"country"),
	FULLWEATHEROBJECT(5,"fullWeatherObject"),
	HUMIDITY(6,"humidity"),
	LATITUDE(7,"latitude"),
	LOCALOBSAT(8, "localObsAt"),
	LOCALOBSDATETIME(9,"localObsDateTime"),
	LONGITUDE(10,"longitude"),
	POPULATION(11,"population"),
	PRECIPMM(12,"precipMM"),
	PRESSURE(13,"pressure"),
	REGION(14,"region"),
	TEMP_C(15,"temp_C"),
	TEMP_F(16,"temp_F"),
	VISIBILITY(17,"visibility"),
	WEATHERCODE(18,"weatherCode"),
	WEATHERDESC(19,"weatherDesc"),
	WEATHERICONURL(20,"weatherIconUrl"),
	WEATHERURL(21,"weatherUrl"),
	WINDDIR16POINT(22,"winddir16Point"),
	WINDDIRDEGREE(23,"winddirDegree"),
	WINDSPEEDKMPH(24,"windspeedKmph"),
	WINDSPEEDMILES(25,"windspeedMiles"),
	CREATEDAT(26,"createdAt"),
	UPDATEDAT(27,"updatedAt"),
	ACL(28,"ACL")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Weather(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
