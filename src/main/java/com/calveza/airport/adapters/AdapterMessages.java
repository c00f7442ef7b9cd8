/*
 * Lists stored messages in a RecyclerView and handles deleting one with an undo option. deleteItem
 * removes the message from the in-memory list at once and shows a Snackbar. If the Snackbar is
 * dismissed any way other than by its undo action, a DeleteMessage task removes the message from
 * the database. When that finishes, deletedMessage starts GetAllMessages, whose result replaces
 * the list through showAllMessages. Undo puts the message back at its old index without touching
 * the database.
 */
package com.calveza.airport.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Message;
import com.calveza.airport.task.DeleteMessage;
import com.calveza.airport.task.GetAllMessages;
import com.calveza.airport.utils.SpecLogger;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class AdapterMessages extends RecyclerView.Adapter<AdapterMessages.MyViewHolder> implements GetAllMessages.GetAllMessagesCompleted, DeleteMessage.DeleteMessageCompleted {

    private SpecLogger logger = new SpecLogger("adapterFlights", getClass().getSimpleName());
    /**
     * Replaced by the constructor's list and again by every showAllMessages call, so code outside
     * must not keep its own reference and expect later updates to appear in it.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    /**
     * Only the latest removal is kept here. A second deleteItem before undo overwrites this field
     * and the position below, so undo restores only the most recent message.
     */
    private Message mRecentlyDeletedItem;
    private int mRecentlyDeletedItemPosition;
    private DBBudSQLLiteDatabase db_bud;
    private Activity act;
    private View.OnClickListener onClickListener;

    public AdapterMessages(Activity act, ArrayList<Message> messages, View.OnClickListener onClickListener) {
        this.messages = messages;
        this.act = act;
        this.onClickListener = onClickListener;
        db_bud = DBBudSQLLiteDatabase.getInstance(act);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View itemView = LayoutInflater.from(act).inflate(R.layout.list_item_message, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Message message = messages.get(position);
        holder.tvMessage.setText(message.message);
        holder.tvDate.setText(message.createdAt);
        logger.showLog("messagesadapter onbind " + messages.size());
    }

    @Override
    public int getItemCount() {
        logger.showLog("messagesadapter getitemcount " + messages.size());
        return messages.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessage;
        private TextView tvDate;

        public MyViewHolder(View view) {
            super(view);
            tvMessage = view.findViewById(R.id.message);
            tvDate = view.findViewById(R.id.date);
            // The tag lets the shared click listener get this holder back from the clicked view.
            view.setTag(this);
            view.setOnClickListener(onClickListener);
        }
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The position must be in the range 0 to size-1, or messages.get throws before anything is
     * removed.
     */
    public void deleteItem(int position) {
        mRecentlyDeletedItem = messages.get(position);
        mRecentlyDeletedItemPosition = position;
        messages.remove(position);
        notifyItemRemoved(position);

        showUndoSnackbar(position);
    }

    private void showUndoSnackbar(int position) {
        // Each snackbar deletes its own message, even when a later swipe has replaced the fields.
        Message deletedItem = mRecentlyDeletedItem;
        // The Snackbar needs a view with this id in the hosting activity's layout.
        View view = act.findViewById(R.id.coordinatorlayout);
        logger.showLog("superview " + view);
        Snackbar snackbar = Snackbar.make(view, R.string.message_deleted, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo, v -> undoDelete());
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                logger.showLog("snackbar dismisses callback " + deletedItem);
                // the message is removed from the database only if the deletion was not undone
                if (event != DISMISS_EVENT_ACTION) {
                    new DeleteMessage(db_bud, act, AdapterMessages.this, deletedItem).execute();
                }

            }
        });
        snackbar.show();
    }


    private void undoDelete() {
        // Reinserts at the saved index. For example, deleting index 2 of five messages leaves
        // four, and undo adds the message back at index 2 to restore the order.
        messages.add(mRecentlyDeletedItemPosition, mRecentlyDeletedItem);
        notifyItemInserted(mRecentlyDeletedItemPosition);
        // The snackbar calls onDismissed after the action is clicked, and that event skips the
        // database delete.
        mRecentlyDeletedItem = null;
    }

    @Override
    public void deletedMessage() {
        // Reloads the whole list from the database after the delete, instead of patching the
        // in-memory list.
        new GetAllMessages(db_bud, act, this).execute();
    }

    @Override
    public void showAllMessages(ArrayList<Message> messages) {
        // The new list can differ in any row, so the whole data set is refreshed rather than
        // single items.
        this.messages = messages;
        notifyDataSetChanged();
    }

}
