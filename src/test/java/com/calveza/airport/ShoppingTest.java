/*
 * Covers the shopping tab using the test backend's seeded shops and coupons. Both tests start with
 * openShopping, which waits until the splash's downloads are in the database, taps the shopping
 * tab and waits for its three category banners. From there the tests click into galleries with
 * tapCell and read the current screen's texts with screen. The rating test also checks the value
 * that reaches the backend, and the banner test checks the intent a linked banner starts.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calveza.airport.customviews.ColoredRatingBar;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentCouponPage;
import com.calveza.airport.fragments.FragmentCuponGallery;
import com.calveza.airport.fragments.FragmentShopping;
import com.calveza.airport.fragments.FragmentShoppingContent;
import com.calveza.airport.fragments.FragmentShoppingGallery;
import com.calveza.airport.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping tab (job 7): its coupon-category banners and service buttons, the service lists
 * and details with their rating, and the coupon gallery and page of a category.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    private MainActivity main;

    /** Starts the app, lets the splash's downloads land and opens the shopping tab. */
    private void openShopping() throws Exception {
        main = AppRun.start().get();
        DBBudSQLLiteDatabase db = DBBudSQLLiteDatabase.getInstance(main);
        // Waiting on both the shop rows and the coupons means the banners and galleries are never
        // built from empty data.
        AppRun.waitFor(() -> db.getAllItems("shop").getCount() > 0 && db.couponsArray.size() > 0);
        List<View> found = new ArrayList<>();
        // The tab is found by its label, and only a match that is the title view has its parent,
        // the whole indicator, clicked.
        main.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found,
                main.getString(R.string.tab_shopping), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == android.R.id.title) {
                ((View) v.getParent()).performClick();
            }
        }
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentShopping
                && MainActivity.mCurrentFragment.isResumed()
                && ((LinearLayout) AppRun.view(R.id.bannerContainer)).getChildCount() == 3);
    }

    /** Taps the grid cell at that position of the screen shown now. */
    private static void tapCell(int position) {
        GridView grid = AppRun.view(R.id.gallery);
        // The cell's view comes from the adapter, since the grid may not have laid it out yet; the
        // position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AppRun.waitFor(() -> MainActivity.mCurrentFragment.isResumed());
    }

    private static List<String> screen() {
        return AppRun.texts(MainActivity.mCurrentFragment.getView());
    }

    @Test
    public void serviceListDetailAndRating() throws Exception {
        openShopping();
        // The three service buttons.
        assertTrue(screen().containsAll(List.of("Restaurants", "Shops", "Services")));

        AppRun.view(R.id.shopping_layout).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentShoppingGallery
                && MainActivity.mCurrentFragment.isResumed());
        assertTrue(screen().contains("Shops"));
        GridView grid = AppRun.view(R.id.gallery);
        // The shops gallery holds two entries.
        assertEquals(2, grid.getCount());

        // Sorted by name: Duty Free, Newsstand.
        tapCell(1);
        assertTrue(MainActivity.mCurrentFragment instanceof FragmentShoppingContent);
        assertTrue(screen().containsAll(List.of("Newsstand", "Papers, books and snacks.")));

        ColoredRatingBar bar = AppRun.view(R.id.coloredRatingBar1);
        bar.setRating(4);
        // sendRating sends the bar's value for this installation and service.
        AppRun.view(R.id.sendRating).performClick();
        String installation = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        // The success toast marks the end of the request.
        AppRun.waitFor(() -> main.getString(R.string.rating_save_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The backend records 4 for this installation under s3, the service whose details are
        // shown.
        assertEquals(Integer.valueOf(4), AppRun.backend.rating(installation, "s3"));
        // The bar resets to zero after a successful send.
        assertEquals(0f, bar.getRating(), 0f);
    }

    @Test
    public void categoryBannersOpenCouponsOrLink() throws Exception {
        openShopping();
        LinearLayout banners = AppRun.view(R.id.bannerContainer);

        // The third category carries a link: the browser opens it.
        banners.getChildAt(2).performClick();
        // A linked banner starts a view intent instead of opening a fragment.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/parking-offers", browser.getDataString());

        // The second ("Shops") has none: its coupon gallery opens with its two coupons.
        banners.getChildAt(1).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentCuponGallery
                && MainActivity.mCurrentFragment.isResumed());
        GridView grid = AppRun.view(R.id.gallery);
        assertEquals(2, grid.getCount());
        // With coupons present, the empty-state view stays hidden.
        assertEquals(View.GONE, AppRun.view(R.id.no_coupon).getVisibility());

        tapCell(1);
        assertTrue(MainActivity.mCurrentFragment instanceof FragmentCouponPage);
        // The page shows its title and its place in the gallery, second of two.
        assertTrue(screen().containsAll(List.of("Two books for one", "2/2")));
    }
}
