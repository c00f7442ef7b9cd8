/*
 * Shows a grid of coupons for the category named by the "category_id" argument, read from the
 * local database. Each coupon becomes a map holding its "objectid" and "imagelink", and the grid's
 * adapter is built on that same list. onCreateView builds the grid from whatever the database
 * already holds, then starts SplshGetAllCoupon. When that task reports back through
 * onTaskCompleted, init runs again and rebuilds the grid. The list is also published through
 * Global.actualCoupons and Global.couponNumberOnThisCategory, and a tapped item opens
 * FragmentCouponPage with its id.
 */
package com.calveza.airport.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.adapters.AdapterCouponGallery;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Coupon;
import com.calveza.airport.task.SplshGetAllCoupon;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FragmentCuponGallery extends BaseFragment implements SplshOnTaskCompleted, View.OnClickListener, AdapterView.OnItemClickListener {

    private View mainView;
    private GridView mGallery;
    private AdapterCouponGallery mAdapter;
    /**
     * Backs the adapter and is later assigned to Global.actualCoupons, so both refer to this one
     * list; clearing it also empties what the global sees.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private DBBudSQLLiteDatabase db_bud;
    private SpecLogger logger;
    private ImageView mHeaderImage;
    private TextView mNoCoupons;

    /**
     * Empty mappings handed to the adapter constructor.
     */
    String[] from = {};
    int[] to = {};

    /**
     * Sets no arguments, so the caller must call setArguments with a "category_id" before the
     * fragment is shown; initCoupons reads it.
     */
    public static FragmentCuponGallery newInstance() {
        return new FragmentCuponGallery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = new SpecLogger(getClass().getSimpleName());
        logger.showLog("created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_coupon_gallery, null);
        setCommonlayout(mainView);
        // init runs before the task starts, so stored coupons show at once; the task's completion
        // triggers a second init.
        init();
        // Load all coupons
        new SplshGetAllCoupon(DBBudSQLLiteDatabase.getInstance(getActivity()), getActivity()).execute();
        return mainView;
    }

    private void init() {
        mGallery = (GridView) mainView.findViewById(R.id.gallery);
        // A new adapter is built on every init call, each time wrapping the same items list.
        mAdapter = new AdapterCouponGallery(getActivity(), items, R.layout.gallery_item, from, to);
        mGallery.setAdapter(mAdapter);
        mGallery.setOnItemClickListener(this);
        mHeaderImage = (ImageView) mainView.findViewById(R.id.header_image);
        mNoCoupons = (TextView) mainView.findViewById(R.id.no_coupon);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        mNoCoupons.setTypeface(tf);
        // Must run after the views above are found, because it sizes the header and switches grid
        // and empty-text visibility.
        initCoupons();
    }

    private void initCoupons() {
        db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());
        items.clear();
        // getArguments returns null when no Bundle was set, which would throw here.
        String category_id = getArguments().getString("category_id");
        Glide.with(this).load(db_bud.getImageLink(category_id)).placeholder(R.drawable.placeholder_600_136).into(mHeaderImage);
        // The header height is a quarter of the width from Utils.getWidth; for example, a width of
        // 1080 gives a 270 px tall header.
        int headerHeight = Utils.getWidth(getActivity()) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        mHeaderImage.setLayoutParams(params);
        ArrayList<Coupon> coupons = db_bud.getCoupons(category_id, getResources().getString(R.string.lang));
        Global.couponNumberOnThisCategory = coupons.size();
        Log.e("fragmentcoupongallery", "coupons size " + coupons.size());
        for (int i = 0; i < coupons.size(); i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("objectid", coupons.get(i).id);
            // If the coupon's images object has no "show" key, the item is still added, but
            // without an "imagelink" entry.
            try {
                item.put("imagelink", coupons.get(i).images.getString("show"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.add(item);
        }
        Global.actualCoupons = items;
        // An empty result hides the grid and shows the no-coupon text instead.
        if (items.size() == 0) {
            mGallery.setVisibility(View.GONE);
            mNoCoupons.setVisibility(View.VISIBLE);
        } else {
            mGallery.setVisibility(View.VISIBLE);
            mNoCoupons.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionBar.setHomeAction(new Back(mActivity));
        actionBar.setTitle(R.string.cuopons);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View item, int position, long id) {
        // position indexes items directly, which matches the grid order because the adapter was
        // built on this same list.
        HashMap<String, Object> itemMap = items.get(position);
        Bundle bundle = new Bundle();
        // The map key is lowercase "objectid", while the Bundle key for the coupon page is
        // "objectId".
        bundle.putString("objectId", itemMap.get("objectid").toString());
        FragmentCouponPage fragmentCouponPage = FragmentCouponPage.newInstance();
        fragmentCouponPage.setArguments(bundle);
        mActivity.pushFragments("tab_shopping", fragmentCouponPage, true, true);
    }

    @Override
    public void onTaskCompleted(int code) {
        // The result code is ignored; any completion rebuilds the grid from the database.
        init();
    }

}
