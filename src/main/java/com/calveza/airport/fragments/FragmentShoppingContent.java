/*
 * Shows one service's detail page: header image and logo, description, its first promotional
 * banner, an optional coupon, a rating control, and clickable lists of phone numbers and
 * locations. onCreateView reads everything from DBBudSQLLiteDatabase using the objectid argument,
 * first from the first row returned by getItem and then from all its rows to collect distinct
 * phones and locations. The phone, web, opening-hours and location rows appear only when they have
 * content, and the header block is hidden when none do. Clicks open a viewer app, a dial
 * confirmation, the map tab focused on one item, or the coupon pager, or send a rating on a
 * background executor.
 */
package com.calveza.airport.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.customviews.ColoredRatingBar;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Coupon;
import com.calveza.airport.task.RatingTask;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.ToastUtils;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShoppingContent extends BaseFragment implements
		View.OnClickListener {
	private View mainView;
	/**
	 * Read from column 4 of the first row; compared with "services", "restaurant" and "shop" when
	 * a location is clicked.
	 */
	private String mServiceType = "";
	private TextView mPhoneText, mWebText, mLocationText, mOpenText,
			mDescription;
	private ImageView mLogo, mHeaderImage, mCoupon, mBanner;
	private RelativeLayout mPhoneLayout, mWebLayout, mLocationLayout,
			mOpenLayout;
	private LinearLayout mContentHeader, mPhonenumbers, mLocations;
	private Cursor cursor;
	private String serviceId, locationText, phoneText, floor, floorName;
	/**
	 * Starts true; any info row that becomes visible sets it to false, so the header is hidden
	 * only when all four are empty.
	 */
	private boolean mHideContentHeader = true;
	private SpecLogger logger;
	private DBBudSQLLiteDatabase db_bud;
	private List<String> phoneList = new ArrayList<String>();
	private ColoredRatingBar mRatingBar;
	private Button mRatingSend;
	private AlertDialog callingDialog;

	/**
	 * Read once in onCreateView; the web click may prepend a scheme and keeps the result here.
	 */
	private String webText;
	/**
	 * Reused for every coupon click: cleared, refilled, then handed to Global.actualCoupons as the
	 * same list object.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	public static FragmentShoppingContent newInstance() {
		return new FragmentShoppingContent();
	}

	public FragmentShoppingContent() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = new SpecLogger("fragmentshoppingcontent",
				getClass().getSimpleName());
		logger.showLog("created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.fragment_shopping_content, null);
		super.setCommonlayout(mainView);

		mHeaderImage = (ImageView) mainView.findViewById(R.id.headerImage);
		mContentHeader = (LinearLayout) mainView
				.findViewById(R.id.contentHeader);

		mPhoneLayout = (RelativeLayout) mainView
				.findViewById(R.id.phoneLayout);

		mWebLayout = (RelativeLayout) mainView.findViewById(R.id.webLayout);
		mWebLayout.setOnClickListener(this);
		mLocationLayout = (RelativeLayout) mainView
				.findViewById(R.id.locationLayout);
		mOpenLayout = (RelativeLayout) mainView.findViewById(R.id.openLayout);

		mPhoneText = (TextView) mainView.findViewById(R.id.phoneText);
		mWebText = (TextView) mainView.findViewById(R.id.webText);
		mLocationText = (TextView) mainView.findViewById(R.id.locationText);
		mOpenText = (TextView) mainView.findViewById(R.id.openText);
		mDescription = (TextView) mainView.findViewById(R.id.description);

		mBanner = (ImageView) mainView.findViewById(R.id.banner);

		mRatingBar = (ColoredRatingBar) mainView
				.findViewById(R.id.coloredRatingBar1);
		mRatingSend = (Button) mainView.findViewById(R.id.sendRating);
		mRatingSend.setOnClickListener(this);
		mCoupon = (ImageView) mainView.findViewById(R.id.coupon);
		mCoupon.setOnClickListener(this);

		mPhonenumbers = (LinearLayout) mainView
				.findViewById(R.id.phonenumbers);
		mLocations = (LinearLayout) mainView.findViewById(R.id.locations);

		mLogo = (ImageView) mainView.findViewById(R.id.logo);
		Bundle b = getArguments();
		db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());

		// The fragment must be created with arguments holding "objectid"; it is read without a
		// null check.
		serviceId = b.getString("objectid");
		cursor = db_bud.getItem(b.getString("objectid"));
		// Columns are read straight after moveToFirst, so getItem is expected to return at least
		// one row here.
		cursor.moveToFirst();

		logger.showLog("fragmentshoppingcontent " + serviceId);

		mServiceType = cursor.getString(4);
		actionBar.setTitle(cursor.getString(8));
		try {
			// Column 10 holds a JSON object with "main" and "logo" image sources; if either key is
			// missing, the JSONException skips everything after it in this block.
			JSONObject j = new JSONObject(cursor.getString(10));
			// Header height is half the screen width, e.g. 1080 px wide gives 540 px.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.getWidth(getActivity()) / 2);

			Glide.with(this).load(j.getString("main"))
					.placeholder(R.drawable.placeholder_640_360)
					.into(mHeaderImage);
			mHeaderImage.setScaleType(ImageView.ScaleType.FIT_XY);

			mHeaderImage.setLayoutParams(params);
			mHeaderImage.invalidate();

			// The logo request is resized to 200 by 200.
			Glide.with(this)
					.applyDefaultRequestOptions(
							new RequestOptions().override(200, 200))
					.load(j.getString("logo")).into(mLogo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		webText = cursor.getString(12);
		String openText = cursor.getString(13);
		mDescription.setText(cursor.getString(9));

		try {
			// Column 14 holds a JSON array of banners; only the first entry is shown. If parsing
			// fails the error is ignored and the banner keeps its layout visibility.
			JSONArray bannersArray = new JSONArray(cursor.getString(14));
			logger.showLog("banners " + bannersArray.length());
			if (bannersArray.length() > 0) {
				logger.showLog("banners for service "
						+ bannersArray.toString());
				mBanner.setVisibility(View.VISIBLE);

				JSONObject banner = bannersArray.getJSONObject(0);
				String media_link = banner.getString("image_url");
				final String bannerRedirectUrl = banner
						.getString("redirect_url");
				Glide.with(this).load(media_link)
						.placeholder(R.drawable.placeholder_600_136)
						.transform(new RoundedCorners(20)).into(mBanner);

				mBanner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The string "undefined" marks a banner with no target; a missing handler
						// app is caught instead of thrown.
						if (!bannerRedirectUrl.equals("undefined"))
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(bannerRedirectUrl)));
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}

					}
				});
			} else {
				mBanner.setVisibility(View.GONE);
			}

		} catch (JSONException ee) {
		}

		mRatingBar.setRating(0);
		Coupon coupon = db_bud.getServiceCoupon(serviceId);
		if (coupon != null) {
			Log.e("shoppingcontent", "shoppingcontent coupon not null "
					+ coupon);
			try {
				Glide.with(this).load(coupon.images.getString("list"))
						.placeholder(R.drawable.placeholder_600_136)
						.into(mCoupon);
				// Read back in the coupon click, which splits on "###".
				mCoupon.setTag(coupon.id + "###" + coupon.categoryId);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else {
			Log.e("shoppingcontent", "shoppingcontent coupon null");
			mCoupon.setVisibility(View.GONE);
		}

		// Kept hidden while entries are added and shown again after the loop.
		mLocations.setVisibility(View.GONE);
		// These accumulated strings serve both for duplicate checks in the loop and for the
		// visibility checks after it.
		locationText = "";
		phoneText = "";
		// Requeries so the loop reads every row for this objectid from the first one; each row can
		// add one phone number and one location. The first cursor is closed before.
		cursor.close();
		cursor = db_bud.getItem(b.getString("objectid"));
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			TextView tt;
			// Columns 18, 11, 7 and 0 are copied into finals so the click listeners created in
			// this pass keep this row's values.
			final String location = cursor.getString(18);
			final String phoneNumber = cursor.getString(11);
			final String floorValue = cursor.getString(7);
			final String id = cursor.getString(0);
			if (!phoneNumber.equals("")) {
				// Duplicates are found by substring search in the accumulated text, so after "555
				// 1234 " is added, a later "555" also counts as already shown.
				if (!phoneText.contains(phoneNumber)) {
					tt = (TextView) getActivity().getLayoutInflater().inflate(
							R.layout.innertextview, null);
					tt.setText(phoneNumber + " ");
					tt.setTextColor(getResources().getColor(R.color.orange));
					tt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showCallingDialog(phoneNumber);

						}
					});
					mPhonenumbers.addView(tt);
					phoneText = phoneText + phoneNumber + " ";
				}
			}
			if (!location.equals("")) {

				if (!locationText.contains(location)) {
					tt = (TextView) getActivity().getLayoutInflater().inflate(
							R.layout.innertextview, null);
					tt.setText(location + " ");
					tt.setTextColor(getResources().getColor(R.color.orange));
					tt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Resets the map selection, then maps the floor string to a
							// Global.floor code; any other floor value leaves Global.floor
							// unchanged.
							Global.selectedList.clear();
							if (floorValue.equals("mezzanine")) {
								Global.floor = 22;
							}
							if (floorValue.equals("departure")) {
								Global.floor = 21;
							}
							if (floorValue.equals("arrival")) {
								Global.floor = 20;
							}
							if (mServiceType.equals("services")) {
								Global.is_services_selected = true;
							}
							if (mServiceType.equals("restaurant")) {
								Global.is_restaurant_selected = true;
							}
							if (mServiceType.equals("shop")) {
								Global.is_shopping_selected = true;
							}
							Global.showFromServices = true;
							// Reloads the clicked row by its id and copies its columns into the
							// keys FragmentMap reads. serviceList is replaced by this single entry
							// before switching to the map tab.
							Cursor itemCursor = db_bud.getItemFromId(id);
							itemCursor.moveToFirst();
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("id", itemCursor.getString(0));
							hashMap.put("objectid", itemCursor.getString(1));
							hashMap.put("x", itemCursor.getString(5));
							hashMap.put("y", itemCursor.getString(6));
							hashMap.put("floor", itemCursor.getString(7));
							hashMap.put("name", itemCursor.getString(8));
							hashMap.put("description", itemCursor.getString(9));
							hashMap.put("images", itemCursor.getString(10));
							hashMap.put("type", itemCursor.getString(4));
							hashMap.put("phone", itemCursor.getString(11));
							hashMap.put("open", itemCursor.getString(13));
							hashMap.put("floor_name", itemCursor.getString(18));
							hashMap.put("imagename", itemCursor.getString(19));

							FragmentMap.serviceList.clear();
							FragmentMap.serviceList.add(hashMap);

							itemCursor.close();
							mActivity
									.pushFragments("tab_map",
											FragmentMap.newInstance(), true,
											true);

						}
					});
					mLocations.addView(tt);
					locationText = locationText + location + " ";
				}

			}
			cursor.moveToNext();
		}

		cursor.close();
		mLocations.setVisibility(View.VISIBLE);
		mLocations.invalidate();

		// Each info row is shown only when it has content; showing any of them keeps the header
		// visible.
		if (phoneText.equals("")) {
			mPhoneLayout.setVisibility(View.GONE);
		} else {
			mPhoneLayout.setVisibility(View.VISIBLE);
			mHideContentHeader = false;
		}
		if (webText.equals("")) {
			mWebLayout.setVisibility(View.GONE);
		} else {
			mWebLayout.setVisibility(View.VISIBLE);
			mWebText.setText(webText);
			mHideContentHeader = false;
		}
		if (openText.equals("")) {
			mOpenLayout.setVisibility(View.GONE);
		} else {
			mOpenLayout.setVisibility(View.VISIBLE);
			mOpenText.setText(openText);
			mHideContentHeader = false;
		}
		if (locationText.equals("")) {
			mLocationLayout.setVisibility(View.GONE);
		} else {
			mLocationLayout.setVisibility(View.VISIBLE);
			mHideContentHeader = false;
		}
		if (mHideContentHeader) {
			mContentHeader.setVisibility(View.GONE);
		}
		mLocations.postInvalidate();

		return mainView;

	}

	public void onResume() {
		super.onResume();
		// Home acts as back here, unlike the shopping landing screen.
		actionBar.setHomeAction(new Back(mActivity));
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.webLayout:
			if (!webText.startsWith("http://") && !webText.startsWith("https://"))
				webText = "http://" + webText;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webText)));
			break;
		case R.id.sendRating:
			// The float rating is truncated, so 4.5 stars are sent as 4.
			int rating = (int) mRatingBar.getRating();
			RatingTask ratingTask = new RatingTask(mActivity, serviceId,
					rating, new SplshOnTaskCompleted() {

						@Override
						public void onTaskCompleted(int code) {
							// Code 1 means the rating was saved; any other code shows the error
							// toast. The bar is reset in both cases.
							if (code != 1) {
								ToastUtils
										.showShortToastMessage(getActivity(),
												R.string.rating_save_error);

							} else {
								ToastUtils
										.showShortToastMessage(getActivity(),
												R.string.rating_save_ok);
							}
							mRatingBar.setRating(0);

						}
					});
			ratingTask.executeOnExecutor(ThreadPoolManager.getExecutor());

			break;
		case R.id.coupon:
			// Tag format: couponId###categoryId
			String[] ids = v.getTag().toString().split("###");
			items.clear();
			// Loads all coupons of the category stored after "###", in the language named by
			// R.string.lang; their count goes to Global for the pager.
			ArrayList<Coupon> couponsArray = db_bud.getCoupons(ids[1],
					getResources().getString(R.string.lang));
			Global.couponNumberOnThisCategory = couponsArray.size();
			for (int i = 0; i < couponsArray.size(); i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("objectid", couponsArray.get(i).id);
				try {
					// If a coupon has no "show" image, its entry is still added, just without
					// "imagelink".
					hashMap.put("imagelink", couponsArray.get(i).images
							.getString("show"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				items.add(hashMap);

			}
			Global.actualCoupons = items;
			FragmentCouponPage f = FragmentCouponPage.newInstance();
			Bundle b = new Bundle();
			// The pager opens on the coupon stored before "###".
			b.putString("objectId", ids[0]);
			f.setArguments(b);
			mActivity.pushFragments("tab_shopping", f, true, true);
			break;
		}

	}

	/**
	 * Asks before dialing. ACTION_DIAL only opens the dialer with the number filled in and does
	 * not place the call. The message is the resource text followed directly by the number, with
	 * no separator added.
	 */
	private void showCallingDialog(final String phoneNumber) {
		callingDialog = new AlertDialog.Builder(getActivity()).create();
		callingDialog.setTitle(getActivity().getString(R.string.Call_number));
		callingDialog.setMessage(getActivity().getString(
				R.string.really_want_to_call)
				+ phoneNumber);
		callingDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity()
				.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callingDialog.dismiss();
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			}
		});
		callingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity()
				.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callingDialog.dismiss();
			}
		});
		callingDialog.show();
	}

}
