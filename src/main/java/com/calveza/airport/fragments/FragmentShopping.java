/*
 * Shows the shopping tab's landing screen: three category tiles and an info tile that each open a
 * detail fragment, plus a vertical list of banner images built from the main coupon rows in the
 * local database. onCreateView inflates the layout, wires the tiles and draws banners from the
 * rows already stored, then starts SplshGetAllCouponCategory; onTaskCompleted redraws the banners.
 * Each banner's tag is either its link or a row value passed on as a category id. mapCoupon maps
 * that tag back to the banner name so onClick can report it to analytics. All navigation goes
 * through mActivity.pushFragments on the tab_shopping stack.
 */
package com.calveza.airport.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.calveza.airport.R;
import com.calveza.airport.customviews.RoundedImageView;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.CouponCategories;
import com.calveza.airport.task.SplshGetAllCouponCategory;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.utils.AnalyticsHelper;
import com.calveza.airport.utils.Blank;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.HashMap;

public class FragmentShopping extends BaseFragment implements
		SplshOnTaskCompleted, View.OnClickListener {
	private View mainView;
	private Cursor cursor;
	private DBBudSQLLiteDatabase db_bud_cupon_categories;
	private LinearLayout mBannerContainer;
	private RelativeLayout mShoppingRestaurants;
	private RelativeLayout mShoppingShopping;
	private RelativeLayout mShoppingServices;
	private RelativeLayout mShoppingInfo;
	private SpecLogger logger = new SpecLogger(getClass().getSimpleName());

	/**
	 * Keyed by the same string that showBanners puts in each banner's tag, so onClick can turn a
	 * clicked tag back into the banner name.
	 */
	private HashMap<String, String> mapCoupon = new HashMap<String, String>();

	public static FragmentShopping newInstance() {
		return new FragmentShopping();
	}

	public FragmentShopping() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.showLog("FragmentShopping created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params come from whoever attaches the
		// returned view.
		mainView = inflater.inflate(R.layout.fragment_shopping, null);
		super.setCommonlayout(mainView);
		db_bud_cupon_categories = DBBudSQLLiteDatabase
				.getInstance(getActivity());
		initLayout();

		/*******************************************
		 * Get coupon categories
		 */
		final FragmentActivity thisAct = getActivity();
		// Started after initLayout, so the first banners drawn come from rows already in the
		// database.
		new SplshGetAllCouponCategory(DBBudSQLLiteDatabase.getInstance(thisAct), thisAct)
				.execute();
		return mainView;

	}

	private void initLayout() {
		mShoppingRestaurants = (RelativeLayout) mainView
				.findViewById(R.id.restaurant_layout);
		mShoppingShopping = (RelativeLayout) mainView
				.findViewById(R.id.shopping_layout);
		mShoppingServices = (RelativeLayout) mainView
				.findViewById(R.id.services_layout);

		mShoppingRestaurants.setOnClickListener(this);
		mShoppingShopping.setOnClickListener(this);
		mShoppingServices.setOnClickListener(this);

		mBannerContainer = (LinearLayout) mainView
				.findViewById(R.id.bannerContainer);

		mShoppingInfo = (RelativeLayout) mainView
				.findViewById(R.id.shopping_info);
		mShoppingInfo.setOnClickListener(this);

		showBanners();

	}

	private void showBanners() {
		// Skips drawing when the fragment has no activity, for example if onTaskCompleted runs
		// while detached, or before onCreateView has set the database.
		if (getActivity() != null && db_bud_cupon_categories != null) {
			cursor = db_bud_cupon_categories.getAllMainCoupons();
			cursor.moveToFirst();
			// Cleared on every call so that a redraw from onTaskCompleted replaces the banners
			// instead of appending a second copy. On an empty cursor the loop below never runs and
			// the container stays empty.
			mBannerContainer.removeAllViews();
			String link;
			while (!cursor.isAfterLast()) {
				link = cursor.getString(cursor
						.getColumnIndex(CouponCategories.LINK.getName()));
				String name = cursor.getString(cursor
						.getColumnIndex(CouponCategories.NAME.getName()));

				RoundedImageView image = (RoundedImageView) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.banner_image_layout, null);
				image.setOnClickListener(this);
				// Banners without a link open the coupon category instead
				if (link != null && link.length() != 0) {
					image.setTag(link);
					mapCoupon.put(link, name);
				} else {
					// The column 1 value becomes the tag; onClick passes it on as category_id
					// because it does not contain "http".
					image.setTag(cursor.getString(1));
					mapCoupon.put(cursor.getString(1), name);
				}

				// Each banner fills the width and is one fifth of the screen width tall, e.g. 1080
				// px wide gives 216 px, with 5 px below it.
				LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						Utils.getWidth(getActivity()) / 5);
				pars.setMargins(0, 0, 0, 5);
				mBannerContainer.addView(image, pars);

				image.setScaleType(ImageView.ScaleType.FIT_XY);

				// The column 6 value is loaded as the image source, with corners rounded by 20 px.
				Glide.with(this).load(cursor.getString(6))
						.transform(new RoundedCorners(20)).into(image);

				cursor.moveToNext();
			}
			cursor.close();

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		// Set on every resume so the title and home action come back whenever this fragment
		// returns to the front.
		actionBar.setTitle(R.string.menu_shopping);
		actionBar.setHomeAction(new Blank());
	}

	@Override
	public void onClick(View v) {
		// Only views with a tag reach this branch, which is how banner images set up in
		// showBanners are handled.
		if (v.getTag() != null) {
			// Any tag containing "http" anywhere is opened in a viewer app; any other tag is
			// treated as a coupon category id.
			if (v.getTag().toString().contains("http")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v
						.getTag().toString())));
			} else {
				String categoryId = String.valueOf(v.getTag());
				FragmentCuponGallery fg = FragmentCuponGallery.newInstance();
				Bundle bb = new Bundle();
				bb.putString("category_id", categoryId);
				fg.setArguments(bb);
				mActivity
						.pushFragments("tab_shopping", fg, true,
								true);
			}

			// The analytics label is the banner name stored under this tag in mapCoupon, or null
			// if the tag was never stored.
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_COUPON_CAT,
					mapCoupon.get(v.getTag().toString()), "");
		}

		FragmentShoppingGallery fg;
		Bundle bb = new Bundle();
		// Tiles are routed by view id. The three gallery cases differ only in title and service
		// key; "restaurant", "shop" and "services" are the same strings FragmentShoppingContent
		// compares its service type with.
		switch (v.getId()) {

		case R.id.restaurant_layout:
			fg = FragmentShoppingGallery.newInstance();
			bb.putString("title",
					getActivity().getResources().getString(
							R.string.shopping_restaurants));
			bb.putString("service", "restaurant");
			fg.setArguments(bb);
			mActivity
					.pushFragments("tab_shopping", fg, true, true);
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_SHOPPING,
					AnalyticsHelper.NAME_RESTAURANT, "");
			break;

		case R.id.shopping_layout:
			fg = FragmentShoppingGallery.newInstance();
			bb.putString("title",
					getActivity().getResources().getString(
							R.string.shopping_shops));
			bb.putString("service", "shop");
			fg.setArguments(bb);
			mActivity
					.pushFragments("tab_shopping", fg, true, true);
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_SHOPPING, AnalyticsHelper.NAME_SHOPS,
					"");
			break;
		case R.id.services_layout:
			fg = FragmentShoppingGallery.newInstance();
			bb.putString("title",
					getActivity().getResources().getString(
							R.string.shopping_services));
			bb.putString("service", "services");
			fg.setArguments(bb);
			mActivity
					.pushFragments("tab_shopping", fg, true, true);
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_SHOPPING,
					AnalyticsHelper.NAME_SERVICES, "");
			break;
		case R.id.shopping_info:

			// The info tile opens FragmentContentShop with the services_info menu reference
			// instead of a gallery.
			FragmentContentShop fgi = FragmentContentShop.newInstance();
			Bundle bi = new Bundle();
			bi.putString("menu_reference", "services_info");
			bi.putString("title", getActivity().getResources().getString(
					R.string.usefull_information));
			fgi.setArguments(bi);
			mActivity.pushFragments("tab_shopping", fgi, true, true);
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_SHOPPING, AnalyticsHelper.NAME_INFO,
					"");
			break;

		}

	}

	/**
	 * The result code is ignored; banners are redrawn on every completion.
	 */
	@Override
	public void onTaskCompleted(int code) {
		showBanners();
	}

}
