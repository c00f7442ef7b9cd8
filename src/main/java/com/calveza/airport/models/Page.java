/*
 * A data holder for one page, plus the JSON key names. The keys keep the server's mixed spelling,
 * such as objectId beside image_url, and the image field pairs with IMAGE. Array fields hold the
 * raw JSONArray, so their items are read with the keys given in the comments.
 */
package com.calveza.airport.models;

import org.json.JSONArray;

/**
 * One content page. The constants are the JSON keys of the api/pages items, as in enums/Pages.
 */
public class Page {

    public static final String OBJECTID = "objectId";
    public static final String TITLE = "title";
    public static final String LEAD = "lead";
    public static final String IMAGE = "image_url";
    public static final String MENU_REFERENCE = "menu_reference";
    public static final String BANNERS = "banners";
    public static final String LANG = "lang";
    public static final String BODY = "body";
    public static final String LINK_PAGE = "link_page";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";

    public String objectId;
    public String title;
    public String lead;
    public String image;
    public String menu_reference;
    public String link_page;
    public String lang;
    /** Items {type, text, href, position}. */
    public JSONArray body;
    /** Items {image_url, redirect_url}. */
    public JSONArray banners;
}
