/*
 * Renders the content of one page, read from the local database by the "menu_reference" argument
 * and the language resource. initView runs once from onCreateView. It loads the header image, then
 * turns each JSON element of the page body into a styled view added to the content layout, shows
 * the first banner with an optional tap target, and sets both titles. When no page matches, the
 * inflated views are left unfilled. onResume always installs a Back home action.
 */
package com.calveza.airport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Page;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPageContent extends BaseFragment implements View.OnClickListener {
    private SpecLogger logger;
    private View mainView;

    private DBBudSQLLiteDatabase db_bud;

    /**
     * Holds the first banner's redirect value, which the banner click listener reads at tap time.
     */
    private String bannerRedirectUrl;
    private String menu_reference_argument;

    private ImageView mHeaderImage;
    private ImageView mBanner;

    private int bannerSize;

    private TextView mHeaderTitle;

    private LinearLayout mContentText;

    public FragmentPageContent() {

    }

    public static FragmentPageContent newInstance() {
        return new FragmentPageContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = new SpecLogger("fragmentPageContent", this.getClass().getSimpleName());
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.fragment_content, null);

        super.setCommonlayout(mainView);
        // The database must be assigned before initView, which queries it straight away.
        db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());

        initView();

        return mainView;
    }

    private void initView() {
        mHeaderImage = (ImageView) mainView.findViewById(R.id.headerImage);
        mHeaderTitle = (TextView) mainView.findViewById(R.id.headerTitle);
        mContentText = (LinearLayout) mainView.findViewById(R.id.content_text);
        mBanner      = (ImageView) mainView.findViewById(R.id.banner);

        //get menu reference argument
        menu_reference_argument = getArguments().getString("menu_reference");
        //get lang reference
        String lang = getResources().getString(R.string.lang);

        // A null result means no page exists for this reference and language, so nothing below
        // runs.
        Page mypage = db_bud.getPage(menu_reference_argument, lang);
        logger.showLog("mypage " + mypage );

        if (mypage != null) {
                String image = mypage.image;
                logger.showLog("mypage " + mypage.menu_reference );
                logger.showLog("mypage " + image );
                // An empty image string skips the load, and the header keeps its layout content.
                if (!image.equals("")) {
                    Log.e("pagecontent", "pagecontent " + image);
                    Glide.with(this)
                            .load(image)
                            .placeholder(R.drawable.placeholder_640_360)
                            .into(mHeaderImage);
                }

                int i;
                // Each body element is styled by its "type". An unknown type still adds an empty
                // TextView. A missing "type" or "text" throws, so that element alone is skipped and
                // the rest still render. "position" is only logged.
                for (i = 0; i < mypage.body.length(); i++) {

                    try {
                        final JSONObject object = mypage.body.getJSONObject(i);
                        TextView tv = new TextView(getActivity());
                        // The same parameters, with fixed 5-pixel margins, are used both for a
                        // plain TextView and for the blockquote wrapper.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lp.setMargins(5,5,5,5);
                        logger.showLog("type " + object.optString("position") + " " + object.getString("type"));
                        // The type checks are separate ifs, but since the type strings differ, at
                        // most one branch styles the view. Each check reads "type" again.
                        if (object.getString("type").equals("bold")) {
                            tv.setTypeface(null, Typeface.BOLD);
                            tv.setTextColor(Color.BLACK);
                            tv.setText(object.getString("text"));
                        }
                        if (object.getString("type").equals("unformatted")) {
                            tv.setTypeface(null, Typeface.NORMAL);
                            tv.setTextColor(Color.BLACK);
                            tv.setText(object.getString("text"));

                        }
                        if (object.getString("type").equals("italic")) {
                            tv.setTypeface(null, Typeface.ITALIC);
                            tv.setTextColor(Color.BLACK);
                            tv.setText(object.getString("text"));

                        }

                        // Both "link" and "attached" render as orange text. "href" is read only
                        // when tapped, so a missing "href" leaves a tap that only logs, while the
                        // text still shows.
                        if (object.getString("type").equals("link") || object.getString("type").equals("attached")) {
                            tv.setTypeface(null, Typeface.NORMAL);
                            tv.setTextColor(getResources().getColor(R.color.orange));
                            tv.setText(object.getString("text"));

                            tv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A URL that no app can open is caught here, and the tap
                                        // does nothing.
                                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getString("href")));
                                        startActivity(browse);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                        // The "href" value becomes the address part of a mailto URI. For example,
                        // an "href" of "info@host" builds mailto:info@host, and the send intent is
                        // shown through a chooser titled "E-mail" with an empty subject.
                        if (object.getString("type").equals("email")) {
                            tv.setTypeface(null, Typeface.NORMAL);
                            tv.setTextColor(getResources().getColor(R.color.orange));
                            tv.setText(object.getString("text"));
                            tv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent emailIntent = new Intent(
                                                Intent.ACTION_SENDTO, Uri.fromParts(
                                                "mailto",object.getString("href"), null));
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                                        startActivity(Intent.createChooser(emailIntent, "E-mail"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        }

                        // A blockquote wraps the text in a horizontal LinearLayout. On its left is
                        // an orange bar whose width comes from Utils.getPX(4) and whose right
                        // margin comes from Utils.getPX(5). The text is set to size 18.
                        if (object.getString("type").equals("blockquote")) {

                            LinearLayout ll = new LinearLayout(getActivity());
                            ViewGroup.LayoutParams lpnt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ll.setLayoutParams(lpnt);

                            View vertical = new View(getActivity());
                            LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(Utils.getPX(4), LinearLayout.LayoutParams.MATCH_PARENT);
                            lv.rightMargin = Utils.getPX(5);

                            vertical.setLayoutParams(lv);
                            vertical.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));

                            tv.setTypeface(null, Typeface.NORMAL);
                            tv.setTextColor(Color.BLACK);
                            tv.setText(object.getString("text"));
                            tv.setTextSize(18);

                            ll.addView(vertical);
                            ll.addView(tv);

                            mContentText.addView(ll, lp);


                        } else {

                            mContentText.addView(tv, lp);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            try {
                // Only the first banner is used. An empty array hides the banner view.
                if (mypage.banners.length() > 0) {
                    JSONObject object = mypage.banners.getJSONObject(0);
                    String url = object.getString("image_url");
                    // A missing "image_url" or "redirect_url" throws before Glide is called, and
                    // the catch below then hides the banner.
                    String redirectUrl = object.getString("redirect_url");

                    Glide.with(this)
                            .load(url)
                            .placeholder(R.drawable.placeholder_600_136)
                             .transform(new RoundedCorners(20))
                            .into(mBanner);

                    // The click listener reads this field, so "undefined" or an empty value makes
                    // a tap do nothing. A value that no app can open is only logged.
                    bannerRedirectUrl = redirectUrl;
                    // An empty redirect URL attaches no listener at all, so the banner is shown
                    // but cannot be tapped.
                    if (!redirectUrl.equals("")) {
                        mBanner.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!bannerRedirectUrl.equals("undefined") && !bannerRedirectUrl.equals("") ) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerRedirectUrl)));
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                    }


                } else {

                    mBanner.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error in the banner data hides the banner and leaves the body and
                // titles still set below.
                mBanner.setVisibility(View.GONE);
            }
            // An empty database title puts the fixed "Skyport Hub" in both places. Otherwise, the
            // action bar takes the caller's "title" argument, while the header takes the database
            // title.
            if (mypage.title.equals("")) {
                actionBar.setTitle("Skyport Hub");
                mHeaderTitle.setText("Skyport Hub");
            } else {
                actionBar.setTitle(getArguments().getString("title"));
                mHeaderTitle.setText(mypage.title);

            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();

        actionBar.setHomeAction(new Back(mActivity));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

}
