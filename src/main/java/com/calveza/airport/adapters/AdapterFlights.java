/*
 * Feeds a flight list from a JSONArray, one JSON object per row. getView inflates or recycles a
 * row and caches its child views in a ViewHolder kept in the row's tag. It then colours the status
 * by the note field for the current language and fills the texts from the Flights keys.
 * notifyDataSetChanged(JSONArray) swaps in a whole new array and redraws. getItem and getItemId
 * return no real data, so callers must read rows from the array itself.
 */
package com.calveza.airport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.enums.Flights;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterFlights extends BaseAdapter {
	
	private SpecLogger logger = new SpecLogger("adapterFlights", this.getClass().getSimpleName());
	private JSONArray items = new JSONArray();
	private Context context;
	private String lang;
	//Height of one item in the list (0 keeps the layout's height)
	private int newHeight = 0;
	
	public AdapterFlights(Context context, JSONArray items, String lang, int newHeight) {
		this.items = items;
		this.context = context;
		this.lang = lang;
		this.newHeight = newHeight;
	}
	
	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups; stored as
	 * the row view's tag.
	 */
	private class ViewHolder {
		private TextView			mTarget;
		private TextView			mNumber;
		private TextView			mTerminal;
		private TextView			mTime;
		private TextView			mTimeTrue;
		private TextView			mStatus;
		private ImageView			mStar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_flights, parent, false);
			
			holder.mTarget = (TextView) convertView.findViewById(R.id.target);
			holder.mNumber = (TextView) convertView.findViewById(R.id.number);
			holder.mTerminal = (TextView) convertView.findViewById(R.id.terminal);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mTimeTrue = (TextView) convertView.findViewById(R.id.time_valos);
			holder.mStatus = (TextView) convertView.findViewById(R.id.status);	
			holder.mStar = (ImageView) convertView.findViewById(R.id.star);
			
			convertView.setTag(holder);
		} else {
			// Only rows inflated above are recycled here, so the tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj;
		try {
			obj = items.getJSONObject(position);
			
			String status = "";
			// The note field read for colouring depends on lang: "hu" uses MEGJEGYZES, any other
			// value MEGJEGYZES_ENG.
			if (lang.equals("hu")) {
				status = obj.getString(Flights.MEGJEGYZES.getName());
			} else {
				status = obj.getString(Flights.MEGJEGYZES_ENG.getName());
			}
			
			// Every branch sets both colours, so a recycled row never keeps the red or brown of
			// the flight it showed before.
			if (status.equals("T\u00f6r\u00f6lve") || status.equals("Cancelled")) {
				holder.mStatus.setTextColor(context.getResources().getColor(R.color.red));
				holder.mTimeTrue.setTextColor(context.getResources().getColor(R.color.red));
			} else if (status.equals("K\u00e9sik") || status.equals("Delayed")) {
				holder.mStatus.setTextColor(context.getResources().getColor(R.color.brown));
				holder.mTimeTrue.setTextColor(context.getResources().getColor(R.color.brown));
			} else {
				holder.mStatus.setTextColor(context.getResources().getColor(R.color.green));
				holder.mTimeTrue.setTextColor(context.getResources().getColor(R.color.green));
			}
			//Change the height of current row if a height was given
			if(newHeight != 0){
				// The params are set again on each bind, so the given height also holds for
				// recycled rows.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
				    AbsListView.LayoutParams.MATCH_PARENT, newHeight));
			}
			
			holder.mTarget.setText(obj.get(Flights.HONNAN.getName()).toString());
			holder.mNumber.setText(obj.get(Flights.JARAT.getName()).toString() + obj.get(Flights.JARATSZAM.getName()).toString());
			holder.mTerminal.setText("Terminal " + obj.get(Flights.TERMINAL.getName()).toString());
			holder.mTime.setText(obj.get(Flights.TERVEZETT_IDO.getName()).toString());
			holder.mTimeTrue.setText(obj.get(Flights.VARHATO_IDO.getName()).toString());
			// The shown status always comes from the English note, looked up as a string resource
			// by that name and uppercased, whatever lang is.
			holder.mStatus.setText(Utils.getStringResourceByName(context, obj.getString(Flights.MEGJEGYZES_ENG.getName())).toUpperCase());
			// The star is hidden in every row of this list.
			holder.mStar.setVisibility(View.GONE);
		} catch (JSONException e) {
			// On a malformed item only the trace is printed, and the row is returned with the
			// texts it already held.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Swaps the array before notifying, so the redraw and getCount read the new data; the old
	 * array is replaced, not merged.
	 */
	public void notifyDataSetChanged(JSONArray items) {
		this.items = items;
		super.notifyDataSetChanged();
	}
}
