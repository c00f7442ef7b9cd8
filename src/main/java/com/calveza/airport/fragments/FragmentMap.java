/*
 * Shows a zoomable terminal floor map whose bitmap changeMap rebuilds from a base floor image,
 * optional category overlays and per-place icons read from the cache directory. Tapping a category
 * button sets its static flag. Restaurants, shops and services then open a dialog listing that
 * category's places on the current floor from the database, while terminal services simply
 * toggles. Choosing a place or "all" fills the static serviceList that changeMap draws and may
 * recentre on. The floor button cycles arrival (20), departure (21) and mezzanine (22), clearing
 * every flag and icon. showPopUp opens a place popup whose show-full action records floor and
 * flags in Global so onActivityCreated can restore them.
 */
package com.calveza.airport.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.customviews.TouchImageView;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.task.SplshGetAllService;
import com.calveza.airport.utils.AnalyticsHelper;
import com.calveza.airport.utils.Blank;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMap extends BaseFragment implements View.OnClickListener {

	/**
	 * Static so the static showPopUp can anchor its window here; it is set in onCreateView, so a
	 * popup needs the view to have been created.
	 */
	private static View mainView;
	private TouchImageView image;
	private ImageView mSelectlayer;
	private RelativeLayout mMapRestaurants, mMapShopping,
			mMapServices, mMapTerminalServices;
	/**
	 * Entries drawn as icons by changeMap, each a map with keys such as id, objectid, x, y, floor,
	 * name, type and imagename; static, so it outlives a single fragment instance.
	 */
	public static ArrayList<HashMap<String, Object>> serviceList = new ArrayList<HashMap<String, Object>>();
	/**
	 * One entry per database row of the last selector dialog, in dialog order, so SelectItemClick
	 * can map a tapped position back to its row.
	 */
	public static ArrayList<HashMap<String, Object>> inServiceList = new ArrayList<HashMap<String, Object>>();

	/**
	 * selectedLayar holds the floor name ("arrival", "departure" or "mezzanine") compared with
	 * each place's "floor" field; every branch that changes mActualLayer also updates it.
	 */
	private String selectedLayar, actualFloor;
	/**
	 * Floor code 20, 21 or 22; changeMap chooses base and overlay drawables from it and it is
	 * passed to the database query.
	 */
	private static int mActualLayer;
	private int actualLevel;
	ArrayList<String> serviceNameList = new ArrayList<String>();
	private AlertDialog list_dialog;
	private static PopupWindow optionspu;
	private static MainActivity mAinctivity;
	private static AlertDialog callingDialog;
	private SpecLogger logger = new SpecLogger("fragmentMap", getClass()
			.getSimpleName());
	/**
	 * Size of the base bitmap decoded in onActivityCreated; changeMap sizes its composite bitmap
	 * from these, so it must not run before onActivityCreated.
	 */
	private int width, height;
	private boolean needZoom = true;
	/**
	 * When true, the next changeMap that finds serviceList non-empty recentres the image on the
	 * first entry and then clears this flag.
	 */
	private boolean zoomBack = false;
	/**
	 * Static so the selection survives the fragment being recreated on return from the details
	 * screen; the flags decide both which overlays are drawn and which icon types are shown.
	 */
	private static boolean is_restaurant_selected, is_shopping_selected,
			is_service_selected, is_terminal_service_selected;

	public static FragmentMap newInstance() {
		return new FragmentMap();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.showLog("created");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_map, null);
		super.setCommonlayout(mainView);
		FragmentMap.mainView = mainView;

		// Kept statically so the show-full handler in showPopUp can push fragments without an
		// instance.
		mAinctivity = mActivity;
		mMapRestaurants = (RelativeLayout) mainView
				.findViewById(R.id.restaurant_layout);
		mMapShopping = (RelativeLayout) mainView
				.findViewById(R.id.shopping_layout);
		mMapServices = (RelativeLayout) mainView
				.findViewById(R.id.services_layout);
		mMapTerminalServices = (RelativeLayout) mainView
				.findViewById(R.id.terminalservices_layout);
		mMapRestaurants.setOnClickListener(this);
		mMapShopping.setOnClickListener(this);
		mMapServices.setOnClickListener(this);
		mMapTerminalServices.setOnClickListener(this);
		mSelectlayer = (ImageView) mainView.findViewById(R.id.selectlayer);
		mSelectlayer.setOnClickListener(this);
		image = (TouchImageView) mainView.findViewById(R.id.image);
		return mainView;
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logger.showLog("onActivityCreated");

		Bitmap bMap = null;



		// Global.showFromServices is set by showPopUp before opening the details screen; on return
		// the map resumes the recorded floor and flags and keeps serviceList so its icons
		// reappear.
		if (Global.showFromServices) {

			// Terminal services is not passed through Global; its static field simply keeps its
			// value.
			is_restaurant_selected = Global.is_restaurant_selected;
			is_shopping_selected = Global.is_shopping_selected;
			is_service_selected = Global.is_services_selected;

			// The Global copies are reset once consumed.
			Global.is_restaurant_selected = false;

			Global.is_services_selected = false;

			Global.is_shopping_selected = false;

			if (Global.floor == 21) {
				bMap = BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.t2_1_base_gates);
				mActualLayer = 21;
				selectedLayar = "departure";
				mSelectlayer
						.setImageResource(R.drawable.ic_floor_departure);
			} else if (Global.floor == 22) {
				bMap = BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.t2_2_base_gates);
				mActualLayer = 22;
				selectedLayar = "mezzanine";
				mSelectlayer
						.setImageResource(R.drawable.ic_floor_mezzanine);
			} else if (Global.floor == 20) {
				bMap = BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.t2_0_base_gates);
				mActualLayer = 20;
				selectedLayar = "arrival";
				mSelectlayer
						.setImageResource(R.drawable.ic_floor_arrival);
			}
		} else {
			// A fresh open starts on departure with no icons, but the static category flags are
			// not reset here, so their overlays and button colours carry over.
			serviceList.clear();
			bMap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.t2_1_base_gates);
			mActualLayer = 21;
			selectedLayar = "departure";
			mSelectlayer
					.setImageResource(R.drawable.ic_floor_departure);
		}

		// These dimensions size every composite bitmap changeMap builds.
		width = bMap.getWidth();
		height = bMap.getHeight();

		image.setImageBitmap(bMap, true);
		image.setMinZoom(1f);
		image.setMaxZoom(5f);

		// Button backgrounds mirror the static flags: a coloured drawable when selected, map_gray
		// otherwise.
		if (is_restaurant_selected) {
			mMapRestaurants.setBackgroundResource(R.drawable.shopping_bg_green);
		} else {
			mMapRestaurants.setBackgroundResource(R.drawable.map_gray);
		}

		if (is_shopping_selected) {
			mMapShopping.setBackgroundResource(R.drawable.shopping_bg_pink);
		} else {
			mMapShopping.setBackgroundResource(R.drawable.map_gray);
		}

		if (is_service_selected) {
			mMapServices.setBackgroundResource(R.drawable.shopping_bg_yellow);
		} else {
			mMapServices.setBackgroundResource(R.drawable.map_gray);
		}

		if (is_terminal_service_selected) {
			mMapTerminalServices
					.setBackgroundResource(R.drawable.shopping_bg_blue);
		} else {
			mMapTerminalServices.setBackgroundResource(R.drawable.map_gray);
		}

		// Runs after the immediate changeMap below, whose finally block has already cleared
		// Global.showFromServices; with zoomBack set it repaints and recentres on the first entry
		// of serviceList.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (serviceList.size() > 0) {
					Log.e("setUserVisibleHint map", "servicelist "
							+ serviceList.size());
					zoomBack = true;
					changeMap(null);

				}
			}
		}, 50);

		
		// On return from details this is the only redraw that still sees Global.showFromServices
		// set.
		changeMap(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		actionBar.setTitle(R.string.menu_map);
		actionBar.setHomeAction(new Blank());

		// Starts the SplshGetAllService task with the database singleton on every resume; the map
		// does not wait for it.
		new SplshGetAllService(
				DBBudSQLLiteDatabase.getInstance(getActivity()), getActivity())
				.execute();
		Log.e("fragmentmap", "fragment map onresume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restaurant_layout:
			// The flag is set before the dialog call, so the changeMap inside that call draws the
			// restaurant layer even when the query finds nothing.
			is_restaurant_selected = true;
			showSelectorAlertDialog(mActualLayer, "restaurant");
			mMapRestaurants.setBackgroundResource(R.drawable.shopping_bg_green);
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_MAP, AnalyticsHelper.NAME_RESTAURANT,
					"");
			break;
		case R.id.selectlayer:
			// Changing floor deselects every category and empties serviceList, whose entries
			// belong to the previous floor.
			is_restaurant_selected = false;
			mMapRestaurants.setBackgroundResource(R.drawable.map_gray);
			is_shopping_selected = false;
			mMapShopping.setBackgroundResource(R.drawable.map_gray);
			is_service_selected = false;
			mMapServices.setBackgroundResource(R.drawable.map_gray);
			is_terminal_service_selected = false;
			mMapTerminalServices.setBackgroundResource(R.drawable.map_gray);
			// Cycle: 20 arrival → 21 departure → 22 mezzanine → 20. Any other value clears the
			// flags without a redraw.
			if (mActualLayer == 20) {
				serviceList.clear();
				mSelectlayer
						.setImageResource(R.drawable.ic_floor_departure);
				selectedLayar = "departure";
				mActualLayer = 21;
				changeMap(null);
			} else if (mActualLayer == 21) {
				serviceList.clear();
				mSelectlayer
						.setImageResource(R.drawable.ic_floor_mezzanine);
				mActualLayer = 22;
				selectedLayar = "mezzanine";
				changeMap(null);
			} else if (mActualLayer == 22) {
				serviceList.clear();
				mSelectlayer
				.setImageResource(R.drawable.ic_floor_arrival);
				mActualLayer = 20;
				selectedLayar = "arrival";
				changeMap(null);
			}

			break;
		case R.id.services_layout:
			// Set before the dialog for the same reason as the restaurant case.
			is_service_selected = true;
			mMapServices.setBackgroundResource(R.drawable.shopping_bg_yellow);

			needZoom = false;
			showSelectorAlertDialog(mActualLayer, "services");
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_MAP, AnalyticsHelper.NAME_SERVICES,
					"");
			break;

		case R.id.shopping_layout:
			is_shopping_selected = true;
			mMapShopping.setBackgroundResource(R.drawable.shopping_bg_pink);

			showSelectorAlertDialog(mActualLayer, "shop");
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_MAP, AnalyticsHelper.NAME_SHOPS, "");
			break;
		// Terminal services has no selector dialog and no icons; the button toggles its overlay
		// and redraws at once.
		case R.id.terminalservices_layout:
			if (is_terminal_service_selected) {
				is_terminal_service_selected = false;
				mMapTerminalServices
						.setBackgroundResource(R.drawable.map_gray);
			} else {
				is_terminal_service_selected = true;
				mMapTerminalServices
						.setBackgroundResource(R.drawable.shopping_bg_blue);
			}
			needZoom = false;
			changeMap(null);
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_MAP,
					AnalyticsHelper.NAME_TERMINAL_SERVICES, "");
			break;
		default:
			break;
		}
		
	}

	/**
	 * Handles a tap on a place in the selector dialog by replacing serviceList with that place's
	 * icons and redrawing.
	 */
	private class SelectItemClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// which indexes inServiceList because the dialog's names array and that list are
			// filled row by row from the same cursor.
			HashMap<String, Object> item = inServiceList.get(which);
			String valueContent = item.get("places").toString();
			// Clearing first means the chosen place replaces every earlier icon, including those
			// of other categories.
			serviceList.clear();
			try {
				// The places column holds a bare JSON array; wrapping it in an object lets
				// JSONObject parse it.
				valueContent = "{\"places\":" + valueContent + "}";
				JSONObject jsonObject = new JSONObject(valueContent);
				JSONArray jsonArray = jsonObject.getJSONArray("places");
				int dataCount = jsonArray.length();
				// With one place the row's own x and y are used and zoomBack makes the view
				// recentre on it.
				if (dataCount == 1) {
					serviceList.add(item);
					zoomBack = true;
					changeMap(null);
				} else {
					// Zero or several places: one entry per place on the current floor. Example:
					// objectid "A" with three places, the first and third on "departure", gives
					// entries with imagename "A-0" and "A-2".
					for (int index = 0; index < dataCount; index++) {
						JSONObject groupObj1 = jsonArray.getJSONObject(index);
						if (groupObj1.getString("floor").equals(selectedLayar)) {

							HashMap<String, Object> temp = new HashMap<String, Object>();
							temp.put("id", item.get("id").toString());
							temp.put("objectid", item.get("objectid")
									.toString());
							temp.put("x", groupObj1.getString("x"));
							temp.put("y", groupObj1.getString("y"));
							temp.put("floor", groupObj1.getString("floor"));
							temp.put("name", item.get("name").toString());
							temp.put("description", item.get("description")
									.toString());
							temp.put("images", item.get("images").toString());
							temp.put("type", item.get("type").toString());
							temp.put("phone", groupObj1.getString("phone"));
							temp.put("open", item.get("open").toString());
							temp.put("floor_name",
									groupObj1.get("floor_name"));
							temp.put("imagename",
									item.get("objectid").toString() + "-"
											+ index);
							temp.put("places", item.get("places").toString());
							serviceList.add(temp);
						}
					}
					// zoomBack is not set here, so the view does not recentre.
					changeMap(null);
				}
				logger.showLog(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queries a category's places on the given floor, fills inServiceList and appends to
	 * serviceList, then shows a picker; an empty result shows a toast and redraws so the category
	 * overlay still appears.
	 */
	private void showSelectorAlertDialog(int layer, final String serviceName) {
		String title = "";
		actualFloor = "";
		actualLevel = layer;
		// Only inServiceList is cleared: serviceList keeps entries of earlier categories, and
		// changeMap hides those whose flag is off.
		inServiceList.clear();
		// A name other than the three handled leaves the title empty.
		if (serviceName.equals("shop")) {
			title = getActivity().getString(R.string.alert_title_select_shop);
		}
		if (serviceName.equals("restaurant")) {
			title = getActivity().getString(
					R.string.alert_title_select_restaurant);
		}
		if (serviceName.equals("services")) {
			title = getActivity().getString(
					R.string.alert_title_select_service);
		}
		serviceNameList.clear();
		// Results are filtered by floor code, category and the lang string resource.
		Cursor c = DBBudSQLLiteDatabase.getInstance(getActivity())
				.getServices(
						layer,
						serviceName,
						getResources().getString(R.string.lang));
		c.moveToFirst();
		if (c.getCount() > 0) {
			String[] names = new String[c.getCount()];
			int index = 0;
			while (!c.isAfterLast()) {
				// Columns are read by position, and the same positions are used again for
				// multi-place entries below; a change to the query's column order must be mirrored
				// in both.
				names[index] = c.getString(8).trim();
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("id", c.getString(0));
				temp.put("objectid", c.getString(1));
				temp.put("x", c.getString(5));
				temp.put("y", c.getString(6));
				temp.put("floor", c.getString(7));
				temp.put("name", c.getString(8));
				temp.put("description", c.getString(9));
				temp.put("images", c.getString(10));
				temp.put("type", c.getString(4));
				temp.put("phone", c.getString(11));
				temp.put("open", c.getString(13));
				temp.put("floor_name", c.getString(18));
				temp.put("imagename", c.getString(19));
				temp.put("places", c.getString(17));
				String valueContent = c.getString(17);
				try {

					valueContent = "{\"places\":" + valueContent + "}";

					JSONObject jsonObject = new JSONObject(valueContent);
					JSONArray jsonArray = jsonObject.getJSONArray("places");
					int dataCount = jsonArray.length();
					// A row with several places is split per place on the current floor, as in
					// SelectItemClick; a row with zero or one place is added with its row
					// coordinates.
					if (dataCount > 1) {
							// one map entry per place located on the selected floor
							for (int index1 = 0; index1 < dataCount; index1++) {
								JSONObject groupObj1 = jsonArray
										.getJSONObject(index1);
								if (groupObj1.getString("floor").equals(
										selectedLayar)) {

									HashMap<String, Object> temp1 = new HashMap<String, Object>();
									temp1.put("id", c.getString(0));
									temp1.put("objectid", c.getString(1));
									temp1.put("x", groupObj1.getString("x"));
									temp1.put("y", groupObj1.getString("y"));
									temp1.put("floor",
											groupObj1.getString("floor"));
									temp1.put("name", c.getString(8));
									temp1.put("description", c.getString(9));
									temp1.put("images", c.getString(10));
									temp1.put("type", c.getString(4));
									temp1.put("phone",
											groupObj1.getString("phone"));
									temp1.put("open", c.getString(13));
									temp1.put("floor_name",
											groupObj1.get("floor_name"));
									temp1.put("imagename",
											c.getString(1) + "-" + index1);
									temp1.put("places", c.getString(17));
									serviceList.add(temp1);
								}
							}

					} else {
							serviceList.add(temp);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Added for every row so dialog positions and list indexes stay aligned.
				inServiceList.add(temp);
				index++;
				c.moveToNext();
			}

			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setItems(names, new SelectItemClick());
			// zoomBack is set before this redraw, so the view recentres on the first entry.
			builder.setNegativeButton(R.string.alert_button_all,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							zoomBack = true;
							changeMap(serviceList);
						}
					});
			// Deselects the category and redraws; its entries stay in serviceList but changeMap
			// skips them while the flag is off.
			builder.setNeutralButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (serviceName
									.equalsIgnoreCase("restaurant")) {
								is_restaurant_selected = false;

								mMapRestaurants
										.setBackgroundResource(R.drawable.map_gray);
								needZoom = false;
								changeMap(null);

							} else if (serviceName
									.equalsIgnoreCase("shop")) {
								is_shopping_selected = false;
								mMapShopping
										.setBackgroundResource(R.drawable.map_gray);
								needZoom = false;
								changeMap(null);

							} else if (serviceName
									.equalsIgnoreCase("services")) {
								is_service_selected = false;
								mMapServices
										.setBackgroundResource(R.drawable.map_gray);
								needZoom = false;
								changeMap(null);

							}
						}
					});
			// Closing leaves the category flag set and its button coloured without a redraw; the
			// overlay appears at the next changeMap.
			builder.setPositiveButton(R.string.all_close,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			list_dialog = builder.create();
			list_dialog.show();
		} else {
			ToastUtils.showShortToastMessage(getActivity(),
					R.string.toast_no_service_item_in_select);
			changeMap(null);
		}
		// Closed after both branches.
		c.close();
	}

	// Composes the floor base map, the selected category layers and the service icons into one bitmap.
	private void changeMap(ArrayList<HashMap<String, Object>> newList) {
		// This outer try only supplies the finally block, so recentring and the one-shot Global
		// reset run even if drawing throws.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Canvas fullMapDrawCanvas;
			Bitmap mutableBitmap = null;
			try {
				// Asks for a collection before allocating a full-size bitmap.
				System.gc();

				// RGB_565 takes 2 bytes per pixel: a 2000×1500 map needs about 6 MB instead of 12
				// MB with ARGB_8888.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = 1;
				options.inPurgeable = true;
				mutableBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				fullMapDrawCanvas = new Canvas(mutableBitmap);

				Bitmap bMap2;
				// Each floor draws its base, then restaurants, shops, commercial and
				// terminal-services overlays in that order, later layers over earlier ones; each
				// decoded bitmap is recycled right after drawing so only one layer is held at a
				// time.
				if (mActualLayer == 20) {
					bMap2 = BitmapFactory.decodeResource(getActivity()
							.getResources(), R.drawable.t2_0_base_gates,
							options);
					fullMapDrawCanvas.drawBitmap(bMap2, 0, 0, null);
					bMap2.recycle();

					if (is_restaurant_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(), R.drawable.t2_0_restaurants,
								options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_shopping_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_0_shops,
								options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_service_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_0_commercial, options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_terminal_service_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_0_terminal_services, options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
				}
				if (mActualLayer == 21) {
					bMap2 = BitmapFactory.decodeResource(getActivity()
							.getResources(), R.drawable.t2_1_base_gates,
							options);
					fullMapDrawCanvas.drawBitmap(bMap2, 0, 0, null);
					bMap2.recycle();

					if (is_restaurant_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(), R.drawable.t2_1_restaurants,
								options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_shopping_selected) {

						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_1_shops,
								options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_service_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_1_commercial, options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_terminal_service_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_1_terminal_services, options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
				}
				if (mActualLayer == 22) {
					bMap2 = BitmapFactory.decodeResource(getActivity()
							.getResources(), R.drawable.t2_2_base_gates,
							options);
					fullMapDrawCanvas.drawBitmap(bMap2, 0, 0, null);
					bMap2.recycle();
					if (is_restaurant_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(), R.drawable.t2_2_restaurants,
								options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_shopping_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_2_shops,
								options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_service_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_2_commercial, options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
					if (is_terminal_service_selected) {
						bMap2 = BitmapFactory.decodeResource(getActivity()
								.getResources(),
								R.drawable.t2_2_terminal_services, options);
						fullMapDrawCanvas.drawBitmap(bMap2, 0, 0,
								null);
						bMap2.recycle();
					}
				}

				if (serviceList.size() > 0) {
					for (int index = 0; index < serviceList.size(); index++) {

						// Entries with an empty x have no position and are skipped.
						if (serviceList.get(index).get("x").toString()
								.equals("")) {
							continue;
						}

						try {
							// The icon is read from the cache directory as imagename plus ".png";
							// a missing file throws FileNotFoundException, caught below, so only
							// that icon is skipped.
							File f1 = new File(getActivity().getCacheDir(),
									serviceList.get(index).get("imagename")
											.toString() + ".png");
							FileInputStream icon = new FileInputStream(f1);
							Bitmap bMap3 = BitmapFactory.decodeStream(
									icon, null, options);
							icon.close();
							// Stored coordinates are halved before drawing: x "640" and y "300"
							// draw at (320, 150).
							float x = (Float.valueOf(serviceList.get(index)
									.get("x").toString()) / 2.0f);
							float y = (Float.valueOf(serviceList.get(index)
									.get("y").toString()) / 2.0f);

							String type = serviceList.get(index).get("type")
									.toString();

							// An icon is drawn only when its type's flag is on; types other than
							// shop, restaurant and services are never drawn, and undrawn icons are
							// not recycled here.
							if (type.equals("shop")) {
								if (is_shopping_selected) {
									fullMapDrawCanvas
											.drawBitmap(bMap3, x, y, null);
									bMap3.recycle();
								}
							}
							if (type.equals("restaurant")) {
								if (is_restaurant_selected) {
									fullMapDrawCanvas
											.drawBitmap(bMap3, x, y, null);
									bMap3.recycle();
								}

							}
							if (type.equals("services")) {
								if (is_service_selected) {
									fullMapDrawCanvas
											.drawBitmap(bMap3, x, y, null);
									bMap3.recycle();
								}

							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}
				// The second argument is false only for the first redraw after returning from
				// details, while Global.showFromServices is still set.
				image.setImageBitmap(mutableBitmap,
						!Global.showFromServices);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		} finally {
		    logger.showLog("zoomback " + zoomBack);
            if (zoomBack) {

                // With an empty serviceList zoomBack stays true and carries over to the next
                // redraw.
                if (serviceList.size() > 0) {
                    Log.e("fragment map", "fragment map zoom 1 "
                            + serviceList.get(0).get("x"));
                    zoomBack = false;

                    if (!serviceList.get(0).get("x").toString()
                            .equals("")) {
                        Log.e("fragment map", "fragment map zoom 2");
                        // Recentring uses the raw stored coordinates, not the halved ones used for
                        // drawing.
                        image.zoomBack(Float.valueOf(serviceList.get(0)
                                .get("x").toString()),
                                Float.valueOf(serviceList.get(0).get("y")
                                        .toString()));
                    }
                }
            }

            // One-shot: only the redraws up to this point after returning from details see the
            // flag.
            if (Global.showFromServices) {
                Global.showFromServices = false;

            }
        }

	}

	/**
	 * Opens a full-screen details popup for one place, with optional call and opening-hours rows,
	 * a logo and a show-full action.
	 */
	public static void showPopUp(final HashMap<String, Object> item,
			final int current, final Context context) {
		// Keeps at most one popup on screen.
		if (optionspu != null) {
			if (optionspu.isShowing()) {
				return;
			}

		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.fragments_map_popup, null);

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(item.get("name").toString());

		TextView call = (TextView) layout.findViewById(R.id.call);
		final String pnumber;
		String pnumbers = item.get("phone").toString();

		// Only the first number is offered: "111;222" becomes "111".
		if (pnumbers.contains(";")) {

			pnumber = pnumbers.split(";")[0];
		} else {
			pnumber = pnumbers;
		}

		call.setText(pnumber);

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callingDialog = new AlertDialog.Builder(context).create();
				callingDialog.setTitle(context.getString(R.string.Call_number));
				callingDialog.setMessage(context
						.getString(R.string.really_want_to_call) + pnumber);
				callingDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								callingDialog.dismiss();
								Intent intent = new Intent();
								// ACTION_DIAL opens the dialer with the number filled in; the user
								// still places the call.
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + pnumber));
								context.startActivity(intent);
							}
						});
				callingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						context.getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								callingDialog.dismiss();
							}
						});
				callingDialog.show();
			}
		});
		// With no number the call row is hidden, so the dialog cannot be reached.
		if (pnumber.equals("")) {
			call.setVisibility(View.GONE);
		}

		TextView open = (TextView) layout.findViewById(R.id.open);
		open.setText(item.get("open").toString());
		if (item.get("open").toString().equals("")) {
			open.setVisibility(View.GONE);
		}

		TextView show = (TextView) layout.findViewById(R.id.showfull);
		show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionspu.dismiss();
				// Records floor and flags so onActivityCreated can restore the map when the pushed
				// fragment is popped.
				Global.floor = mActualLayer;
				Global.showFromServices = true;
				Global.is_shopping_selected = is_shopping_selected;
				Global.is_restaurant_selected = is_restaurant_selected;
				Global.is_services_selected = is_service_selected;

				FragmentShoppingContent fragment = FragmentShoppingContent
						.newInstance();
				Bundle arguments = new Bundle();
				arguments.putString("objectid", item.get("objectid").toString());
				fragment.setArguments(arguments);
				// Pushed onto the "tab_map" stack through the statically kept activity.
				mAinctivity.pushFragments("tab_map", fragment, true, true);
			}
		});

		ImageView close = (ImageView) layout.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				optionspu.dismiss();
			}
		});

		ImageView logo = (ImageView) layout.findViewById(R.id.logo);
		try {
			// The images column is a JSON object with a "logo" URL; on a parse failure Glide is
			// not called and the logo keeps its layout content.
			JSONObject groupObj = new JSONObject(item.get("images").toString());
			String logoLink = groupObj.getString("logo");

			Glide.with(context)
					.load(logoLink)
					.placeholder(
							R.drawable.placeholder_144_82)
					.into(logo);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Full-screen and focusable, anchored on the static mainView.
		optionspu = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		optionspu.setAnimationStyle(R.style.PopUpAnimation);
		optionspu.setFocusable(true);
		optionspu.showAtLocation(mainView, Gravity.CENTER, 50, 50);

	}
}
