/*
 * Writes debug-level log lines under one fixed tag, given either as a tag or as a tag and a
 * sub-tag joined by "/".
 */
package com.calveza.airport.utils;

import android.util.Log;

/**
 * Logger bound to a tag. Needs no Context, so it can be built in field initialisers.
 */
public class SpecLogger {

    private final String tag;

    public SpecLogger(String tag) {
        this.tag = tag;
    }

    /**
     * The second part is appended to the tag, e.g. ("splashscreen", "Splashscreen").
     */
    public SpecLogger(String tag, String subTag) {
        this(tag + "/" + subTag);
    }

    public void showLog(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.d.
        Log.d(tag, String.valueOf(msg));
    }
}
