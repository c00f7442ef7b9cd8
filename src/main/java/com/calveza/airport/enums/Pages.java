/*
 * Pairs each page record field with an id, 1 through 12 in declaration order, and its string key,
 * for example LINKPAGE with 12 and "link_page".
 */
package com.calveza.airport.enums;

public enum Pages {
	
	OBJECTID(1,"objectId"),
	CREATEDAT(2,"createdAt"),
	UPDATEDAT(3,"updatedAt"),
	ACL(4,"ACL"),
	TITLE(5,"title"),
	LEAD(6,"lead"),
	IMAGE(7,"image_url"),
	MENU_REFERENCE(8, "menu_reference"),
	BANNERS(9,"banners"),
	LANG(10,"lang"),
	BODY(11,"body"),
	LINKPAGE(12,"link_page")	
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Pages(int id, String name) {
		this.id = id;
		this.name = name;
	}

	
}
