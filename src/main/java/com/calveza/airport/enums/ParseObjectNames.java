/*
 * Pairs eleven record class names with ids 1 to 11 in declaration order, each name carrying a
 * "bud_" prefix, for example BUD_NEWS with "bud_News". Only the constructor sets the fields, so
 * each pair stays fixed.
 */
package com.calveza.airport.enums;

public enum ParseObjectNames {
   /*/
    *	Airport classes
    */
    BUD_FLIGHTS(1,"bud_Flights"),
    BUD_BANNERS(2, "bud_Banners"),
    BUD_COUPONCATEGORIES(3,"bud_CouponCategories"),
    BUD_COUPONS(4,"bud_Coupons"),
    BUD_FAVRITES(5,"bud_Favorites"),
    BUD_NEWS(6,"bud_News"),
    BUD_PAGES(7,"bud_Pages"),
    BUD_RATINGS(8,"bud_Ratings"),
    BUD_SERVICES(9,"bud_Services"),
    BUD_UPDATE(10,"bud_Update"),
    BUD_WEATHER(11,"bud_Weather");

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private ParseObjectNames(int id, String name) {
		this.id = id;
		this.name = name;
	}	    
}
