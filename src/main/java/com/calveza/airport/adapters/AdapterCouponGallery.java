/*
 * Binds coupon rows: SimpleAdapter's own from/to mapping fills the text views from each item map,
 * then getView loads that item's image into the row's icon with Glide.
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

public class AdapterCouponGallery extends SimpleAdapter {

	private List<HashMap<String, Object>> items;
	private Context mContext;
	
	public AdapterCouponGallery(Context context, List<HashMap<String, Object>> data,int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		items = data;
	}
	
	@Override
	public void setViewText(TextView v, String text) {
		v.setText(text);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = super.getView(position, convertView, parent);
		// load the item image with Glide
		ImageView imageView = (ImageView) v.findViewById(R.id.item_icon);
		// Every item map must hold an "imagelink" entry; its string form is what Glide loads, with
		// the placeholder drawable shown until the image arrives.
		String imageLink = items.get(position).get("imagelink").toString();
		Glide.with(mContext).load(imageLink)
			.placeholder(R.drawable.placeholder_140_140)
			.into(imageView);
		return v;
	}

}
