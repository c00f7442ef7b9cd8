/*
 * Checks the app's navigation through MainActivity's static tab host and current fragment: clicks
 * go to tab indicators or drawer rows, and shown reports which fragment has resumed in the content
 * area. The first test walks four tabs, then goes back through the same history to Home and out of
 * the app. The second opens every drawer row in turn, reopening the drawer with the menu key, and
 * ends on the action bar's favourites. drawerOpen draws frames so the drawer's animation completes
 * before its state is read.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.fragments.FragmentPage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2, navigation: the tab bar, the side drawer, back and the menu key.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity main;

    @Test
    public void tabsOpenTheirScreensAndBackReturns() throws Exception {
        main = AppRun.start().get();
        // tabs and screens pair by index, and the tab host's current index must follow: flights 0,
        // parking 1, shopping 2, map 3.
        String[] tabs = {"tab_flights", "tab_parking", "tab_shopping", "tab_map"};
        String[] screens = {"FragmentFlights", "FragmentPage:parking", "FragmentShopping", "FragmentMap"};
        for (int i = 0; i < screens.length; i++) {
            tab(tabs[i]).performClick();
            assertEquals(screens[i], shown());
            assertEquals(i, MainActivity.mTabHost.getCurrentTab());
        }
        // Back undoes the tab switches in reverse, so from map it returns to shopping and tab
        // index 2 again.
        main.onBackPressed();
        assertEquals("FragmentShopping", shown());
        assertEquals(2, MainActivity.mTabHost.getCurrentTab());
        for (String screen : new String[]{"FragmentPage:parking", "FragmentFlights", "FragmentHome"}) {
            main.onBackPressed();
            assertEquals(screen, shown());
        }
        // Home leaves the tab host on index 4, past the four content tabs.
        assertEquals(4, MainActivity.mTabHost.getCurrentTab());
        main.onBackPressed();
        assertTrue("back on Home leaves the app", main.isFinishing());
    }

    @Test
    public void drawerOpensFromMoreAndMenuKeyAndEachItemOpensItsScreen() throws Exception {
        main = AppRun.start().get();
        // The more tab opens the drawer without replacing the Home screen.
        tab("tab_more").performClick();
        assertTrue(drawerOpen());
        assertEquals("FragmentHome", shown());
        String[] screens = {"FragmentHome", "FragmentFlights", "FragmentPage:parking", "FragmentPage:transport",
                "FragmentShopping", "FragmentPage:luggage", "FragmentPage:airport", "FragmentPage:airportservices",
                "FragmentMap", "FragmentNews", "FragmentMessages", "FragmentPage:contact", "FragmentPage:about"};
        ListView menu = main.findViewById(R.id.menu);
        // The drawer lists exactly these thirteen screens, in this order.
        assertEquals(screens.length, menu.getCount());
        for (int i = 0; i < screens.length; i++) {
            // The first row is clicked while the drawer opened by the more tab is still open;
            // every later row needs the menu key to reopen it, and onKeyDown must report the key
            // as handled.
            if (i > 0) {
                assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
                assertTrue(drawerOpen());
            }
            menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            assertEquals(screens[i], shown());
            // Choosing a row closes the drawer as well as switching the screen.
            assertFalse(drawerOpen());
        }
        // The action bar's star opens the favourites.
        ((ActionBar) main.findViewById(R.id.actionbar)).mActionsView.getChildAt(0).performClick();
        assertEquals("FragmentFavorites", shown());
    }

    /** The tab's indicator: Robolectric's TabHost keeps the tabs' specs instead of showing a TabWidget. */
    private View tab(String tag) {
        return shadowOf(shadowOf(MainActivity.mTabHost).getSpecByTag(tag)).getIndicatorAsView()
                .findViewById(R.id.tabholder);
    }

    /** Whether the side drawer is open once its slide has run (frames drawn for a second). */
    private boolean drawerOpen() {
        View decor = main.getWindow().getDecorView();
        // The canvas matches the decor view's size, so each draw runs a full frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of sixteen milliseconds move the clock on by 960 ms, enough for the slide
        // to settle.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View nav = main.findViewById(R.id.navigation_drawer);
        return drawer.isDrawerOpen(nav);
    }

    /** The screen in the content area, after it has resumed: class name and page reference. */
    private String shown() {
        // A one-element array lets the lambda store the fragment it found, for use after waitFor
        // returns.
        Fragment[] f = new Fragment[1];
        AppRun.waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)) != null
                && f[0].isResumed());
        String name = f[0].getClass().getSimpleName();
        // FragmentPage serves several menu entries, so its menu_reference argument tells parking,
        // transport and the rest apart.
        return f[0] instanceof FragmentPage ? name + ":" + f[0].getArguments().getString("menu_reference") : name;
    }
}
