/*
 * Shows one coupon identified by the "objectId" argument: its image, title, HTML description,
 * favorite star, optional external link, and a position counter within Global.actualCoupons.
 * Tapping the star flips its icon and local flag at once, then runs SaveFavirteTask on the shared
 * executor to save or delete the favorite. The left and right arrows wrap around the global coupon
 * list and push a new instance of this fragment for the neighbouring coupon. When the coupon has a
 * service id, tapping the small image opens that shop's page.
 */
package com.calveza.airport.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.FavoriteType;
import com.calveza.airport.models.Coupon;
import com.calveza.airport.task.SaveFavirteTask;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.AnalyticsHelper;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.ToastUtils;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FragmentCouponPage extends BaseFragment implements View.OnClickListener {

	private View mainView;
	private ImageView mCouponImage;
	private TextView mtitle;
	private TextView mLead;
	private ImageView mCouponTitleImage;
	private ImageView mStar;
	private ImageView mSwipeLeft;
	private ImageView mSwipeRight;
	private TextView mCouponNumber;
	private String serviceId;
	private DBBudSQLLiteDatabase db_bud;
	private DBBudSQLLiteDatabase db_local_fav;
	private String objectId;
	/**
	 * Favorite state as last shown by the star, set in init and toggled in onClick.
	 */
	private boolean isFavorite = false;
	/**
	 * 1-based index of this coupon in Global.actualCoupons, set in init and used by both arrow
	 * handlers.
	 */
	private int position;
	private SpecLogger logger;
	private View couponLink;


	public static FragmentCouponPage newInstance() {
		return new FragmentCouponPage();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    logger = new SpecLogger(getClass().getSimpleName(), "fragmentcouponpage");
	    logger.showLog("created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);

		mainView = inflater.inflate(R.layout.fragment_coupon_page, null);
		super.setCommonlayout(mainView);

		mCouponImage = (ImageView) mainView.findViewById(R.id.coupon_image);
		// The height equals the screen width, so the coupon image is square.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getWidth(getActivity()));
		mCouponImage.setLayoutParams(params);

		mtitle = (TextView) mainView.findViewById(R.id.title);
		mLead = (TextView) mainView.findViewById(R.id.lead);
		mCouponTitleImage = (ImageView) mainView.findViewById(R.id.coupon_little_image);
		mCouponTitleImage.setOnClickListener(this);
		// Clickable by default; init turns this off when the coupon has no service id.
		mCouponTitleImage.setClickable(true);
		mStar = (ImageView) mainView.findViewById(R.id.star);
		mStar.setOnClickListener(this);
		mSwipeLeft = (ImageView) mainView.findViewById(R.id.swipe_left);
		mSwipeLeft.setOnClickListener(this);
		mSwipeRight = (ImageView) mainView.findViewById(R.id.swipe_right);
		mSwipeRight.setOnClickListener(this);
		mCouponNumber = (TextView) mainView.findViewById(R.id.couponnumber);
		couponLink = mainView.findViewById(R.id.couponlink);
		couponLink.setOnClickListener(this);
		 
		 
        init();
		return mainView;
	}
    
	private void init() {
		String cObjectId = getArguments().getString("objectId");
		db_local_fav = new DBBudSQLLiteDatabase(getActivity());
		// The star is set from the local store before the coupon data is read, so it shows a state
		// even when the coupon itself is missing.
		if (db_local_fav.getKedvencekCount(cObjectId)) {
			isFavorite = true;
			mStar.setImageResource(R.drawable.ic_rate_coupon_on);
		} else {
			isFavorite = false;
			mStar.setImageResource(R.drawable.ic_rate_coupon_off);
		}

		db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());
		Coupon couponData = db_bud.getCoupon(cObjectId);
        if(couponData != null){
			// The link view is shown only for a non-empty link, and the URL is kept in the view's
			// tag for the click handler.
			if(couponData.link != null && couponData.link.length() > 0) {
				couponLink.setTag(couponData.link);
				couponLink.setVisibility(View.VISIBLE);
			}
			else {
				couponLink.setVisibility(View.GONE);
			}
            objectId = couponData.id;
            try {
				// "mini" and "full" are optional image keys, and a missing key just skips that
				// load. A JSONException raised here also skips the title, action bar title and
				// description set later in this try.
				if(couponData.images.has("mini")){
					Glide.with(this).load(couponData.images.getString("mini")).placeholder(R.drawable.placeholder_140_140).into(mCouponTitleImage);
				}
                if(couponData.images.has("full")){
                    Glide.with(this).load(couponData.images.getString("full")).placeholder(R.drawable.placeholder_620_552).into(mCouponImage);
                }
                mtitle.setText(couponData.name);
                actionBar.setTitle(couponData.name);
                mLead.setText(Html.fromHtml(couponData.description));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // The default is 1 when the id is not found, and the last match wins if the id appears
            // more than once; for example, the id at index 2 of 5 coupons gives position 3 and
            // shows "3/5".
            position = 1;
            for (int i = 0; i < Global.actualCoupons.size(); i++) {
            	if(objectId.equals(Global.actualCoupons.get(i).get("objectid").toString())){
            		position = i + 1;
            	}
			}
            mCouponNumber.setText(position +"/" + Global.actualCoupons.size());

            // The small image opens the shop page only when a service id exists; otherwise it is
            // made non-clickable.
            if(couponData.serviceId != null && couponData.serviceId.length() > 0){
                serviceId = couponData.serviceId;
            }
            else {
                mCouponTitleImage.setClickable(false);
            }
            AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_COUPON, couponData.name, "");
        } else {
            // With no coupon data, the counter, arrows and star are hidden, so the arrow handlers,
            // which depend on position, cannot be reached from the screen.
            mCouponNumber.setVisibility(View.GONE);
            mSwipeLeft.setVisibility(View.GONE);
            mSwipeRight.setVisibility(View.GONE);
            mStar.setVisibility(View.GONE);
            ToastUtils.showShortToastMessage(getActivity(), R.string.no_coupon_data);
        }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		FragmentShoppingContent content;
		Bundle bundle;

		switch (v.getId()) {
			case R.id.coupon_little_image:
				if (serviceId != null && serviceId.length() > 0){
					content = FragmentShoppingContent.newInstance();
					bundle = new Bundle();
					bundle.putString("objectid", serviceId);
					content.setArguments(bundle);
					mActivity.pushFragments("tab_shopping", content, true, true);
				}
				break;
			case R.id.couponlink:
				if (couponLink.getTag().toString() != null
						&& couponLink.getTag().toString().length() > 0) {
					// Opens the URL that init stored as the view's tag with ACTION_VIEW.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(couponLink.getTag().toString()));
					startActivity(i);
				}
				break;
			case R.id.star:
				// The icon and flag change before the task finishes, and nothing here reverts
				// them.
				if (isFavorite) {
					isFavorite = false;
					mStar.setImageResource(R.drawable.ic_rate_coupon_off);
					new SaveFavirteTask(getActivity(), objectId, FavoriteType.COUPON.getName(), "delete", null, false)
							.executeOnExecutor(ThreadPoolManager.getExecutor());
				} else {
					isFavorite = true;
					mStar.setImageResource(R.drawable.ic_rate_coupon_on);

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("lat",Global.lat);
					params.put("lng",Global.lon);
					params.put("ip",Utils.getIPAddress(true));

					// Both directions pass the COUPON favorite type name and use the shared
					// executor; only the action string and the final boolean differ.
					new SaveFavirteTask(getActivity(), objectId, FavoriteType.COUPON.getName(), "save", null, true)
							.executeOnExecutor(ThreadPoolManager.getExecutor());
				}
				break;
			case R.id.swipe_left:
				// On the first coupon, left wraps to the last one. Otherwise, index position-2 is
				// the previous coupon in 0-based terms; for example, position 3 goes to index 1,
				// which is coupon 2.
				if (position == 1) {
					bundle = new Bundle();
					bundle.putString("objectId", Global.actualCoupons.get(Global.actualCoupons.size() - 1).get("objectid").toString());
					FragmentCouponPage couponPageFragment = newInstance();
					couponPageFragment.setArguments(bundle);
					// Left navigation uses pushFragmentsCouponLeft, while right navigation uses
					// pushFragments.
					mActivity.pushFragmentsCouponLeft("tab_shopping", couponPageFragment, true, false);
				} else {
					bundle = new Bundle();
					bundle.putString("objectId", Global.actualCoupons.get(position - 2).get("objectid").toString());
					FragmentCouponPage couponPageFragment = newInstance();
					couponPageFragment.setArguments(bundle);
					mActivity.pushFragmentsCouponLeft("tab_shopping", couponPageFragment, true, false);
				}
				break;
			case R.id.swipe_right:
				// On the last coupon, right wraps to index 0. Otherwise, index position is the
				// next coupon in 0-based terms; for example, position 3 of 5 goes to index 3,
				// which is coupon 4.
				if (position == Global.actualCoupons.size()) {
					bundle = new Bundle();
					bundle.putString("objectId", Global.actualCoupons.get(0).get("objectid").toString());
					FragmentCouponPage couponPageFragment = newInstance();
					couponPageFragment.setArguments(bundle);
					mActivity.pushFragments("tab_shopping", couponPageFragment, true, false);
				} else {
					bundle = new Bundle();
					bundle.putString("objectId", Global.actualCoupons.get(position).get("objectid").toString());
					FragmentCouponPage couponPageFragment = newInstance();
					couponPageFragment.setArguments(bundle);
					mActivity.pushFragments("tab_shopping", couponPageFragment, true, false);
				}
				break;
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();

        // Reinstalls the back home action each time the fragment resumes; actionBar is already
        // bound by onCreateView.
        actionBar.setHomeAction(new Back(mActivity));
    }
}
