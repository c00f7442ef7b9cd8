/*
 * A plain data holder with public fields and no logic. The time fields are strings, so they must
 * be parsed before comparing dates.
 */
package com.calveza.airport.models;

import org.json.JSONObject;

/**
 * One coupon. DBBudSQLLiteDatabase fills every field from the coupon JSON (keys in enums/Coupons).
 */
public class Coupon {

    public String id;
    public String createdAt;
    public String updatedAt;
    public String name;
    public String lang;
    public boolean isMain;
    /** Image URLs by size: "show", "mini", "full", "list". */
    public JSONObject images;
    public String serviceId;
    public String categoryId;
    /** HTML text. */
    public String description;
    /** "yyyy-MM-dd HH:mm". */
    public String validAfter;
    public String validBefore;
    public int couponOrder;
    public String link;
}
