/*
 * End-to-end Robolectric tests of favourites that tap the real screens. They check both what the
 * favourites screen lists and what the backend stored. The helpers move through the app as a user
 * would: menu picks an item by AppMenuItems ordinal, and openFavourites goes through Home.
 * starFirstHomeFlight stars a Home flight from the flight board popup, and removeFirst deletes
 * through the confirm dialog. Almost every step waits on a condition, because the app loads and
 * saves on background threads.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.AppMenuItems;
import com.calveza.airport.fragments.FragmentCouponPage;
import com.calveza.airport.fragments.FragmentFavorites;
import com.calveza.airport.fragments.FragmentFlights;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Favourites (job 5): flights and coupons saved with their stars, listed on the favourites screen
 * and removed there, each change reaching the backend's store.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void flightAndCouponFavourites() throws Exception {
        MainActivity main = AppRun.start().get();
        // Favourites are counted on the backend by this installation id, so every count below
        // belongs to this device.
        String id = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);

        // A flight on Home opens the flight board with its popup, whose star saves it; away from
        // the airport the user is not reported as allowed.
        Global.locDistance = Integer.MAX_VALUE;
        starFirstHomeFlight(id);
        // The distance is far above onAirport (3000), so the stored favourite's allowed value is
        // "0".
        assertEquals("0", AppRun.backend.favouriteAllowed(id, "flight/f105"));
        View fav = openFavourites(main);
        // econtent holds the flights section; the coupon checks later read kcontent.
        assertTrue(AppRun.texts(fav.findViewById(R.id.econtent)).contains("FR8322"));
        // Planned and expected time, as on the flight board.
        assertEquals("10:15", ((TextView) fav.findViewById(R.id.econtent).findViewById(R.id.time)).getText().toString());
        assertEquals("10:05", ((TextView) fav.findViewById(R.id.econtent).findViewById(R.id.time_valos)).getText().toString());
        // The confirmed delete is sent in the background, hence the wait on the backend count.
        removeFirst(fav.findViewById(R.id.econtent));
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(id) == 0);

        // A coupon: Shopping, its first category, the first coupon's page star.
        menu(main, AppMenuItems.SHOPPING);
        // Category views are added once the category data loads, so the test waits for at least
        // one.
        ViewGroup categories = AppRun.view(R.id.bannerContainer);
        AppRun.waitFor(() -> categories.getChildCount() > 0);
        categories.getChildAt(0).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment.isResumed());
        // Read from the view of the new current fragment, the category's coupon list.
        AdapterView<?> gallery = AppRun.view(R.id.gallery);
        AppRun.waitFor(() -> gallery.getCount() > 0);
        gallery.performItemClick(null, 0, 0);
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentCouponPage
                && MainActivity.mCurrentFragment.isResumed());
        // The coupon page's own star. The count returning to 1 shows the save reached the backend.
        AppRun.view(R.id.star).performClick();
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(id) == 1);
        fav = openFavourites(main);
        assertTrue(AppRun.texts(fav.findViewById(R.id.kcontent)).contains("Free coffee"));
        // The flight removed earlier is gone from the whole screen, not only from its section.
        assertFalse(AppRun.texts(fav).contains("FR8322"));
        removeFirst(fav.findViewById(R.id.kcontent));
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(id) == 0);
        // With both favourites removed, the only visible text left is the screen's title.
        assertEquals(List.of(main.getString(R.string.menu_favorites)), AppRun.texts(openFavourites(main)));
    }

    /** At most one departure is kept: a second one's row star shows the alert and saves nothing. */
    @Test
    public void secondDepartureIsRefused() throws Exception {
        MainActivity main = AppRun.start().get();
        String id = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        // Opens the flight board, then switches it to departures.
        menu(main, AppMenuItems.FLIGHTS);
        AppRun.view(R.id.departures).performClick();
        // Reads the FragmentFlights field directly; getListView gives the ListView that holds the
        // rows.
        ListView list = ((FragmentFlights) MainActivity.mCurrentFragment).mFlightListWithSection.getListView();
        // row searches only rows attached on screen, so both flights must be laid out before
        // tapping.
        AppRun.waitFor(() -> row(list, "W62301") != null && row(list, "FR1021") != null);
        row(list, "W62301").findViewById(R.id.star).performClick();
        // Looks FR1021 up again after the save, since the list may rebuild its rows.
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(id) == 1 && row(list, "FR1021") != null);
        row(list, "FR1021").findViewById(R.id.star).performClick();
        // The title is compared with the string resource, so the check holds in any language.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.too_many_fav_alert_title), shadowOf(alert).getTitle().toString());
        assertEquals(1, AppRun.backend.favouriteCount(id));
    }

    /** In Chinese a status with no string of its own is shown as it is, and its row stays listed. */
    @Test
    @Config(qualifiers = "zh")
    public void chineseListingKeepsAStatusWithoutTranslation() throws Exception {
        MainActivity main = AppRun.start().get();
        String id = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        // Stars FR8322 first, so the favourites screen has a flight to list.
        starFirstHomeFlight(id);
        // Once Home's reload is done, FR8322 (f105, today's first arrival) gets a status with no
        // string of its own.
        menu(main, AppMenuItems.HOME);
        HomeTest.settle(0);
        // Changes only the in-memory flightsTodayArrival entry, not the backend's data, so only
        // screens that read this cache see "Diverted".
        DBBudSQLLiteDatabase.getInstance(main).flightsTodayArrival.getJSONObject(0).put("megjegyzes_eng", "Diverted");
        AppRun.view(R.id.addtofav).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentFavorites
                && MainActivity.mCurrentFragment.isResumed());
        // containsAll, so the order of the texts does not matter. "Diverted" shown as it is means
        // the status lookup fell back to the raw text.
        assertTrue(AppRun.texts(AppRun.view(R.id.econtent)).containsAll(List.of("FR8322", "Diverted")));
    }

    /** Opens Home's first flight on the flight board and stars it in its popup. */
    private static void starFirstHomeFlight(String id) {
        // Header rows come first, so the first flight sits at position getHeaderViewsCount(). With
        // one header, for example, that is position 1.
        ListView home = AppRun.view(R.id.list);
        // More items than headers means at least one flight row is present.
        AppRun.waitFor(() -> home.getCount() > home.getHeaderViewsCount());
        home.performItemClick(null, home.getHeaderViewsCount(), 0);
        // Home switches to the flight board and shows the flight in a popup window, which popup()
        // reads back.
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentFlights && popup() != null);
        popup().getContentView().findViewById(R.id.star).performClick();
        // Expects exactly one stored favourite, so none may exist before the call.
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(id) == 1);
    }

    private static PopupWindow popup() {
        // Robolectric's application shadow records every popup shown. This returns the most recent
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list row showing that text, or null. */
    private static View row(ListView list, String text) {
        // Searches only the rows currently attached as children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the star of the container's first row and confirms the delete dialog. */
    private static void removeFirst(View container) {
        // findViewById returns the first match in depth-first order, which is the first row's
        // star.
        container.findViewById(R.id.star).performClick();
        // The star opens a confirm dialog, and its positive button carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void menu(MainActivity main, AppMenuItems item) {
        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, item.ordinal(), 0);
        // Waits until the fragment now current is resumed. Callers that need a particular type
        // wait for it themselves.
        AppRun.waitFor(() -> MainActivity.mCurrentFragment.isResumed());
    }

    /** Home's star opens the favourites screen. */
    private static View openFavourites(MainActivity main) {
        menu(main, AppMenuItems.HOME);
        AppRun.view(R.id.addtofav).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentFavorites
                && MainActivity.mCurrentFragment.isResumed());
        // Returns the root view so callers can search each section.
        return MainActivity.mCurrentFragment.getView();
    }
}
