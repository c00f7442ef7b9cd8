/*
 * Two favourite kinds, each with a numeric id and a lower-case string. getName differs from
 * name(): FLIGHT.getName() is "flight", while name() is "FLIGHT".
 */
package com.calveza.airport.enums;

/**
 * Favourite kinds. getName() is the type stored in local_fav and sent as favoritable_type.
 */
public enum FavoriteType {

    FLIGHT(1, "flight"),
    COUPON(2, "coupon")
    ;

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private FavoriteType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
