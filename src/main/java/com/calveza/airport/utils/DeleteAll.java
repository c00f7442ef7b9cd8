/*
 * A tap builds a DeleteAllMessages task from three things: the database singleton, the tapped
 * view's context and the messages fragment given at construction. It then starts that task. Every
 * tap starts a separate task.
 */
package com.calveza.airport.utils;

import android.content.Context;
import android.view.View;

import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentMessages;
import com.calveza.airport.task.DeleteAllMessages;

/**
 * Action-bar bin: deletes the whole push history; the fragment reloads its list when done.
 */
public class DeleteAll implements ActionBar.Action {

    private final FragmentMessages fragment;

    public DeleteAll(FragmentMessages fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getDrawable() {
        return R.drawable.delete_64;
    }

    @Override
    public void performAction(View view) {
        // Takes the context from the tapped view, so the action keeps no Context of its own.
        Context context = view.getContext();
        new DeleteAllMessages(DBBudSQLLiteDatabase.getInstance(context), context, fragment).execute();
    }
}
