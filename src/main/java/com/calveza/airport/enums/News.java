/*
 * Pairs each news record field with a numeric id and its string key. The ids run 1 through 25 in
 * declaration order, so getId() is always ordinal() plus one, for example BANNERS with 16 and
 * "banners"; OBJECTID maps to "id" rather than "objectId".
 */
package com.calveza.airport.enums;

public enum News {
	
	OBJECTID(1,"id"),
	ARTICLEID(2,"article_id"),
	ARTICLEMODIFIEDAT(3,"article_modified_at"),
	ARTICLEPUBLISHEDAT(4,"article_published_at"),
	ATTACHMENTS(5,"attachments"),
	BODY(6,"body"),
	COLUMN(7,"column"),
	EDITED_IN_CMS(8,"edited_in_cms"),	
	FULLNEWSOBJECT(9,"fullNewsObject"),
	IMAGE(10,"image_url"),
	IMAGES(11,"images"),	
	IS_ACTIVE(12,"is_active"),
	IS_MAIN(13,"is_main"),
	KEYWORDS(14,"keywords"),
	LANG(15,"lang"),
	BANNERS(16,"banners"),
	LEAD(17,"lead"),
	TITLE(18,"title"),
	TYPE(19,"type"),
	URL(20,"url"),
	CREATEDAT(21,"createdAt"),
	UPDATEDAT(22,"updatedAt"),
	ACL(23,"ACL"),
	THUMBNAIL_IMAGE_URL(24,"thumbnail_image_url"),
	CMS_JSON(25,"cms_json")
	;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private News(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
