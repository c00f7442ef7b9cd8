/*
 * Static helpers without shared state, used by the screens, the database and JSONfunctions. Two
 * groups share private workers. The date formatters go through monthDay, which joins the localised
 * month from getMonthName with the day number. The resource lookups go through stringByName, which
 * turns a free-form name into a resource key and returns null when no such string exists.
 */
package com.calveza.airport.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the database.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as offline. A network that exists but is not yet
        // connected also counts as offline.
        return info != null && info.isConnected();
    }

    /** Copies in to out, then flushes and closes out. */
    public static void CopyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks. read returns -1 only at end of stream, so the loop copies
        // everything.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
        // Because out is closed here, callers must not write to it afterwards. in is left open for
        // the caller to close.
        out.close();
    }

    /** dp to pixels with the screen density. */
    public static int getPX(int dp) {
        // Uses the system density, not a Context's. For example, 3 dp at density 1.5 gives 4.5,
        // which Math.round turns into 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** First non-loopback address of the device, IPv4 or IPv6; "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Returns on the first match, so the order in which NetworkInterface lists interfaces
            // decides which address wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // The instanceof result is compared with useIPv4, so false selects any address
                    // that is not IPv4.
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        String host = addr.getHostAddress();
                        // Strips the zone suffix from an IPv6 address. For example,
                        // "fe80::1%wlan0" becomes "fe80::1".
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Month name in the language "en", "hu" or "zh", capitalised. */
    public static String getMonthName(Calendar date, String lang) {
        // The stand-alone form is the one used without a day. In some languages it differs from
        // the form used inside a full date.
        String name = date.getDisplayName(Calendar.MONTH, Calendar.LONG_STANDALONE, new Locale(lang));
        // Upper-cases the first character by the rules of the same language. For example, a
        // Hungarian "január" becomes "Január".
        return name.substring(0, 1).toUpperCase(new Locale(lang)) + name.substring(1);
    }

    public static int getDayInt(Calendar date, String lang) {
        return date.get(Calendar.DAY_OF_MONTH);
    }

    /** Weekday name in the given language. */
    public static String getDayName(Calendar date, String lang) {
        return date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG_STANDALONE, new Locale(lang));
    }

    /** "Month day" for a "yyyy-MM-dd" date; the input itself when it does not parse. */
    public static String getMountFromStringDate2(String date, String lang) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Parses with Locale.US so the date reads the same whatever the device locale. A
            // string that does not match, such as "n/a", goes to the catch.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return monthDay(calendar, lang);
        } catch (Exception e) {
            return date;
        }
    }

    /** "Month day" for the home header; month runs 1 to 12. */
    public static String getDateStringHome(int month, int day, String lang) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months run from 0 to 11, hence month - 1, so month 3 sets MARCH. The year stays
        // the current one. An out-of-range day, such as 31 in month 4, rolls into the next month.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return monthDay(calendar, lang);
    }

    private static String monthDay(Calendar date, String lang) {
        // Joins month and day with a space. For "zh" a suffix character is added after the day
        // number.
        return getMonthName(date, lang) + " " + getDayInt(date, lang) + ("zh".equals(lang) ? "\u65e5" : "");
    }

    /**
     * The string resource named after name (lower-cased, other chars than [a-z0-9_] turned into
     * "_"), e.g. "Delayed" gives R.string.delayed; name itself when there is no such resource.
     */
    public static String getStringResourceByName(Context context, String name) {
        String text = stringByName(context, name);
        return text != null ? text : name;
    }

    /**
     * Lounge text of a departure: the string resource "lounge_<airline>", else
     * "lounge_<ground handler>"; "---" when neither exists.
     */
    public static String getLougeString(String airline, String groundHandler, Context context) {
        // The airline is tried first, so an airline's own text wins over the ground handler's.
        String text = stringByName(context, "lounge_" + airline);
        if (text == null) {
            text = stringByName(context, "lounge_" + groundHandler);
        }
        return text != null ? text : "---";
    }

    private static String stringByName(Context context, String name) {
        // Locale.ROOT keeps lower-casing the same in every device language. For example, "On Time"
        // becomes "on_time".
        String key = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // getIdentifier searches by name at run time and returns 0 when no string has that name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // null tells both callers that no string was found, so each can choose its own fallback.
        return id != 0 ? context.getString(id) : null;
    }
}
