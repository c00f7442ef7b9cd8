/*
 * Holds one static flag that setIsVisible overwrites. The flag starts false, and each call
 * replaces the previous value.
 */
package com.calveza.airport.utils;

/**
 * Remembers whether one of the app's activities is in the foreground.
 */
public class VisibilityManager {

    private static boolean isVisible;

    public static void setIsVisible(boolean visible) {
        isVisible = visible;
    }
}
