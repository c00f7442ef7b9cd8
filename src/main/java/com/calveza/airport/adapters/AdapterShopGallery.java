/*
 * Grid or list adapter over maps of item data. SimpleAdapter binds the text fields through its
 * from/to mapping, and each row's "logo" value is then loaded into the icon with Glide, showing a
 * placeholder while it loads.
 */
package com.calveza.airport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calveza.airport.R;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class AdapterShopGallery extends SimpleAdapter {

        private Context mContext;
        private List<HashMap<String, Object>> items;

        public AdapterShopGallery(Context c, List<HashMap<String, Object>> d, int resource, String[] from, int[] to) {
            super(c, d, resource, from, to);
            mContext = c;
            this.items=d;
        }


        public View getView(int position, View convertView, ViewGroup parent) {

            // Lets SimpleAdapter reuse or inflate the row and bind its mapped fields before the
            // image is set.
            View view = super.getView(position, convertView, parent);

            ImageView imageView=(ImageView)view.findViewById(R.id.item_icon);
            // Every item map needs a non-null "logo" entry, or toString throws here.
            String logo=items.get(position).get("logo").toString();
            Glide.with(mContext)
                    .load(logo)
                    .placeholder(R.drawable.placeholder_140_140)
                    .into(imageView);

            return view;
        }

        /**
         * Sets the text as given, without any extra handling in SimpleAdapter's text binding.
         */
        public void setViewText(TextView v, String text) {
            v.setText(text);
        }
    }
