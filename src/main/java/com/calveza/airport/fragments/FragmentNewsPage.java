/*
 * Renders one news article from the local database: a banner, body blocks built from JSON, a
 * title, lead, date and header image. onCreateView gets db_bud_news and calls initView, which
 * reads the "objectid" argument and fetches that row with getNews. initView reads every needed
 * column before closing the cursor. Body blocks are appended to content_text in array order, each
 * styled by its "type"; link, attached and email blocks open another activity when tapped.
 * onResume installs a Back home action, and onDestroy puts Blank back.
 */
package com.calveza.airport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.Blank;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewsPage extends BaseFragment implements View.OnClickListener{

    /**
     * The container that receives one view per body block, in the order of the pages array.
     */
    private LinearLayout mContent_text;
    private String objectId;
    private View mainView;
    private DBBudSQLLiteDatabase db_bud_news;

    private ImageView mBanner;
    private ImageView mHeaderImage;
    private TextView mHeaderTitle;
    private TextView mLead;
    private TextView mDatum;
    private TextView mBody;

    public static FragmentNewsPage newInstance() {
        return new FragmentNewsPage();
    }

    private SpecLogger logger = new SpecLogger("fragmentnewspage", this.getClass().getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.showLog("created");
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.fragment_news_page, null);
        super.setCommonlayout(mainView);

        db_bud_news = DBBudSQLLiteDatabase.getInstance(getActivity());

        initView();
        return mainView;
    }

    private void initView(){
        // Requires arguments holding "objectid", as FragmentNews supplies. The row's columns are
        // read by index below.
        objectId = getArguments().getString("objectid");
        Cursor cursor = db_bud_news.getNews(objectId);
        cursor.moveToFirst();

        mBanner = (ImageView) mainView.findViewById(R.id.banner);

        mContent_text = (LinearLayout) mainView.findViewById(R.id.content_text);

        try {
            // Column 2 holds a JSON array of banners, and only the first element is shown. The
            // banner is hidden when the array is empty, when the text is not an array, or when
            // image_url or redirect_url is missing.
            JSONArray bannerArray = new JSONArray(cursor.getString(2));
            if(bannerArray.length() > 0){
                JSONObject object = bannerArray.getJSONObject(0);

                String bannerUrl = object.getString("image_url");
                String bannerRedirectUrl = object.getString("redirect_url");
                // The placeholder shows until the image loads. Corners are rounded with a radius
                // of 20.
                Glide.with(this).load(bannerUrl).placeholder(R.drawable.banner_placeholder).transform(new RoundedCorners(20)).into(mBanner);

                mBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A redirect of "undefined" leaves the banner inert. Otherwise a tap opens
                        // the URL with ACTION_VIEW, and a missing handler is caught and only
                        // logged.
                        if(!bannerRedirectUrl.equals("undefined")){
                            Intent i = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(bannerRedirectUrl));
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }else{
                mBanner.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mBanner.setVisibility(View.GONE);
        }

        // The array text is wrapped as the value of "pages" so that JSONObject can parse it. If
        // the column is null, the string becomes {"pages":null}, getJSONArray throws, and no body
        // blocks are added.
        String json = "{\"pages\":"+cursor.getString(7)+"}"; //results is string with json

        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray json_array = jObj.getJSONArray("pages");

            int i;
            int len = json_array.length();
            logger.showLog("json size " + len);
            if (len > 0){
                // Every block needs "type" and "text". A missing key throws, and because the catch
                // is outside the loop, the remaining blocks are skipped while those already added
                // stay.
                for(i=0; i<len; i++)
                {
                    final JSONObject object = json_array.getJSONObject(i);
                    if(object.getString("type").equals("blockquote")){
                        // A LinearLayout is horizontal by default, so the orange bar sits left of
                        // the text. The bar is Utils.getPX(4) wide with a Utils.getPX(5) gap, and
                        // the text size is 18.
                        LinearLayout rowLayout = new LinearLayout(getActivity());

                        rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        View orangeBar = new View(getActivity());
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.getPX(4), LinearLayout.LayoutParams.MATCH_PARENT);
                        param.rightMargin = Utils.getPX(5);
                        orangeBar.setLayoutParams(param);
                        orangeBar.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));

                        TextView body = new TextView(getActivity());
                        body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        body.setTextColor(Color.BLACK);
                        body.setTypeface(null, Typeface.NORMAL);
                        body.setTextColor(Color.BLACK);
                        // Windows-style line breaks are removed without inserting a space, so the
                        // lines run together.
                        body.setText(object.getString("text").replace("\r\n", ""));
                        body.setTextSize(18);

                        rowLayout.addView(orangeBar);
                        rowLayout.addView(body);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        // setMargins takes pixels, so each block gets 5 pixels on every side.
                        params.setMargins(5, 5, 5, 5);

                        mContent_text.addView(rowLayout, params);
                    }else{
                        TextView body = new TextView(getActivity());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        params.setMargins(5, 5, 5, 5);

                        // "position" is only logged, so a block without that key still renders.
                        logger.showLog("type " + object.optString("position") + " " + object.getString("text"));

                        // Each type check is independent, and "link" and "attached" share styling.
                        // A type matching none of the checks still adds a TextView with no text.
                        if(object.getString("type").equals("bold")){
                            body.setTypeface(null, Typeface.BOLD);
                            body.setTextColor(Color.BLACK);
                            body.setText(object.getString("text").replace("\r\n", ""));
                        }

                        if(object.getString("type").equals("unformatted")){
                            body.setTypeface(null, Typeface.NORMAL);
                            body.setTextColor(Color.BLACK);
                            body.setText(object.getString("text").replace("\r\n", ""));
                        }

                        if(object.getString("type").equals("italic")){
                            body.setTypeface(null, Typeface.ITALIC);
                            body.setTextColor(Color.BLACK);
                            body.setText(object.getString("text").replace("\r\n", ""));

                            logger.showLog("ez italic" + object.getString("text"));
                        }

                        if(object.getString("type").equals("link") || object.getString("type").equals("attached")){
                            body.setTypeface(null, Typeface.NORMAL);
                            body.setTextColor(getResources().getColor(R.color.orange));
                            body.setText(object.getString("text").replace("\r\n", ""));

                            // href is read only at tap time. A block without it leaves i null, and
                            // the tap does nothing.
                            body.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = null;
                                    try {
                                        i = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(object.getString("href")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (i != null) {
                                        try {
                                            startActivity(i);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }

                        if(object.getString("type").equals("email")){
                            body.setTypeface(null, Typeface.NORMAL);
                            body.setTextColor(getResources().getColor(R.color.orange));
                            body.setText(object.getString("text").replace("\r\n", ""));

                            body.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // href becomes the mailto address and the subject is left
                                        // empty. The user then picks an app from a chooser titled
                                        // "E-mail".
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                "mailto",object.getString("href"), null));
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                        startActivity(Intent.createChooser(intent, "E-mail"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        mContent_text.addView(body, params);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mHeaderTitle = (TextView) mainView.findViewById(R.id.nTitle);
        // The article columns are 4 title, 3 lead, 5 date and 6 header image URL. They are read
        // after the body is parsed, so the cursor must stay open until the end of initView.
        mHeaderTitle.setText(cursor.getString(4));
        mLead = (TextView) mainView.findViewById(R.id.nLead);
        mLead.setText(cursor.getString(3));
        mDatum = (TextView) mainView.findViewById(R.id.mDatum);
        mDatum.setText(cursor.getString(5));

        mHeaderImage = (ImageView) mainView.findViewById(R.id.headerImage);

        // Without a URL the header image keeps what the layout sets. With one, news_header shows
        // until Glide finishes.
        if(cursor.getString(6) != null && !(cursor.getString(6).equals(""))){
            Glide.with(this).load(cursor.getString(6)).placeholder(R.drawable.news_header).into(mHeaderImage);
        }



        // The height is half of Utils.getWidth, such as 540 for 1080, matching the header size in
        // FragmentNews.
        RelativeLayout.LayoutParams lp_head = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getWidth(getActivity())/2);
        mHeaderImage.setLayoutParams(lp_head);

        cursor.close();
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // A Back built with mActivity is the home action while this page is showing.
        actionBar.setHomeAction(new Back(mActivity));
        actionBar.setTitle(R.string.menu_news);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment is destroyed, the home action goes back to Blank, the same action
        // FragmentNews installs on resume.
        actionBar.setHomeAction(new Blank());
    }
}
