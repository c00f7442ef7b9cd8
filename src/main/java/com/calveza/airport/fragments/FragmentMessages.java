/*
 * Shows stored messages in a RecyclerView, lets the user swipe a row left to delete it, and opens
 * a dialog when a row is tapped. onCreateView builds the list, the initially empty adapter and the
 * swipe helper. onResume first fills the adapter from db_bud, then starts GetAllMessages with the
 * same database and adapter. The home action is a DeleteAll given this fragment, which implements
 * DeleteAllMessages.DeleteAllMessagesCompleted, so deletedAllMessages can start GetAllMessages
 * again afterwards.
 */
package com.calveza.airport.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.adapters.AdapterMessages;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Message;
import com.calveza.airport.task.DeleteAllMessages;
import com.calveza.airport.task.GetAllMessages;
import com.calveza.airport.utils.DeleteAll;
import com.calveza.airport.utils.SpecLogger;

import java.util.ArrayList;

public class FragmentMessages extends BaseFragment implements DeleteAllMessages.DeleteAllMessagesCompleted{

    public static FragmentMessages newInstance() {
        return new FragmentMessages();
    }
    private RecyclerView lvMessages;

    private AdapterMessages adapterMessages;
    private View mainView;

    private DBBudSQLLiteDatabase db_bud;

    private SpecLogger logger = new SpecLogger("FragmentMessages", this.getClass().getSimpleName());

    /**
     * Each clicked row view must carry its RecyclerView.ViewHolder as its tag, or the cast fails.
     * The holder's current adapter position indexes adapterMessages.messages, and the dialog shows
     * that message's text and createdAt separated by a blank line.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) v.getTag();

            Message msg = adapterMessages.messages.get(vh.getAdapterPosition());

            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(msg.message + "\n\n" + msg.createdAt);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.showLog("FragmentMessages created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_messages, null);
        super.setCommonlayout(mainView);

        db_bud = DBBudSQLLiteDatabase.getInstance(mActivity);

        lvMessages = (RecyclerView) mainView.findViewById(R.id.messagesList);
        lvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));


        // The adapter starts with an empty list and receives rows in onResume. It must exist
        // before the swipe handler and onResume use it.
        adapterMessages = new AdapterMessages(getActivity(), new ArrayList<Message>(), itemClickListener);

        // The swipe handler wraps the same adapter that lvMessages shows, so swiped positions
        // match the visible rows.
        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(adapterMessages);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(lvMessages);

        lvMessages.setAdapter(adapterMessages);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // If actionBar is null, the title and the delete-all home action are simply not set.
        if(actionBar != null){
            actionBar.setTitle(R.string.menu_messages);
            actionBar.setHomeAction(new DeleteAll(this));
        }

        // Rows cached in the database appear at once. The task started next receives the same
        // adapter and database, so whatever it produces goes into this list.
        adapterMessages.showAllMessages(db_bud.loadMessagesFromDB());

        new GetAllMessages(db_bud, getContext(), adapterMessages).execute();

        logger.showLog("onresume ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Draws a red background and a delete icon behind a row while it is dragged left, and deletes
     * the row when the swipe completes.
     */
    public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
        private AdapterMessages mAdapter;
        private final ColorDrawable background = new ColorDrawable(Color.RED);
        private Drawable icon;

        public SwipeToDeleteCallback(AdapterMessages adapter) {
            // Zero drag directions disable reordering, so only left swipes are reported.
            super(0, ItemTouchHelper.LEFT);
            mAdapter = adapter;
            icon = ContextCompat.getDrawable(getActivity(),
                    R.drawable.delete_64);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false tells ItemTouchHelper that no move happened, which matches the zero
            // drag flags.
            return false;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            View itemView = viewHolder.itemView;
            // The vertical gap is reused as the right inset, so the icon sits the same distance
            // from the top, bottom and right edges. Example: a row height of 100 and an icon
            // height of 64 give 18, so the icon spans top+18 to top+82 and ends 18 pixels left of
            // the row's right edge.
            int iconMarginVertical = (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
            int iconTop = viewHolder.itemView.getTop() + (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
            int iconBottom = iconTop + icon.getIntrinsicHeight();

            if (dX < 0) { // Swiping to the left
                int iconLeft = viewHolder.itemView.getRight() - iconMarginVertical - icon.getIntrinsicWidth();
                int iconRight = viewHolder.itemView.getRight() - iconMarginVertical;
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

                // dX is negative while swiping left, so the red area starts 20 pixels past the
                // row's moved edge. With right at 1080 and dX at -150, it covers 910 to 1080.
                background.setBounds(itemView.getRight() + (int) dX - 20, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());
            } else { // view is unSwiped
                // Empty bounds make the background draw nothing once the row is back in place.
                background.setBounds(0, 0, 0, 0);

            }

            background.draw(c);
            icon.draw(c);

        }


        // Called when a user swipes left or right on a ViewHolder
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            logger.showLog("swiped " + viewHolder.getAdapterPosition());
            // The position is read from the holder at swipe time and passed straight to the
            // adapter, which performs the removal.
            int pos = viewHolder.getAdapterPosition();
            mAdapter.deleteItem(pos);
        }
    }

    @Override
    public void deletedAllMessages() {
        new GetAllMessages(db_bud, getContext(), adapterMessages).execute();
    }

    /**
     * An action-bar action whose getDrawable supplies the refresh icon.
     */
    public class refresh implements ActionBar.Action {



        @Override
        public void performAction(View view) {

        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_action_refresh_main;
        }
    }

}
