/*
 * Shows news rows from maps holding the keys "img", "title", "lead" and "date". Each getView call
 * inflates a new row and fills the text views. It loads the image with Glide, or hides the image
 * view when the image string is empty.
 */
package com.calveza.airport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.utils.SpecLogger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListArrayAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private ArrayList<HashMap<String, Object>> items;
    private Context context;
    /**
     * These view fields are overwritten by every getView call, so they refer only to the last
     * bound row.
     */
    public TextView title;
    public TextView date;
    public TextView lead;
    private SpecLogger logger = new SpecLogger("newListarrayadapter", getClass().getSimpleName());
    private ImageView img;

    public NewsListArrayAdapter(Context context, final ArrayList<HashMap<String, Object>> objects, int resource) {
        super(context, resource, objects);

        items = objects;
        logger.showLog("ListArrayAdapter created. items'size: " + items.size());
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position, and convertView is ignored.
        View rowView = inflater.inflate(R.layout.list_item_news, parent,
                false);

        img = (ImageView) rowView.findViewById(R.id.img);
        title = (TextView) rowView.findViewById(R.id.title);
        lead = (TextView) rowView.findViewById(R.id.lead);
        date = (TextView) rowView.findViewById(R.id.date);
        // "img" must be present and non-null. An empty string means there is no picture, and the
        // image view is removed from the layout.
        if (items.get(position).get("img").toString().equals("")) {
            img.setVisibility(View.GONE);
        } else {
            Glide.with(context)
                    .load(items.get(position).get("img").toString())
                    .placeholder(R.drawable.placeholder_144_82)
                    .into(img);
            // Visibility is set back explicitly so that image rows do not depend on the layout's
            // default.
            img.setVisibility(View.VISIBLE);
        }
        title.setText(items.get(position).get("title").toString());
        lead.setText(items.get(position).get("lead").toString());
        // String.valueOf accepts a missing or null date and shows it as "null" instead of
        // throwing, unlike the title and lead above it.
        date.setText(String.valueOf(items.get(position).get("date")));

        return rowView;
    }


}
