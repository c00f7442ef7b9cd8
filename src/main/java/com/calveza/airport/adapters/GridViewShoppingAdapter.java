/*
 * Grid adapter that shows one image per item, loading each map's "logo" value with Glide. It takes
 * its item count and data from its own list, not from ArrayAdapter's storage.
 */
package com.calveza.airport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calveza.airport.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewShoppingAdapter extends ArrayAdapter<String> {
    Context context;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String,Object>> items;
    public GridViewShoppingAdapter(Context context, LayoutInflater inflater, ArrayList<HashMap<String,Object>> items){
        // ArrayAdapter is given no resource and no list, so its internal list stays empty.
        // getCount is therefore overridden to report the size of items instead.
        super(context, 0);
        this.context = context;

        this.inflater = inflater;
        this.items=items;
    }

    public int getCount() {
        return items.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        // Recycled views are reused, and only views that do not exist yet are inflated.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.gallery_item, parent, false);
        }

        ImageView item_icon=(ImageView) itemView.findViewById(R.id.item_icon);
        // Each map must hold a non-null "logo" value, or toString throws.
        String logo=items.get(position).get("logo").toString();

        Glide.with(context)
                .load(logo)
                .placeholder(R.drawable.ic_launcher)
                .into(item_icon);



        return itemView;
    }


}
