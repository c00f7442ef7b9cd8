/*
 * Builds its grid on each onCreateView. It reads every stored item of the requested service type,
 * keeps the rows in the app's language, and takes each one's logo from its images JSON. The
 * resulting list goes to AdapterShopGallery. onItemClick uses the same list to turn a tapped
 * position into the objectid passed to FragmentShoppingContent. onResume resets the action bar's
 * home action and title each time the fragment returns to the front.
 */
package com.calveza.airport.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calveza.airport.R;
import com.calveza.airport.adapters.AdapterShopGallery;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.Back;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the logos of the services whose type is the "service" argument ("restaurant", "shop" or
 * "services"), in the app language. The "title" argument is the action bar title. A tap opens the
 * service's FragmentShoppingContent.
 */
public class FragmentShoppingGallery extends BaseFragment implements AdapterView.OnItemClickListener {

    private View mainView;
    /**
     * Position i of this list is cell i of the grid, and onItemClick relies on that.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public static FragmentShoppingGallery newInstance() {
        return new FragmentShoppingGallery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // No parent is passed, so the root's layout_ attributes are not applied.
        mainView = inflater.inflate(R.layout.fragment_coupon_gallery, null);
        setCommonlayout(mainView);
        // The coupon gallery layout is reused; its header image and "no coupons" text are not.
        mainView.findViewById(R.id.header_image).setVisibility(View.GONE);
        mainView.findViewById(R.id.no_coupon).setVisibility(View.GONE);

        // Columns: id, images (JSON with "logo"), lang. A row whose images do not parse is left out.
        items.clear();
        String lang = getString(R.string.lang);
        Cursor cursor = DBBudSQLLiteDatabase.getInstance(getActivity()).getAllItems(getArguments().getString("service"));
        while (cursor.moveToNext()) {
            // Rows in other languages are skipped, so a service stored only in another language
            // gets no cell.
            if (lang.equals(cursor.getString(2))) {
                try {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("objectid", cursor.getString(0));
                    item.put("logo", new JSONObject(cursor.getString(1)).getString("logo"));
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        GridView gallery = (GridView) mainView.findViewById(R.id.gallery);
        // The adapter receives this same list instance, so the grid cells and items stay in step.
        gallery.setAdapter(new AdapterShopGallery(getActivity(), items, R.layout.gallery_item, new String[]{}, new int[]{}));
        gallery.setOnItemClickListener(this);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        actionBar.setHomeAction(new Back(mActivity));
        actionBar.setTitle(getArguments().getString("title"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("objectid", items.get(position).get("objectid").toString());
        FragmentShoppingContent content = FragmentShoppingContent.newInstance();
        content.setArguments(bundle);
        mActivity.pushFragments("tab_shopping", content, true, true);
    }
}
