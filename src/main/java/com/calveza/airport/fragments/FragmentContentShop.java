/*
 * Shows a content page looked up by the "menu_reference" argument and the device language. It has
 * a header image half as tall as the screen is wide, a column of text blocks built from the page's
 * JSON body, an optional banner and a title. Each body entry's "type" picks its styling:
 * blockquotes get an orange side bar, and link, attached and email entries become orange text that
 * starts an external intent when tapped. Everything is built once in onCreateView after
 * setCommonlayout binds the action bar, and onResume installs a back action as the home action.
 */
package com.calveza.airport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.calveza.airport.models.Page;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContentShop extends BaseFragment implements View.OnClickListener {
	private View mainView;
	private ImageView mHeaderImage;
	private TextView mHeaderTitle;
	private LinearLayout mContentText;
	private ImageView mBanner;
	private DBBudSQLLiteDatabase db_bud;
	private int bannerSize;
	private String menu_reference_argument;
	private SpecLogger logger;

	public static FragmentContentShop newInstance() {
		return new FragmentContentShop();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = new SpecLogger("FragmentContentShop", getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.fragment_content, null);
		// The action bar has to be bound before initView, because initView sets its title.
		super.setCommonlayout(mainView);
		db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());
		initView();
		return mainView;
	}

	private void initView() {
		mHeaderImage = (ImageView) mainView.findViewById(R.id.headerImage);
		// The header height is half the screen width; for example, a 1080 px wide screen gives a
		// 540 px tall header (2:1).
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getWidth(getActivity()) / 2);
		mHeaderImage.setLayoutParams(params);
		mHeaderTitle = (TextView) mainView.findViewById(R.id.headerTitle);
		mContentText = (LinearLayout) mainView.findViewById(R.id.content_text);
		mBanner = (ImageView) mainView.findViewById(R.id.banner);
		// The fragment must be created with arguments holding "menu_reference"; without arguments,
		// getArguments() returns null and this line throws.
		menu_reference_argument = getArguments().getString("menu_reference");
		String language = getResources().getString(R.string.lang);
		// When no page matches the reference and language, pageData is null and every section
		// below is skipped, which leaves the layout's default views and no title set.
		Page pageData = db_bud.getPage(menu_reference_argument, language);
		
		if(pageData != null){
			/******IMAGE*******************************************************************/
			String imageHeader = pageData.image;
			// Only a non-empty image URL is loaded, and Glide shows the 640x360 placeholder until
			// the image arrives.
			if(!"".equals(imageHeader)){

				Glide.with(this).load(imageHeader).placeholder(R.drawable.placeholder_640_360).into(mHeaderImage);

			}
			
			/*****TEXT******************************************************************/
			try {
				// Each body element is read as a JSON object with "type" and "text". A missing key
				// throws JSONException, and because the catch sits outside the loop, that stops
				// every block after it.
				if (pageData.body.length() > 0) {
					for (int i = 0; i < pageData.body.length(); i++) {
						final JSONObject object = pageData.body.getJSONObject(i);
						// A blockquote becomes a row holding a narrow orange bar followed by black
						// text at size 18 (sp, the TextView default unit).
						if (object.getString("type").equals("blockquote")) {
							
							LinearLayout quoteLayout = new LinearLayout(getActivity());
							ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							quoteLayout.setLayoutParams(linearParams);
							
							View quoteLine = new View(getActivity());
							LinearLayout.LayoutParams quoteLineParams = new LinearLayout.LayoutParams(Utils.getPX(4), LinearLayout.LayoutParams.MATCH_PARENT);
							quoteLineParams.rightMargin = Utils.getPX(5);
							quoteLine.setLayoutParams(quoteLineParams);
							quoteLine.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));
							
							TextView textView = new TextView(getActivity());
							LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							
							
							textView.setLayoutParams(textParams);
							textView.setTextColor(Color.BLACK);
							textView.setTypeface(null, Typeface.NORMAL);
							textView.setTextColor(Color.BLACK);
							textView.setText(object.getString("text"));
							textView.setTextSize(18);
							
							quoteLayout.addView(quoteLine);
							quoteLayout.addView(textView);
							
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							
							param.setMargins(5, 5, 5, 5);
							
							mContentText.addView(quoteLayout, param);
							
							// Skips the generic path below, so the quote is not styled or added a
							// second time.
							continue;
						}
						
						// All other types share one TextView. A type that none of the checks match
						// is still added, with no text, as an empty row.
						TextView textView = new TextView(getActivity());
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						param.setMargins(5, 5, 5, 5);

						// "position" is only logged, so a block without that key still renders.
						logger.showLog("type " + object.optString("position") + " " + object.getString("text"));

						if (object.getString("type").equals("bold")) {
							textView.setTypeface(null, Typeface.BOLD);
							textView.setTextColor(Color.BLACK);
							textView.setText(object.getString("text"));
						}
						if (object.getString("type").equals("unformatted")) {
							textView.setTypeface(null, Typeface.NORMAL);
							textView.setTextColor(Color.BLACK);
							textView.setText(object.getString("text"));
						}
						if (object.getString("type").equals("italic")) {
							textView.setTypeface(null, Typeface.ITALIC);
							textView.setTextColor(Color.BLACK);
							textView.setText(object.getString("text"));
						}
						// "href" is read only when the text is tapped, so an entry without it
						// still renders, and the tap then only prints the error.
						if (object.getString("type").equals("link") || object.getString("type").equals("attached")) {
							textView.setTypeface(null, Typeface.NORMAL);
							textView.setTextColor(getResources().getColor(R.color.orange));
							textView.setText(object.getString("text"));
							textView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = null;
									try {
										i = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getString("href")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// i stays null when "href" is missing.
									// ActivityNotFoundException is caught for the case where no
									// app can open the URI.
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
						if (object.getString("type").equals("email")) {
							textView.setTypeface(null, Typeface.NORMAL);
							textView.setTextColor(getResources().getColor(R.color.orange));
							textView.setText(object.getString("text"));
							textView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// "href" is used as the mailto address with an empty
										// subject, and a chooser titled "E-mail" lets the user
										// pick the mail app.
										Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", object.getString("href"), null));
										emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
										startActivity(Intent.createChooser(emailIntent, "E-mail"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
						mContentText.addView(textView, param);
					}
					// The news background is applied only when the body has at least one block.
					mContentText.setBackgroundResource(R.drawable.newsbackground);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			/*****BANNER******************************************************************/
			try {
				logger.showLog("before banner exists");
				// Only the first banner is shown; when there are none, the banner view is hidden.
				if(pageData.banners.length() > 0){
					JSONObject bannerItem = pageData.banners.getJSONObject(0);
					final String bannerUrl   = bannerItem.getString("image_url");
					final String bannerRedirectUrl = bannerItem.getString("redirect_url");

					// The banner loads with a 600x136 placeholder, and RoundedCorners(20) rounds
					// its corners with a 20 px radius.
					Glide.with(this)
							.load(bannerUrl).placeholder(R.drawable.placeholder_600_136)
							.transform(new RoundedCorners(20)).into(mBanner);

					logger.showLog("banner exists " + bannerUrl);
					mBanner.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The literal "undefined" redirect leaves the banner shown but makes
							// taps on it do nothing.
							if(bannerRedirectUrl.equals("undefined")){
								return;
							}
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerRedirectUrl));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});

					mBanner.setVisibility(View.VISIBLE);
				}else{
					mBanner.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// An empty page title falls back to "BUD Airport" for both the bar and the header.
			// Otherwise the bar shows the "title" argument and the header shows the page's own
			// title, and the two can differ.
			if(pageData.title.equals("")){
				actionBar.setTitle("BUD Airport");
				mHeaderTitle.setText("BUD Airport");
			}else{
				actionBar.setTitle(getArguments().getString("title"));
				mHeaderTitle.setText(pageData.title);
			}
				
		}

	}
	
	

	@Override
        public void onClick(View v) {
        }


	@Override
	public void onResume() {
        super.onResume();
        // Set in onResume so that the back home action is put in place again each time the
        // fragment returns to the front; actionBar is already bound by onCreateView.
        actionBar.setHomeAction(new Back(mActivity));
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
