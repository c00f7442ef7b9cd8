/*
 * Home screen fragment that shows a weather header, a banner, a lead news item and today's
 * arrivals or departures, all read from preferences and from the shared database object. On each
 * resume it re-selects the previously chosen tab through performClick, then starts background news
 * and flights tasks plus the weather and banner fetches, and paints whatever data is already
 * stored. Tasks that take this fragment as their callback report back through onTaskCompleted,
 * which redraws the header, banner or news and rebuilds the visible flight list. The two
 * visibility flags and the integer tags on the tab views together record which list is shown, and
 * pull-to-refresh reloads only the flights of that direction.
 */
package com.calveza.airport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.adapters.AdapterFlights;
import com.calveza.airport.customviews.DialogLang;
import com.calveza.airport.customviews.PullToRefreshListView;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.Banners;
import com.calveza.airport.enums.Flights;
import com.calveza.airport.task.MainBannersTask;
import com.calveza.airport.task.SplshGetAllFlightsRest;
import com.calveza.airport.task.SplshGetAllNews;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.task.WeatherTask;
import com.calveza.airport.utils.AnalyticsHelper;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SplshOnTaskCompleted {

	private SpecLogger log = new SpecLogger("fragmentHome",	getClass().getSimpleName());
	/**
	 * Singleton from DBBudSQLLiteDatabase.getInstance; it holds the in-memory flight arrays
	 * (flightsAll, flightsTodayArrival, flightsTodayDeparture) and the coupon list that this
	 * fragment filters and checks.
	 */
	private DBBudSQLLiteDatabase db_bud;
	private RelativeLayout rlLangContainer;

	// UI VIEWS
	private RelativeLayout mHeader;
	private TextView mTemperature, mWeatherStyle, mDate, mTime;
	private ImageView mAddToFav, mTabArrivals, mTabDepartures, mBannerPlace;
	private RelativeLayout mMainNewsLayout;
	private TextView mTabArrivalsText, mTabDeparturesText, mNewsTitle,
			mNewsLead, tvLang;
	private PullToRefreshListView mFlightList;

	/**
	 * Created once in initLayout over the initial empty flightsList; later lists reach it through
	 * notifyDataSetChanged(flightsList), because showArrivalsView and showDepatureView replace the
	 * array rather than filling the old one.
	 */
	private AdapterFlights mAdapter;
	private String bannerRedirectURL, bannerImageURL;
	/**
	 * Both start false, so the first onResume clicks the arrivals tab; exactly one is true after
	 * either show method has run.
	 */
	private boolean mDeparturesIsVisible, mArrivalIsVisible;
	private View mainView;
	/**
	 * Must always be the same array the adapter displays, because onItemClick turns a list
	 * position into an index into this array.
	 */
	private JSONArray flightsList = new JSONArray();	

	public static FragmentHome newInstance() {
		return new FragmentHome();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		log.showLog("FragmentHome created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so layout params of the root come from the layout file alone.
		mainView = inflater.inflate(R.layout.fragment_home, null);
		super.setCommonlayout(mainView);
		db_bud = DBBudSQLLiteDatabase.getInstance(mActivity);

		log.showLog("oncreateview created");

		initLayout();

		return mainView;
	}

	/**
	 * Both tasks share the executor from ThreadPoolManager and call onTaskCompleted on this
	 * fragment when done. The flights task gets a null direction here, while the pull-to-refresh
	 * listener passes "arrival" or "departure".
	 */
	private void parseAllDataFromParseCom() {
		new SplshGetAllNews(db_bud, mActivity, this)
				.executeOnExecutor(ThreadPoolManager.getExecutor());
		new SplshGetAllFlightsRest(this, db_bud, null, mActivity)
				.executeOnExecutor(ThreadPoolManager.getExecutor());
	}

	String[] from = new String[] {};
	int[] to = new int[] {};

	private void initLayout() {

		mHeader = (RelativeLayout) mainView.findViewById(R.id.header);

		mTemperature = (TextView) mainView.findViewById(R.id.temperature);
		mWeatherStyle = (TextView) mainView.findViewById(R.id.weatherstyle);
		mDate = (TextView) mainView.findViewById(R.id.date);
		mTime = (TextView) mainView.findViewById(R.id.time);

		mAddToFav = (ImageView) mainView.findViewById(R.id.addtofav);
		mAddToFav.setOnClickListener(this);

		mTabArrivals = (ImageView) mainView.findViewById(R.id.arrivals);
		mTabArrivals.setOnClickListener(this);
		// The tag is the tab's active flag: 1 means selected, 0 not selected. onClick restyles the
		// tabs only when the clicked tab's tag is 0, then swaps both tags.
		mTabArrivals.setTag(1);

		mTabDepartures = (ImageView) mainView.findViewById(R.id.departures);
		mTabDepartures.setOnClickListener(this);
		mTabDepartures.setTag(0);

		mTabArrivalsText = (TextView) mainView.findViewById(R.id.arrival_text);
		mTabDeparturesText = (TextView) mainView
				.findViewById(R.id.departures_text);

		mBannerPlace = (ImageView) mainView.findViewById(R.id.banner);
		mBannerPlace.setOnClickListener(this);

		mNewsTitle = (TextView) mainView.findViewById(R.id.title);
		mNewsLead = (TextView) mainView.findViewById(R.id.lead_news);
		mMainNewsLayout = (RelativeLayout) mainView
				.findViewById(R.id.main_news);
		mMainNewsLayout.setOnClickListener(this);
		// Stays hidden until setupMainNews finds a news row in the database.
		mMainNewsLayout.setVisibility(View.GONE);
		tvLang = (TextView) mainView.findViewById(R.id.tv_lang);
		rlLangContainer = (RelativeLayout) mainView
				.findViewById(R.id.rl_lang_cont);
		rlLangContainer.setOnClickListener(this);

		mFlightList = (PullToRefreshListView) mainView.findViewById(R.id.list);

		mAdapter = new AdapterFlights(mActivity, flightsList,
				getResources().getString(R.string.lang), 0);
		mFlightList.setAdapter(mAdapter);
		mFlightList.setOnItemClickListener(this);
		mFlightList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				Log.d("REFRESH_LIST", "Call");
				// Reloads only the direction that is on screen, taken from mArrivalIsVisible; the
				// spinner is stopped later in onTaskCompleted through onRefreshComplete.
				new SplshGetAllFlightsRest(
						FragmentHome.this, db_bud,
						mArrivalIsVisible ? "arrival" : "departure", mActivity)
						.executeOnExecutor(ThreadPoolManager.getExecutor());
			}
		});
		// Shows the "appLang" preference when it is non-empty, otherwise the device locale's
		// language code, e.g. "en".
		tvLang.setText(PreferencesUtil.savedData(MainActivity.mAct, "appLang")
				.isEmpty() ? Locale.getDefault().getLanguage()
				: PreferencesUtil.savedData(MainActivity.mAct, "appLang"));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.showLog("activity created");
	}


	/**
	 * WeatherTask.getData receives no callback here; the header itself is painted from stored
	 * preferences by updateWeaterHeader, which onResume calls first and onTaskCompleted calls for
	 * WEATHER.
	 */
	private void setupWeatherHeader() {
		WeatherTask.getData(getContext());
	}

	/**
	 * Paints the banner from the JSON stored under PreferencesUtil.MAINBANNER. A missing
	 * preference, malformed JSON or missing key throws inside the try block and is only printed,
	 * leaving the previous URLs and image in place.
	 */
	protected void showBannerWithLink() {
		// Returns early when the fragment is detached, since mActivity and Glide.with(this) both
		// need a live host.
		if (getActivity() == null) {
			return;
		}

		try {
			JSONObject bannerData = new JSONObject(
					PreferencesUtil.savedData(mActivity,
							PreferencesUtil.MAINBANNER));
			bannerImageURL = bannerData.getString(Banners.IMAGE.getName());
			bannerRedirectURL = bannerData.getString(Banners.REDIRECT_URL
					.getName());
			Log.e("fragmenthome", "fragmenthome " + bannerImageURL);
			Glide.with(this).load(bannerImageURL)
					.placeholder(R.drawable.placeholder_600_136).into(mBannerPlace);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the integer preferences "weatherCode" and "weather_temp" and turns the code into a
	 * string, so it can be matched against the string lists in weatherBackgroundResource and
	 * weatherStyle.
	 */
	public void updateWeaterHeader() {
		if (getActivity() == null) {
			return;
		}
		try {
			log.showLog("update weather ui");
			String code = ""
					+ PreferencesUtil
							.saveedDataInteger(mActivity, "weatherCode");
			log.showLog(code);
			log.showLog(PreferencesUtil.saveedDataInteger(mActivity,
					"weather_temp") + "");

			mHeader.setBackgroundResource(weatherBackgroundResource(code));
			mTemperature.setText(PreferencesUtil.saveedDataInteger(mActivity,
					"weather_temp") + "°C");

			mWeatherStyle.setText(weatherStyle(code));

			Calendar calendar = Calendar.getInstance();

			// Pads single-digit minutes only: at 7:05 the minute 5 becomes "05" and the time reads
			// "7:05", with the hour left unpadded.
			String minutes = calendar.get(Calendar.MINUTE) + "";
			if (minutes.length() == 1) {
				minutes = "0" + minutes;
			}

			mTime.setText((calendar.get(Calendar.HOUR_OF_DAY) + ":" + minutes));
			// Calendar.MONTH is zero-based, so 1 is added to give 1 to 12.
			mDate.setText(Utils.getDateStringHome(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
					getResources().getString(R.string.lang)));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before the database loads below, so the header shows stored weather at once.
		updateWeaterHeader();
		
		try {
			log.showLog("before buildflights");
			// Builds the flight arrays only when flightsAll is empty. The tab click further down
			// reads flightsTodayArrival or flightsTodayDeparture, so this has to come first.
			if(db_bud.flightsAll.length() == 0){
				db_bud.buildFlights(null);	
			}
			
			log.showLog("after buildflights");
			if(db_bud.couponsArray.size() == 0){
				db_bud.loadCouponsFromDB();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		

		// check departures or arrivals were selected
		if (mDeparturesIsVisible) {
			mTabDepartures.performClick();
		} else {
			mTabArrivals.performClick();
		}
		actionBar.setVisibility(View.GONE);
		// Background refreshes start after the stored data has been shown; their results arrive
		// later in onTaskCompleted.
		parseAllDataFromParseCom();
		setupWeatherHeader();
		showBannerWithLink();
		setupMainNews();
		MainBannersTask.getData(mActivity);

	}

	/**
	 * Reads column 0 as the title and column 1 as the lead of the first row from getMainNews. The
	 * layout is made visible when a row exists and is not hidden again here.
	 */
	private void setupMainNews() {
		Cursor mainNewsCursor = db_bud.getMainNews();
		mainNewsCursor.moveToFirst();
		if (mainNewsCursor != null && mainNewsCursor.getCount() > 0) {
			mNewsTitle.setText(mainNewsCursor.getString(0));
			mNewsLead.setText(mainNewsCursor.getString(1));
			mMainNewsLayout.setVisibility(View.VISIBLE);
		}
		mainNewsCursor.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Picks the header drawable from the weather code and a day or night flag. Day is any hour
	 * from the month's sunrise hour through its sunset hour, inclusive. Example: in June the
	 * sunset hour is 20, so at 20:40 the hour 20 still counts as day, but at 21:10 it is night and
	 * code "113" gives bud_night_clear.
	 */
	private int weatherBackgroundResource(String code) {
		code = code.trim();
		String day_night = "";

		Calendar calendar = Calendar.getInstance();

		int int_month = calendar.get(Calendar.MONTH) + 1; // 1 - 12

		// Defaults kept by months that change only one bound: April and September keep sunset 19,
		// and May to August keep sunrise 5.
		int int_min_sunrise = 5;
		int int_max_sunset = 19;

		switch (int_month) {
		case 1:

			int_min_sunrise = 7;
			int_max_sunset = 16;
			break;
		case 2:
			int_min_sunrise = 7;
			int_max_sunset = 17;
			break;
		case 3:
			int_min_sunrise = 6;
			int_max_sunset = 18;
			break;
		case 4:
			int_min_sunrise = 6;
			break;
		case 5:

			int_max_sunset = 20;
			break;
		case 6:

			int_max_sunset = 20;
			break;
		case 7:

			int_max_sunset = 20;
			break;
		case 8:

			int_max_sunset = 20;
			break;
		case 9:
			int_min_sunrise = 6;
			break;
		case 10:
			int_min_sunrise = 7;
			int_max_sunset = 18;
			break;
		case 11:
			int_min_sunrise = 6;
			int_max_sunset = 16;
			break;
		case 12:
			int_min_sunrise = 7;
			int_max_sunset = 16;
			break;

		default:

		}

		if (calendar.get(Calendar.HOUR_OF_DAY) >= int_min_sunrise
				&& calendar.get(Calendar.HOUR_OF_DAY) <= int_max_sunset) {
			day_night = "day";
		} else {
			day_night = "night";
		}

		log.showLog(day_night);

		int mWeatherBackgroundRid = 0;
		if (code.equals("365") || code.equals("362") || code.equals("359")
				|| code.equals("356") || code.equals("353") || code.equals("311")
				|| code.equals("308") || code.equals("305") || code.equals("302")
				|| code.equals("299") || code.equals("296") || code.equals("293")
				|| code.equals("284") || code.equals("281") || code.equals("266")
				|| code.equals("263") || code.equals("185") || code.equals("182")
				|| code.equals("176")) { // Rain

			if (day_night.equals("day")) {
				mWeatherBackgroundRid = R.drawable.bud_day_rain;
			} else {
				mWeatherBackgroundRid = R.drawable.bud_night_rain;
			}

		} else {
			mWeatherBackgroundRid = R.drawable.bud_day_cloudy;
		}

		if (code.equals("260") || code.equals("248") || code.equals("143")) { // FOG

			if (day_night.equals("day")) {
				mWeatherBackgroundRid = R.drawable.bud_day_fog;
			} else {
				mWeatherBackgroundRid = R.drawable.bud_night_fog;
			}

		}

		if (code.equals("395") || code.equals("377") || code.equals("374") || // snow
				code.equals("371") || code.equals("368") || code.equals("350")
				|| code.equals("338") || code.equals("335") || code.equals("332")
				|| code.equals("329") || code.equals("326") || code.equals("323")
				|| code.equals("320") || code.equals("317") || code.equals("314")
				|| code.equals("230") || code.equals("227") || code.equals("179")) {

			if (day_night.equals("day")) {
				mWeatherBackgroundRid = R.drawable.bud_day_snow;
			} else {
				mWeatherBackgroundRid = R.drawable.bud_night_snow;
			}

		}

		if (code.equals("113")) { // SUNNY OR CLEAR
			if (day_night.equals("day")) {
				mWeatherBackgroundRid = R.drawable.bud_day_sunny;
			} else {
				mWeatherBackgroundRid = R.drawable.bud_night_clear;
			}

		}

		if (code.equals("119") || code.equals("116") || code.equals("122")) { // CLOUDY
			if (day_night.equals("day")) {
				mWeatherBackgroundRid = R.drawable.bud_day_cloudy;
			} else {
				mWeatherBackgroundRid = R.drawable.bud_nght_cloudy;
			}

		}

		if (code.equals("200") || code.equals("386") || code.equals("389")
				|| code.equals("392")) { // THUNDERSTORM
			if (day_night.equals("day")) {
				mWeatherBackgroundRid = R.drawable.bud_day_storm;
			} else {
				mWeatherBackgroundRid = R.drawable.bud_night_storm;
			}
		}

		return mWeatherBackgroundRid;
	}

	/**
	 * Unlike weatherBackgroundResource this does not trim the code, and an unlisted code yields an
	 * empty string. Day or night only matters for code 113.
	 */
	private String weatherStyle(String code) {

		Calendar calendar = Calendar.getInstance();

		// Same month-based sunrise and sunset table as weatherBackgroundResource; the two copies
		// have to change together.
		int int_month = calendar.get(Calendar.MONTH) + 1; // 1 - 12

		int int_min_sunrise = 5;
		int int_max_sunset = 19;

		switch (int_month) {
		case 1:

			int_min_sunrise = 7;
			int_max_sunset = 16;
			break;
		case 2:
			int_min_sunrise = 7;
			int_max_sunset = 17;
			break;
		case 3:
			int_min_sunrise = 6;
			int_max_sunset = 18;
			break;
		case 4:
			int_min_sunrise = 6;
			break;
		case 5:

			int_max_sunset = 20;
			break;
		case 6:

			int_max_sunset = 20;
			break;
		case 7:

			int_max_sunset = 20;
			break;
		case 8:

			int_max_sunset = 20;
			break;
		case 9:
			int_min_sunrise = 6;
			break;
		case 10:
			int_min_sunrise = 7;
			int_max_sunset = 18;
			break;
		case 11:
			int_min_sunrise = 6;
			int_max_sunset = 16;
			break;
		case 12:
			int_min_sunrise = 7;
			int_max_sunset = 16;
			break;

		default:

		}

		String day_night = "";

		if (calendar.get(Calendar.HOUR_OF_DAY) >= int_min_sunrise
				&& calendar.get(Calendar.HOUR_OF_DAY) <= int_max_sunset) {
			day_night = "day";
		} else {
			day_night = "night";
		}

		String weatherString = "";

		// The six code groups share no codes, so at most one block assigns weatherString and their
		// order does not change the result.
		if (code.equals("365") || code.equals("362") || code.equals("359")
				|| code.equals("356") || code.equals("353") || code.equals("311")
				|| code.equals("308") || code.equals("305") || code.equals("302")
				|| code.equals("299") || code.equals("296") || code.equals("293")
				|| code.equals("284") || code.equals("281") || code.equals("266")
				|| code.equals("263") || code.equals("185") || code.equals("182")
				|| code.equals("176")) { // Rain

			weatherString = mActivity.getString(R.string.weather_rain);

		}

		if (code.equals("260") || code.equals("248") || code.equals("143")) { // FOG
			weatherString = mActivity.getString(R.string.weather_fog);
		}

		if (code.equals("395") || code.equals("377") || code.equals("374") || // snow
				code.equals("371") || code.equals("368") || code.equals("350")
				|| code.equals("338") || code.equals("335") || code.equals("332")
				|| code.equals("329") || code.equals("326") || code.equals("323")
				|| code.equals("320") || code.equals("317") || code.equals("314")
				|| code.equals("230") || code.equals("227") || code.equals("179")) {
			weatherString = mActivity.getString(R.string.weather_snow);
		}

		if (code.equals("113")) { // SUNNY OR CLEAR

			if (day_night.equals("day")) {
				weatherString = mActivity.getString(R.string.wheater_sunny);
			} else {
				weatherString = mActivity.getString(R.string.weather_clear);
			}
		}

		if (code.equals("119") || code.equals("116") || code.equals("122")) { // CLOUDY
			weatherString = mActivity.getString(R.string.weather_cloudy);
		}

		if (code.equals("200") || code.equals("386") || code.equals("389")
				|| code.equals("392")) { // THUNDERSTORM
			weatherString = mActivity.getString(R.string.weather_storm);
		}

		return weatherString;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.addtofav:

			FragmentFavorites fragment = FragmentFavorites.newInstance();
			mActivity.pushFragments(
					"tab_flights", fragment, true, true);

			break;
		case R.id.arrivals:

			// Restyles only when the arrivals tab was not active; showArrivalsView still runs
			// either way, and the click issued from onResume depends on that.
			if ((Integer) (v.getTag()) == 0) {
				mTabArrivals.setTag(1);
				mTabArrivals
						.setImageResource(R.drawable.bud_arrivals_active);
				mTabArrivalsText.setTextColor(Color.WHITE);
				mTabDepartures.setTag(0);
				mTabDepartures
						.setImageResource(R.drawable.bud_departures_inactive);
				mTabDeparturesText.setTextColor(mActivity.getResources()
						.getColor(R.color.tab_gray));
			}

			showArrivalsView();

			break;

		case R.id.departures:

			if ((Integer) (v.getTag()) == 0) {
				mTabDepartures.setTag(1);
				mTabDepartures
						.setImageResource(R.drawable.bud_departures_active);
				mTabDeparturesText.setTextColor(Color.WHITE);
				mTabArrivals.setTag(0);
				mTabArrivals
						.setImageResource(R.drawable.bud_arrivals_inactive);
				mTabArrivalsText.setTextColor(mActivity.getResources()
						.getColor(R.color.tab_gray));
			}

			showDepatureView();

			break;

		case R.id.banner:
			// bannerRedirectURL stays null until showBannerWithLink succeeds, so a tap before then
			// opens nothing. The analytics event is still sent, with a null label.
			if (bannerRedirectURL != null) {
				Intent myAndroidAppIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(bannerRedirectURL));
				try {
					// ActivityNotFoundException, thrown when no installed app handles the URL, is
					// caught so the tap does not crash the screen.
					startActivity(myAndroidAppIntent); // link to redirect
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_BANNER, bannerRedirectURL, "");
			break;

		case R.id.main_news:

			FragmentNews fragmentNews = FragmentNews.newInstance();
			mActivity.pushFragments("tab_more",
					fragmentNews, true, true);
			break;

		case R.id.rl_lang_cont:
			// The dialog is built on the static MainActivity.mAct rather than on this fragment's
			// mActivity.
			DialogLang.create(MainActivity.mAct,
					MainActivity.mAct.getString(R.string.language));
			break;
		default:
			break;
		}

	}

	/**
	 * Rebuilds the departures list from flightsTodayDeparture and records the direction in the
	 * static Global.homeList.
	 */
	private void showDepatureView() {

		mArrivalIsVisible = false;
		mDeparturesIsVisible = true;

		Global.homeList = "departure";
		// A new array is used instead of clearing the old one, and the new reference is handed to
		// the adapter below.
		flightsList = new JSONArray();

		JSONArray flightsTodayList = db_bud.flightsTodayDeparture;

		for (int i = 0; i < flightsTodayList.length(); i++) {
			JSONObject obj;
			try {
				obj = flightsTodayList.getJSONObject(i);
				// Keeps a flight only when its CUSTOM005 flag is true and its SST value is not
				// "SL". A flight lacking either key throws a JSONException, which skips just that
				// entry.
				if (obj.getBoolean(Flights.CUSTOM005.getName())) {
					if (!obj.getString(Flights.SST.getName()).equals("SL")) {
						flightsList.put(obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mAdapter.notifyDataSetChanged(flightsList);

	}

	/**
	 * Mirror of showDepatureView for flightsTodayArrival, with the same CUSTOM005 and SST filter
	 * and the same array replacement.
	 */
	private void showArrivalsView() {

		mArrivalIsVisible = true;
		mDeparturesIsVisible = false;

		Global.homeList = "arrival";
		flightsList = new JSONArray();

		JSONArray flightsTodayList = db_bud.flightsTodayArrival;

		for (int i = 0; i < flightsTodayList.length(); i++) {
			JSONObject obj;
			try {
				obj = flightsTodayList.getJSONObject(i);
				if (obj.getBoolean(Flights.CUSTOM005.getName())) {
					if (!obj.getString(Flights.SST.getName()).equals("SL")) {
						flightsList.put(obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		log.showLog("showarrival " + flightsList.length());
		mAdapter.notifyDataSetChanged(flightsList);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			// ListView positions count header rows, such as the pull-to-refresh header. With one
			// header, tapping the first flight gives position 1 and index 0.
			int indexPosition = position - mFlightList.getHeaderViewsCount();
			log.showLog("position selected " + indexPosition);

			// Global.showFlight is set only for an index inside flightsList, so an out-of-range
			// tap leaves the previous selection in place.
			if ((flightsList.length() > indexPosition) && (indexPosition >= 0)) {
				Global.showFlight = flightsList.getJSONObject(indexPosition).getString(
						Flights.OBJECTID.getName());
			}

			// An out-of-range index throws here, which skips the analytics event, but the catch
			// lets the navigation below still run.
			String name = flightsList.getJSONObject(indexPosition).getString(
					Flights.HONNAN.getName());
			AnalyticsHelper.getInstance().sendFAEvent(
					AnalyticsHelper.EVENT_HOME, AnalyticsHelper.NAME_FLIGHT,
					name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs for every tap; the flights screen takes its selection from Global.showFlight.
		mActivity.pushFragments("tab_flights",
				FragmentFlights.newInstance(), true, true);

	}

	/**
	 * Types WEATHER and MAINBANNER come from the weather and banner tasks; every other type is taken as news or
	 * flights data. Both tasks started in parseAllDataFromParseCom report here, so this can run
	 * more than once per refresh.
	 */
	@Override
	public void onTaskCompleted(int taskType) {

		if (taskType == WEATHER) { // weather data
			updateWeaterHeader();
		} else if (taskType == MAINBANNER) { // main banner data
			showBannerWithLink();
			Log.e("ontask mainbanner", "ontask mainbanner");
		} else {
			// A task can finish after the view is destroyed or the fragment detached, so the news
			// cursor and its views are touched only while attached.
			if(getView() != null && getActivity() != null && isAdded()) {
				setupMainNews();
			}

			Log.d("REFRESH_LIST", "+++ onTaskCompleted: " + taskType);
			// Any completion that is neither WEATHER nor MAINBANNER stops the refresh spinner,
			// including the news task, which finishes independently of the flights task.
			mFlightList.onRefreshComplete();

			// Rebuilds the visible list from the database arrays; at most one flag is true, so
			// only the shown direction is reloaded.
			if(getView() != null) {
				if (mArrivalIsVisible) {
					showArrivalsView();
				}
				if (mDeparturesIsVisible) {
					showDepatureView();
				}
			}
		}


	}
}
