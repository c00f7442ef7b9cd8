/*
 * Builds drawer menu rows through SimpleAdapter's from/to mapping, then colours each row's
 * separator according to its position.
 */
package com.calveza.airport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calveza.airport.R;

import java.util.HashMap;
import java.util.List;

public class AdapterMenu extends SimpleAdapter {

	private Context context;
	
	public AdapterMenu(Context context, List<HashMap<String, Object>> data,int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context; 
	}
	
	@Override	
	public void setViewText(TextView v, String text) {
		v.setText(text);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		View separator = v.findViewById(R.id.separator);
		ImageView arrow = (ImageView) v.findViewById(R.id.iv_arrow);
		//these items get the divider color, the rest blend into the background
		if (position != 0 && 
			position != 1 &&
			position != 2 &&
			position != 4 &&
			position != 5 &&
			position != 8) {
			separator.setBackgroundColor(context.getResources().getColor(R.color.drawler_background));
		} else {
			separator.setBackgroundColor(context.getResources().getColor(R.color.drawer_menu_divider));
		}
		return v;
	}
}
