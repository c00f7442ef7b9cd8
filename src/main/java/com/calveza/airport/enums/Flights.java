/*
 * Pairs each flight record field with a numeric id and its string key, and getNameFromId maps an
 * id back to that key. The ids cover 1 through 76 with each used exactly once, but declaration
 * order does not follow them, so the gap between ordinal() and getId() changes along the list.
 * Code that needs the key for an id should go through getId() or getNameFromId rather than
 * ordinal().
 */
package com.calveza.airport.enums;

public enum Flights {
	
	OBJECTID(1,"id"),
	AIRCRAFT_TYPE(2,"aircraft_type"),
	AIRLINE(3,"airline"),
	AIRLINE_FAX(4,"airline_fax"),
	AIRLINE_FULLNAME(5,"airline_fullname"),
	AIRLINE_IATA(6,"airline_iata"),
	AIRLINE_ICAO(7,"airline_icao"),
	AIRLINE_ID(8,"airline_id"),
	AIRLINE_PHONE1(9,"airline_phone1"),
	AIRLINE_PHONE2(10,"airline_phone2"),
	AIRLINE_PHONE3(11,"airline_phone3"),
	AIRLINE_SHORTNAME(12,"airline_shortname"),
	AIRLINE_WEBCHECKIN(13,"airline_webcheckin"),
	AIRLINE_WEBSITE(14,"airline_website"),
	AIRPORT_CITY(15,"airport_city"),
	AIRPORT_COUNTRY(16,"airport_country"),
	AIRPORT_FULLNAME(17,"airport_fullname"),
	AIRPORT_IATA(18,"airport_iata"),
	AIRPORT_ICAO(19,"airport_icao"),
	AIRPORT_PHONE(20,"airport_phone"),
	AIRPORT_VIA_FULLNAME(21,"airport_via_fullname"),
	AIRPORT_VIA_IATA(22,"airport_via_iata"),
	AIRPORT_VIA_ICAO(23,"airport_via_icao"),
	AIRPORT_VIA_NAME(24,"airport_via_name"),
	AIRPORT_WEBSITE(25,"airport_website"),
	BELT(26,"belt"),
	CHECKIN_CLOSE_DATE(27,"checkin_close_date"),
	CHECKIN_CLOSE_DATETIME(28,"checkin_close_datetime"),
	CHECKIN_CLOSE_TIME(29,"checkin_close_time"),
	CHECKIN_OPEN_DATE(30,"checkin_open_date"),
	CHECKIN_OPEN_DATETIME(31,"checkin_open_datetime"),
	CHECKIN_OPEN_TIME(32,"checkin_open_time"),
	CHECKIN_RANGE_ALLOCATED(33,"checkin_range_allocated"),
	CHECKIN_RANGE_PLANNED(34,"checkin_range_planned"),
	DIRECTION(35,"direction"),
	GATE(36,"gate"),
	GOTOGATE_DATE(37,"gotogate_date"),
	GOTOGATE_DATETIME(38,"gotogate_datetime"),
	GOTOGATE_FLAG(39,"gotogate_flag"),
	GOTOGATE_TIME(40,"gotogate_time"),
	GROUNDHANDLER_ID(41,"groundhandler_id"),
	GROUNDHANDLER_NAME(42,"groundhandler_name"),
	HOLNAP(43,"holnap"),
	HONNAN(44,"honnan"),
	JARAT(45,"jarat"),
	JARATSZAM(46,"jaratszam"),
	MA(47,"ma"),
	/**
	 * Declared between MA (47) and MEGJEGYZES (48), yet it carries 74, so getNameFromId(74)
	 * returns "masterautoid". From MEGJEGYZES through CUSTOM006, ordinal() equals the id
	 * (MEGJEGYZES is ordinal 48, id 48), whereas before this constant the id is ordinal() plus
	 * one.
	 */
	MASTERAUTOID(74,"masterautoid"),
	MEGJEGYZES(48,"megjegyzes"),
	MEGJEGYZES_ENG(49,"megjegyzes_eng"),
	REGISTRATION(50,"registration"),
	SST(51,"sst"),
	SZINEZES(52,"szinezes"),
	TEGNAP(53,"tegnap"),
	TERMINAL(54,"terminal"),
	TERVEZETT_DATUM(55,"tervezett_datum"),
	TERVEZETT_DATUM_UTC(56,"tervezett_datum_utc"),
	TERVEZETT_DATUM_IDO(57,"tervezett_datumido"),
	TERVEZETT_DATUMIDO_UTC(58,"tervezett_datumido_utc"),
	TERVEZETT_IDO(59,"tervezett_ido"),
	TERVEZETT_IDO_UTC(60,"tervezett_ido_utc"),
	UNIQUEAUTOID(61,"uniqueautoid"),
	VARHATO_DATUM(62,"varhato_datum"),
	VARHATO_DATUMIDO(63,"varhato_datumido"),
	VARHATO_IDO(64,"varhato_ido"),
	CREATEDAT(65,"createdAt"),
	UPDATEDAT(66,"updatedAt"),
	ACL(67,"ACL"),
	CUSTOM001(68,"custom001"),
	CUSTOM002(69,"custom002"),
	CUSTOM003(70,"custom003"),
	CUSTOM004(71,"custom004"),
	CUSTOM005(72,"custom005"),
	CUSTOM006(73,"custom006"),
	/**
	 * Skips 74, which MASTERAUTOID already holds; from here on the id is again ordinal() plus one,
	 * so SUFFIX has ordinal 75 and id 76.
	 */
	CUSTOM007(75,"custom007"),
	SUFFIX(76,"suffix")   
	;

	private int id;

	private String name;	

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Scans the constants in declaration order, and the first matching id wins. An unknown id,
	 * such as 0 or 77, throws IllegalArgumentException with no message.
	 */
	public static String getNameFromId(int idParam) {
		// values() returns a new array on each call, so every lookup allocates and compares up to
		// 76 constants; id 76 is found only on the last one.
		for (Flights f : Flights.values()) {
			if (f.id == idParam)
				return f.getName();
		}
		
		throw new IllegalArgumentException();
	}

	private Flights(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
