/*
 * Shows a list of Page objects, putting each page's title into the label of a basic row layout. It
 * keeps its own reference to the list passed to ArrayAdapter and reads rows from it by position.
 */
package com.calveza.airport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.models.Page;
import com.calveza.airport.utils.SpecLogger;

import java.util.ArrayList;

public class BasicListArrayAdapter extends ArrayAdapter<Page> {

    private ArrayList<Page> items;
    public TextView labelView;
    private Context context;
    private SpecLogger logger = new SpecLogger(getClass().getSimpleName());

    public BasicListArrayAdapter(Context context, final ArrayList<Page> objects, int resource) {
        super(context, resource, objects);

        items = objects;
        logger.showLog("ListArrayAdapter created. items'size: " + items.size());
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row on every call and does not reuse convertView.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_basic, parent,
                false);

        // labelView is public and is overwritten on each getView, so it only ever holds the label
        // of the row bound last.
        labelView = (TextView) rowView.findViewById(R.id.label);
        labelView.setText(items.get(position).title);

        return rowView;
    }
}
