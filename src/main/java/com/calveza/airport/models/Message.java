/*
 * Reads its three fields with optString, so a missing key gives an empty string instead of an
 * exception. The JSON key created_at maps to createdAt.
 */
package com.calveza.airport.models;

import org.json.JSONObject;

/**
 * One push-history message, as an element of the server's "pushMessages" array.
 */
public class Message {

    public String id;
    public String message;
    public String createdAt;

    public Message() {
    }

    public Message(JSONObject o) {
        id = o.optString("id");
        message = o.optString("message");
        createdAt = o.optString("created_at");
    }
}
