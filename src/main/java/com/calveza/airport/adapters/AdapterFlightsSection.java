/*
 * Shows flights grouped into sections inside a SectionAdapter list, with one JSONArray of flight
 * objects per section name. Each row is bound from its JSON object and coloured by status. Its
 * star adds or removes a flight favorite through SaveFavirteTask on the shared ThreadPoolManager
 * executor, after checking per-direction limits against counts in the local DBBudSQLLiteDatabase.
 * Finished tasks notify the adapter and call parentFragment.refreshFlights(true). Headers show the
 * section name, and tapping a row opens the parent fragment's options for that flight.
 */
package com.calveza.airport.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.customviews.SectionAdapter;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.FavoriteType;
import com.calveza.airport.enums.Flights;
import com.calveza.airport.fragments.FragmentFavorites;
import com.calveza.airport.fragments.FragmentFlights;
import com.calveza.airport.task.OnTaskCompleted;
import com.calveza.airport.task.SaveFavirteTask;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.AnalyticsHelper;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.ToastUtils;
import com.calveza.airport.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterFlightsSection extends SectionAdapter {

    private SpecLogger logger = new SpecLogger("adapterFlightsSection", this.getClass().getSimpleName());
    private String lang;
    /**
     * direction and itemObjectId are overwritten on each getRowView and hold only the last bound
     * row's values; the star listener reads its own values from the star's tag instead.
     */
    private String direction;
    private String itemObjectId;
    /**
     * flightsList and sectionNames are read by the same section index: section i's rows come from
     * flightsList.get(i) and its header from sectionNames.get(i), so both lists must stay in step.
     */
    private ArrayList<JSONArray> flightsList = new ArrayList<JSONArray>();
    private ArrayList<String> sectionNames = new ArrayList<String>();
    private LayoutInflater layoutInflater;
    private Context context;
    private FragmentFlights parentFragment;
    private DBBudSQLLiteDatabase db_local_fav;
    
    /**
     * These view fields are reassigned on every getRowView call and so point into the row bound
     * last; onRowItemClick also reassigns mStar.
     */
    private TextView			mTarget;
    private TextView			mNumber;
    private TextView			mTerminal;
    private TextView			mTime;
    private TextView			mTimeTrue;
    private TextView			mStatus;
    private ImageView			mStar;
    private TextView            mNoData;
    private LinearLayout mItemsLayout;
    
    public AdapterFlightsSection(Context context, ArrayList<JSONArray> flightsList, ArrayList<String> sectionNames, String autoUpdate,FragmentFlights parentFragment) {
        this.context = context;
        this.parentFragment = parentFragment;
        this.flightsList = flightsList;
        this.sectionNames = sectionNames;
        // lang is read once from the R.string.lang resource and then decides which note field
        // colours a row and which no-data text is shown.
        this.lang = context.getResources().getString(R.string.lang);
        layoutInflater  = LayoutInflater.from(context);
        Log.e("Flights adapter created", "Flights adapter created "+sectionNames.size());
        // The favorites database is taken as its shared instance and read on every bind and every
        // star tap.
        db_local_fav = DBBudSQLLiteDatabase.getInstance(context);
    }

    @Override
    public int numberOfSections() {
        return sectionNames.size();
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public int numberOfRows(int section) {
        // Row count is the length of that section's array; a filler row with an empty HONNAN still
        // counts as a row.
        return flightsList.get(section).length();
    }

    @Override
    public Object getRowItem(int section, int row) {
        return null;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        final View view;
        // A new row is inflated without a parent; a recycled view is reused and all its fields are
        // set again below.
        if(convertView == null) {
            view = layoutInflater.inflate(R.layout.list_item_flights, null);
        } else {
            view = convertView;
        }

        JSONObject obj;
        try{
            mTarget = (TextView) view.findViewById(R.id.target);
            mNumber = (TextView) view.findViewById(R.id.number);
            mTerminal = (TextView) view.findViewById(R.id.terminal);
            mTime = (TextView) view.findViewById(R.id.time);
            mTimeTrue = (TextView) view.findViewById(R.id.time_valos);
            mStatus = (TextView) view.findViewById(R.id.status);
            mStar = (ImageView) view.findViewById(R.id.star);
            mNoData = (TextView) view.findViewById(R.id.no_data);
            mItemsLayout = (LinearLayout) view.findViewById(R.id.items_content);
            mStar.setClickable(true);
            
            // get(row) throws JSONException for an index past the array, which falls through to
            // the catch at the end.
            obj = (JSONObject) flightsList.get(section).get(row);
            itemObjectId = obj.get(Flights.OBJECTID.getName()).toString();
            direction = obj.get(Flights.DIRECTION.getName()).toString();// 0 - departure
            HashMap<String,String> favDetails = new HashMap<String,String>();
            // The star's state comes from the database at bind time: a stored favorite for this
            // object id gives the selected icon and isfav "1", otherwise the normal icon and "0".
            // The tag map also carries objectId and direction, so the click handler works on the
            // row that was bound and not on the shared fields.
            if(db_local_fav.getKedvencekCount(itemObjectId)){
	           mStar.setImageResource(R.drawable.ic_star_selected);
	           favDetails.put("isfav", "1");
               favDetails.put("objectId", itemObjectId);
               favDetails.put("direction", direction);
	           mStar.setTag(favDetails);
            }else{
            	mStar.setImageResource(R.drawable.ic_start_normal);
	           favDetails.put("isfav", "0");
               favDetails.put("objectId", itemObjectId);
               favDetails.put("direction", direction);
	           mStar.setTag(favDetails);
            }
            // A new listener is set on each bind and replaces the one a recycled star had.
            mStar.setOnClickListener(new View.OnClickListener() {
                
                private ImageView mStarInFav;
                @SuppressWarnings("unchecked")
				@Override
                public void onClick(View v) {
                    // v is the star itself, and findViewById on a view whose own id matches
                    // returns that view.
                    mStarInFav = (ImageView) v.findViewById(R.id.star);
                    HashMap<String,String> favDetails = (HashMap<String, String>) mStarInFav.getTag();
                    // Removing: the icon and tag switch to not-favorite at once, before the delete
                    // task has run; the old map still supplies the ids and a new map is set.
                    if(favDetails.get("isfav").toString().equals("1")){
                        mStarInFav.setImageResource(R.drawable.ic_start_normal);
                        HashMap<String,String> favDetails_set = new HashMap<String,String>();
                        favDetails_set.put("isfav", "0");
                        favDetails_set.put("objectId", favDetails.get("objectId").toString());
                        favDetails_set.put("direction", favDetails.get("direction").toString());
                        mStarInFav.setTag(favDetails_set);
                        SaveFavirteTask saveFavirteTask = new SaveFavirteTask(
                        		context,
                                favDetails.get("objectId").toString(),
                                FavoriteType.FLIGHT.getName(),
                                "delete",
                                new OnTaskCompleted() {
                            
                            // The callback logs the result, then notifies and refreshes without
                            // checking finished_task.
                            public void onTaskCompleted(boolean finished_task) {
                                logger.showLog("Delete result: "+finished_task);
                                notifyDataSetChanged();
                                parentFragment.refreshFlights(true);
                            }
                        }, false);
                        // The delete runs on the shared executor. The list is refreshed once it
                        // has finished, so the rebind reads the database without the favorite.
                        saveFavirteTask.executeOnExecutor(ThreadPoolManager.getExecutor());

                    }else{
                        // Adding: the star is shown selected and tagged "1" first; the limit check
                        // below can undo both.
                        mStarInFav.setImageResource(R.drawable.ic_star_selected);
                        mStarInFav.invalidate();
                        HashMap<String,String> favDetails_set = new HashMap<String,String>();
                        favDetails_set.put("isfav", "1");
                        favDetails_set.put("objectId", favDetails.get("objectId").toString());
                        favDetails_set.put("direction", favDetails.get("direction").toString());
                        mStarInFav.setTag(favDetails_set);
                        HashMap<String,String> parameters = new HashMap<String, String>();
                        parameters.put("lat", ""+Global.lat);
                        parameters.put("lng", ""+Global.lon);
                        parameters.put("ip", Utils.getIPAddress(true));
                        parameters.put("flight", favDetails.get("objectId").toString());
                        boolean okDirection = true;
                        // Both counts are read here, though only the one matching this flight's
                        // direction is used.
                        int countArrivals = db_local_fav.getCountArrivalFlight();
                        int countDepartures = db_local_fav.getCountDeparturesFlight();
                        // Direction "0" allows at most one departure favorite; any other value
                        // allows up to three arrivals. With one departure saved, countDepartures
                        // is 1 and 1 >= 1 rejects the add; with two arrivals, 2 >= 3 is false and
                        // the save goes on.
                        if (favDetails.get("direction").toString().equals("0")){
                        	if(countDepartures >= 1){
                            	// A rejected add restores the normal icon and an isfav "0" tag, so
                            	// the next tap tries to add again.
                            	mStarInFav.setImageResource(R.drawable.ic_start_normal);
                                HashMap<String,String> favDetails_again = new HashMap<String,String>();
                                favDetails_again.put("isfav", "0");
                                favDetails_again.put("objectId", favDetails.get("objectId").toString());
                                favDetails_again.put("direction", favDetails.get("direction").toString());
                                mStarInFav.setTag(favDetails_again);
                            	okDirection = false;
                            }else{
                            	okDirection = true;
                            }
                        }else{
                        	if(countArrivals >= 3){
                            	mStarInFav.setImageResource(R.drawable.ic_start_normal);
                                HashMap<String,String> favDetails_again = new HashMap<String,String>();
                                favDetails_again.put("isfav", "0");
                                favDetails_again.put("objectId", favDetails.get("objectId").toString());
                                favDetails_again.put("direction", favDetails.get("direction").toString());
                                mStarInFav.setTag(favDetails_again);
                            	okDirection = false;
                            }else{
                            	okDirection = true;
                            }
                        }
                        SaveFavirteTask saveFavirteTask_add;
                        if(okDirection){
                        	// The two save tasks differ only in their last constructor argument:
                        	// true when Global.locDistance is at most Global.onAirport, false
                        	// otherwise. For example, a distance of 500 against a limit of 1000
                        	// passes true.
                        	if(Global.locDistance <= Global.onAirport){
                        		saveFavirteTask_add = new SaveFavirteTask(
                                        context,
                                        favDetails.get("objectId").toString(),
                                        FavoriteType.FLIGHT.getName(),
                                        "save",
                                        new OnTaskCompleted() {
                                    
                                    public void onTaskCompleted(boolean finished_task) {
                                    	logger.showLog("save result: "+finished_task);
                                    	// The callback sets the selected icon again, then notifies
                                    	// and refreshes without checking finished_task.
                                    	mStarInFav.setImageResource(R.drawable.ic_star_selected);
                                    	notifyDataSetChanged();
                                    	parentFragment.refreshFlights(true);

                                    }
                                },true);
                        	}else{
                        		saveFavirteTask_add = new SaveFavirteTask(
                                        context,
                                        favDetails.get("objectId").toString(),
                                        FavoriteType.FLIGHT.getName(),
                                        "save",
                                        new OnTaskCompleted() {
                                    
                                    public void onTaskCompleted(boolean finished_task) {
                                    	logger.showLog("save result: "+finished_task);
                                    	mStarInFav.setImageResource(R.drawable.ic_star_selected);
                                    	notifyDataSetChanged();
                                    	parentFragment.refreshFlights(true);

                                    }
                                }, false);
                        	}
                            
                            // As with delete, the refresh runs once the save has finished.
                            saveFavirteTask_add.executeOnExecutor(ThreadPoolManager.getExecutor());
                        }else{
                        	// Over the limit nothing is saved. A dialog offers a positive button
                        	// that dismisses it and a negative one that pushes FragmentFavorites
                        	// onto the "tab_flights" stack.
                        	AlertDialog alert = new AlertDialog.Builder(context).create();
    	                	alert.setTitle(context.getString(R.string.too_many_fav_alert_title));
    	                	alert.setMessage(context.getString(R.string.too_many_fav_alert_message));
    						alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.too_many_fav_alert_ok), new DialogInterface.OnClickListener() {
    						    @Override
    						    public void onClick(DialogInterface dialog, int which) {
    						    	alert.dismiss();
    						    }
    						});
    						alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.too_many_fav_to_fav) , new DialogInterface.OnClickListener() {
    						    @Override
    						    public void onClick(DialogInterface dialog, int which) {
    						    	// The cast below needs the adapter's context to be a
    						    	// MainActivity.
    						    	FragmentFavorites newFragment = FragmentFavorites.newInstance();
    						    	((MainActivity) context).pushFragments("tab_flights", newFragment, true, true);
    						    }
    						});
    						alert.show();
                        }

                    }
                }});

                String status;
                // Status colouring reads the note field for lang: MEGJEGYZES for "hu", otherwise
                // MEGJEGYZES_ENG.
                if (lang.equals("hu")) {
                    status = obj.getString(Flights.MEGJEGYZES.getName());
                } else {
                    status = obj.getString(Flights.MEGJEGYZES_ENG.getName());
                }
                
                // Each branch sets both colours, so a recycled row does not keep a previous
                // flight's red or brown.
                if (status.equals("T\u00f6r\u00f6lve") || status.equals("Cancelled")) {
                    mStatus.setTextColor(context.getResources().getColor(R.color.red));
                    mTimeTrue.setTextColor(context.getResources().getColor(R.color.red));
                } else if (status.equals("K\u00e9sik") || status.equals("Delayed")) {
                    mStatus.setTextColor(context.getResources().getColor(R.color.brown));
                    mTimeTrue.setTextColor(context.getResources().getColor(R.color.brown));
                } else {
                    mStatus.setTextColor(context.getResources().getColor(R.color.green));
                    mTimeTrue.setTextColor(context.getResources().getColor(R.color.green));
                }
            
            mTarget.setText(obj.get(Flights.HONNAN.getName()).toString());
            // The number text is JARAT joined directly to JARATSZAM, with no separator between
            // them.
            mNumber.setText(obj.getString(Flights.JARAT.getName()) + obj.get(Flights.JARATSZAM.getName()).toString());
            mTerminal.setText("Terminal " + obj.get(Flights.TERMINAL.getName()).toString());
            mTime.setText(obj.get(Flights.TERVEZETT_IDO.getName()).toString());
            mTimeTrue.setText(obj.get(Flights.VARHATO_IDO.getName()).toString());
            // The status text always uses the English note, looked up as a string resource by that
            // name and uppercased.
            mStatus.setText(Utils.getStringResourceByName(context, obj.getString(Flights.MEGJEGYZES_ENG.getName())).toUpperCase());
            //handleing if cant get data from origin param
            if(obj.get(Flights.HONNAN.getName()).toString().equals("")){
                // A filler row hides the star and the item layout and shows mNoData in their
                // place.
                mStar.setVisibility(View.GONE);
                // Rows 0 and 2 show a dash and row 1 the no-flights sentence for lang; any other
                // row keeps the text mNoData already had.
                if(row == 0 || row == 2){
                    mNoData.setText("-");
                }else if(row == 1){
                    if (lang.equals("hu")) {
                        mNoData.setText("Nincs megjelen\u00edtend\u0151 j\u00e1rat.");
                    } else {
                        mNoData.setText("No flight(s) to show.");
                    }
                }
                mNoData.setVisibility(View.VISIBLE);
                mItemsLayout.setVisibility(View.GONE);
            }else{
                // A real row undoes all three visibility changes, which a recycled filler view
                // would otherwise keep.
                mStar.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);
                mItemsLayout.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
        	try {
                // The object is fetched again only to log it; if that fetch fails too, its trace
                // is printed as well. Either way the partly bound view is returned.
                obj = (JSONObject) flightsList.get(section).get(row);
				logger.showLog("brokenItem "+obj.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
            e.printStackTrace();			
        }
        
        return view;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        // Each section index is its own header view type, so headers are recycled only within the
        // same section; the type stays below the count while flightsList is at least as long as
        // sectionNames.
        return section;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return flightsList.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view;
        
        // Same reuse rule as for rows: inflate without a parent when nothing is recycled.
        if(convertView == null)
            view = layoutInflater.inflate(R.layout.list_item_flights_section_header, null);
        else
            view = convertView;
        
        TextView dateText = (TextView) view.findViewById(R.id.dateText);
        
        if (dateText != null) {
            // The size check leaves the header text unset for a section that has no name.
            if (sectionNames.size() > section) {
                String dateString = sectionNames.get(section);       
                // For lang "zh" a fixed character is inserted before each comma of the section
                // name.
                if(context.getResources().getString(R.string.lang).equalsIgnoreCase("zh")){
                    dateString = dateString.replace(",", "\u65e5,");
                }
                dateText.setText(dateString);
                dateText.invalidate();

                // Each bound header also makes the parent fragment's section list show its header.
                parentFragment.mFlightListWithSection.showHeader();
            }
        }
        return view;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
        super.onRowItemClick(parent, view, section, row, id);
        String flightObjId;
        String flightHonnan;
        // The star is looked up in the tapped row; if it reports focus, only a toast is shown.
        mStar = (ImageView) view.findViewById(R.id.star);
        if(mStar.isFocused()){
            ToastUtils.showLongToastMessage(context, "star klikk");
        }
        else{
            try {
                // Otherwise the flight's OBJECTID opens the parent fragment's options, then its
                // HONNAN value is sent as an analytics event. A missing OBJECTID stops both steps;
                // a missing HONNAN stops only the event.
                flightObjId = flightsList.get(section).getJSONObject(row).getString(Flights.OBJECTID.getName());
                parentFragment.showOptions(context, flightObjId,true);
                flightHonnan = flightsList.get(section).getJSONObject(row).getString(Flights.HONNAN.getName());
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_FLIGHTS, AnalyticsHelper.NAME_FLIGHT, flightHonnan);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
