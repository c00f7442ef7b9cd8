/*
 * Exercises the news list and the info pages with the backend's seeded content. menu opens a
 * drawer entry and waits for its ListView to show rows, and shown waits for a given fragment class
 * to resume and then returns every text on it. The first test follows news rows, a link inside a
 * news page and the header row, then a menu page and one of its sub-pages. The second makes
 * link-opening fail and checks that tapping a banner or a linked sub-page leaves the app where it
 * was.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.AppMenuItems;
import com.calveza.airport.fragments.FragmentNewsPage;
import com.calveza.airport.fragments.FragmentPage;
import com.calveza.airport.fragments.FragmentPageContent;
import com.calveza.airport.models.Page;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * News and info pages (job 6): the news list with its main header, a news page, a menu page's
 * sub-pages and a sub-page's content, all from the backend's data.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    @Test
    public void newsAndInfoPages() throws Exception {
        MainActivity main = AppRun.start().get();
        // Home's news block becomes visible once the news have loaded, so the list opened next
        // already holds them.
        AppRun.waitFor(() -> AppRun.view(R.id.main_news).getVisibility() == View.VISIBLE);
        ListView news = menu(main, AppMenuItems.NEWS);
        // Three rows: the header with the main news, then two more items.
        assertEquals(3, news.getCount());
        // The header row shows title, date and lead, in that order.
        assertEquals(Arrays.asList("New routes this summer", "2024-05-03 10:00:00",
                "Twelve new destinations from Terminal 2."), AppRun.texts(news.getChildAt(0)));
        assertEquals("Faster security checks", AppRun.texts(news.getChildAt(1)).get(0));

        // The first item below the header opens its page; a link in its body opens the address.
        news.performItemClick(null, 1, 0);
        List<String> page = shown(FragmentNewsPage.class);
        assertTrue(page.containsAll(Arrays.asList("Faster security checks", "New scanners speed up the queues.")));
        // The page body is searched for its link text, and the intent it starts carries the full
        // address.
        find(MainActivity.mCurrentFragment.getView(), "example.com").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/news/2", view.getDataString());

        // The header opens the main news.
        menu(main, AppMenuItems.NEWS).getChildAt(0).performClick();
        assertTrue(shown(FragmentNewsPage.class).contains("New routes this summer"));

        // A menu page lists its sub-pages; a sub-page shows its body (pages load after start).
        AppRun.waitFor(() -> DBBudSQLLiteDatabase.getInstance(main).getPage("transport_info", "en") != null);
        ListView pages = menu(main, AppMenuItems.TRANSPORT);
        assertEquals(Arrays.asList("Transport", "Information"), shown(FragmentPage.class));
        pages.performItemClick(null, 0, 0);
        // The sub-page's title appears twice, before its body.
        assertEquals(Arrays.asList("Information", "Information", "Bus 100E runs to the city centre."),
                shown(FragmentPageContent.class));
    }

    /** A sub-page link and a page banner that no app can open leave the app on its screen. */
    @Test
    public void linksNoAppCanOpenAreIgnored() throws Exception {
        MainActivity main = AppRun.start().get();
        AppRun.waitFor(() -> DBBudSQLLiteDatabase.getInstance(main).getPage("transport_info", "en") != null);
        Page info = DBBudSQLLiteDatabase.getInstance(main).getPage("transport_info", "en");
        // The banner's image is empty and its redirect address has no scheme.
        info.banners = new JSONArray("[{\"image_url\":\"\",\"redirect_url\":\"www.example.com/bus\"}]");
        // No app is installed here that opens a link.
        shadowOf(main.getApplication()).checkActivities(true);
        menu(main, AppMenuItems.TRANSPORT).performItemClick(null, 0, 0);
        shown(FragmentPageContent.class);
        // The click must not throw; the test asserts nothing else about it.
        AppRun.view(R.id.banner).performClick();

        info.link_page = "www.example.com/bus";
        menu(main, AppMenuItems.TRANSPORT).performItemClick(null, 0, 0);
        // Opening the sub-page with a link_page set still ends on the page list, not on
        // FragmentPageContent.
        assertEquals(Arrays.asList("Transport", "Information"), shown(FragmentPage.class));
    }

    /** Opens the drawer item and returns the screen's list once it shows rows. */
    private static ListView menu(MainActivity main, AppMenuItems item) {
        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, item.ordinal(), 0);
        AppRun.waitFor(() -> MainActivity.mCurrentFragment.isResumed());
        ListView list = AppRun.view(R.id.list);
        // Waiting for rows avoids reading a list whose adapter has not filled it yet.
        AppRun.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The texts of the screen once a fragment of that class shows. */
    private static List<String> shown(Class<?> screen) {
        AppRun.waitFor(() -> screen.isInstance(MainActivity.mCurrentFragment)
                && MainActivity.mCurrentFragment.isResumed());
        return AppRun.texts(MainActivity.mCurrentFragment.getView());
    }

    private static View find(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException, failing the test, when no view contains the text.
        return out.get(0);
    }
}
