/*
 * Drives the messages screen end to end against the test backend: each test starts the app, opens
 * the screen from the drawer with open, and checks both the RecyclerView's rows and the backend's
 * message count for this installation's id. Swipes go straight to the ItemTouchHelper callback
 * through swipe, so no touch gestures are needed. Idling the main looper for five seconds lets the
 * undo bar run out, and only then does the deletion reach the server. settle drains the shared
 * thread pool between steps whose network work must finish before the next step starts.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calveza.airport.enums.AppMenuItems;
import com.calveza.airport.fragments.BaseFragment;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Messages (job 8): the installation's push history from the backend, swiped away one by one or
 * deleted all at once, on the screen and in the backend's store.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String DELAYED = "Flight KL 1975 from Amsterdam is delayed.";

    @Test
    public void swipeAndDeleteAll() throws Exception {
        MainActivity main = AppRun.start().get();
        String id = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        // Three messages exist on the backend at the start, and open returns only once all three
        // rows are laid out.
        RecyclerView list = open(main);
        assertEquals(3, AppRun.backend.messageCount(id));
        assertTrue(AppRun.texts(list).contains(DELAYED));

        // The swiped message leaves at once; once the undo bar goes, the server deletes it.
        swipe(list, 1);
        // Row 1 is the delayed-flight message; the row count drops from three to two before the
        // server is touched at all.
        AppRun.waitFor(() -> list.getChildCount() == 2);
        assertFalse(AppRun.texts(list).contains(DELAYED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Polled rather than asserted, because the deletion reaches the backend only some time
        // after the undo bar is gone.
        AppRun.waitFor(() -> AppRun.backend.messageCount(id) == 2);
        // Lets any task the delete started finish, so it cannot overlap the bin's requests below.
        settle();

        // The action bar's bin empties the history; without a network nothing is shown deleted.
        View bin = ((BaseFragment) MainActivity.mCurrentFragment).actionBar.getChildAt(0);
        // Pointing the base URL property at an address the request cannot reach makes this one
        // click fail; the old value is put back before the second click.
        String base = System.getProperty("airport.baseUrl");
        System.setProperty("airport.baseUrl", "http://127.0.0.1:1/");
        bin.performClick();
        settle();
        System.setProperty("airport.baseUrl", base);
        // The failed delete leaves both remaining rows in the adapter.
        assertEquals(2, list.getAdapter().getItemCount());
        bin.performClick();
        // With the real address back, the backend and the list both end at zero.
        AppRun.waitFor(() -> AppRun.backend.messageCount(id) == 0 && list.getChildCount() == 0);
    }

    /** A second swipe closes the first one's undo bar; both messages are deleted. */
    @Test
    public void twoQuickSwipes() throws Exception {
        MainActivity main = AppRun.start().get();
        String id = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        RecyclerView list = open(main);
        // The third row's first text is the message that must survive both swipes.
        String kept = AppRun.texts(list.getChildAt(2)).get(0);
        swipe(list, 1);
        // After the first swipe only two rows are left, and position 0 is still the original first
        // message, so rows one and zero go and only kept remains.
        swipe(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppRun.waitFor(() -> AppRun.backend.messageCount(id) == 1 && list.getChildCount() == 1);
        assertEquals(kept, AppRun.texts(list).get(0));
    }

    /** Waits for the app's tasks, then for the ones their results start. */
    private static void settle() {
        // Runs twice because a finished task can enqueue follow-up work that a single empty check
        // would miss.
        for (int i = 0; i < 2; i++) {
            AppRun.waitFor(() -> ThreadPoolManager.getExecutor().getActiveCount() == 0
                    && ThreadPoolManager.getExecutor().getQueue().isEmpty());
        }
    }

    /** A tapped message shows its text and time; an undone swipe keeps the message everywhere. */
    @Test
    public void tapAndUndo() throws Exception {
        MainActivity main = AppRun.start().get();
        String id = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        RecyclerView list = open(main);
        // The row's second text is its time, which the dialog repeats after a blank line.
        String time = AppRun.texts(list.getChildAt(1)).get(1);
        list.getChildAt(1).performClick();
        assertEquals(DELAYED + "\n\n" + time,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        swipe(list, 1);
        ArrayList<View> undo = new ArrayList<>();
        // The undo action sits in a bar inside the coordinator layout; it is searched for by its
        // text until it appears.
        AppRun.waitFor(() -> {
            main.findViewById(R.id.coordinatorlayout).findViewsWithText(undo, main.getString(R.string.undo),
                    View.FIND_VIEWS_WITH_TEXT);
            return !undo.isEmpty();
        });
        undo.get(0).performClick();
        // The five seconds cover the bar's timeout, so a deletion that still ran despite the undo
        // would show in the backend count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(3, list.getChildCount());
        assertTrue(AppRun.texts(list).contains(DELAYED));
        assertEquals(3, AppRun.backend.messageCount(id));
    }

    /** Opens the messages screen from the drawer and waits for the backend's three messages. */
    private static RecyclerView open(MainActivity main) {
        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, AppMenuItems.MESSAGES.ordinal(), 0);
        // The drawer row is chosen by the enum's ordinal with no view passed; the list is looked
        // up only after the fragment has resumed.
        AppRun.waitFor(() -> MainActivity.mCurrentFragment.isResumed());
        RecyclerView list = AppRun.view(R.id.messagesList);
        AppRun.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** Hands the row to the list's ItemTouchHelper callback as a left swipe would. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback. The helper itself is
        // found as the list's first item decoration, which is where attachToRecyclerView registers
        // it.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }
}
