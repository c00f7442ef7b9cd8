/*
 * Robolectric tests of the map tab. openMap() waits for the cached pictograms from the splash's
 * download, then opens the tab by its title text. drawn() reads Robolectric's text record of what
 * was drawn into the map bitmap, so checks name resources and positions instead of pixels. pick(),
 * onScreen() and tapMap() act on the map view that is showing, converting bitmap pixels to screen
 * points through the view's image matrix. The chosen floor and layers stay in Global, so they
 * survive leaving the map tab and coming back.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calveza.airport.fragments.FragmentMap;
import com.calveza.airport.fragments.FragmentShoppingContent;
import com.calveza.airport.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The map tab (job 9): the floor button, the category pickers with their layers, and a tap on a
 * drawn place icon that opens the place's popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private MainActivity main;

    /** Starts the app, lets the splash's service download land and opens the map tab. */
    private void openMap() throws Exception {
        main = AppRun.start().get();
        // The last pictogram the download writes.
        AppRun.waitFor(() -> new File(main.getCacheDir(), "s4-1.png").exists());
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.tab_map),
                View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // The view whose text matches is the tab's title; the tab indicator is its parent, so
            // the click goes there.
            if (v.getId() == android.R.id.title) {
                ((View) v.getParent()).performClick();
            }
        }
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentMap
                && MainActivity.mCurrentFragment.isResumed());
    }

    /** What the map image shows: the resources and icons drawn into it, in drawing order. */
    private String drawn() {
        // Back does not update MainActivity.mCurrentFragment: ask the fragment manager.
        ImageView image = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                .getView().findViewById(R.id.image);
        // Robolectric's shadow bitmap keeps a description of every draw call, such as "Bitmap at
        // (150,90)", which the tests search for.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
    }

    /** Taps a category button and picks the first place its dialog lists; returns the names. */
    private static List<String> pick(int button) {
        AppRun.view(button).performClick();
        // Assumes the button opened an AlertDialog with a list of places.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            names.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        shadowOf(dialog).clickOnItem(0);
        // Idling lets the pick redraw the map before drawn() is read.
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /** Where the view shows that pixel of the drawn map bitmap. */
    private static float[] onScreen(float x, float y) {
        ImageView image = AppRun.view(R.id.image);
        // k converts bitmap pixels to the drawable's intrinsic size: if the drawable were 800 wide
        // and the bitmap 400, k would be 2 and pixel (150, 90) would become (300, 180) before the
        // matrix maps it onto the view.
        float k = image.getDrawable().getIntrinsicWidth()
                / (float) ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
        float[] point = {x * k, y * k};
        image.getImageMatrix().mapPoints(point);
        return point;
    }

    /** Taps the map at that pixel of the drawn map bitmap. */
    private static void tapMap(float x, float y) {
        ImageView image = AppRun.view(R.id.image);
        float[] point = onScreen(x, y);
        long t = SystemClock.uptimeMillis();
        // A press and a release 50 ms apart at the same point make a tap.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Runs the looper one second ahead so tap handling that is posted with a delay still runs
        // before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void floorCategoryAndPlacePopup() throws Exception {
        openMap();
        // The map opens on the departure floor.
        assertTrue(drawn().contains("t2_1_base_gates"));

        AppRun.view(R.id.selectlayer).performClick();
        // One tap on the floor button moves to the mezzanine.
        assertTrue(drawn().contains("t2_2_base_gates"));

        assertEquals(List.of("Sky Bistro"), pick(R.id.restaurant_layout));
        // Its mezzanine place, stored at (300, 180), is drawn at half those coordinates.
        assertTrue(drawn().contains("t2_2_restaurants"));
        assertTrue(drawn().contains("Bitmap at (150,90)"));

        // Pixel (170, 110) is 20 pixels right of and below the icon's drawn corner at (150, 90),
        // so the tap lands on the icon.
        tapMap(170, 110);
        View content = popup().getContentView();
        assertTrue(popup().isShowing());
        // The first number of that place.
        assertTrue(AppRun.texts(content).containsAll(List.of("Sky Bistro", "+36 1 296 7111")));

        content.findViewById(R.id.showfull).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentShoppingContent
                && MainActivity.mCurrentFragment.isResumed());
        assertFalse(popup().isShowing());
        // Showing the full page records the floor in Global, and the map reads it again when it
        // comes back.
        assertEquals(22, Global.floor);

        // Back on the map, the floor and layer kept in Global are drawn again.
        main.onBackPressed();
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                instanceof FragmentMap
                && main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).isResumed());
        assertTrue(drawn().contains("t2_2_base_gates"));
        assertTrue(drawn().contains("t2_2_restaurants"));
    }

    @Test
    public void tapOnZoomedMapHitsOnlyTheIcon() throws Exception {
        openMap();
        // The only shop on the departure floor: the map zooms in on it.
        assertEquals(List.of("Duty Free"), pick(R.id.shopping_layout));
        // The Duty Free icon is drawn at (280, 160).
        assertTrue(drawn().contains("Bitmap at (280,160)"));
        // Zoomed in, with the place's icon in the middle of the view.
        ImageView image = AppRun.view(R.id.image);
        float[] left = onScreen(0, 0);
        float[] icon = onScreen(280, 160);
        // The icon sits farther from the map's left edge than it would if the map were shown at
        // width/400 per pixel, so the view is zoomed in.
        assertTrue(icon[0] - left[0] > 280 * image.getWidth() / 400f);
        assertEquals(image.getWidth() / 2f, icon[0], 1f);
        assertEquals(image.getHeight() / 2f, icon[1], 1f);

        tapMap(250, 170);
        // No popup has been opened in this test, so null shows that the tap at (250, 170), off the
        // icon, opened nothing.
        assertNull(popup());

        // (300, 180) lies 20 pixels right of and below the icon's corner, so it hits the icon.
        tapMap(300, 180);
        assertTrue(AppRun.texts(popup().getContentView()).contains("Duty Free"));
        popup().getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void pickerOnEmptyFloorAndDelete() throws Exception {
        openMap();
        // Two taps: departure, mezzanine, arrival.
        AppRun.view(R.id.selectlayer).performClick();
        AppRun.view(R.id.selectlayer).performClick();
        assertTrue(drawn().contains("t2_0_base_gates"));

        // The arrival floor has no restaurants, so the button shows a toast instead of a dialog.
        AppRun.view(R.id.restaurant_layout).performClick();
        assertEquals(main.getString(R.string.toast_no_service_item_in_select),
                ShadowToast.getTextOfLatestToast());

        assertEquals(List.of("Currency exchange"), pick(R.id.services_layout));
        assertTrue(drawn().contains("t2_0_commercial"));
        // Opening the picker again and pressing its neutral button removes the layer from the map.
        AppRun.view(R.id.services_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawn().contains("t2_0_commercial"));
    }
}
