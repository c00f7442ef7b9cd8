/*
 * Shows arrival and departure flights as lists grouped by day, filters them from a search box, and
 * opens a popup with one flight's details, gate countdown, favorite, share and contact actions. A
 * refresh from the action bar, or from a Timer task every three minutes, runs
 * SplshGetAllFlightsRest. When that task reports back, onTaskCompleted(int) rebuilds the visible
 * list from the day arrays held in db_bud. showArrivalsView and showDepartureViewView fill
 * allFlights and the section titles that AdapterFlightsSection renders, and serachInArrayList
 * filters that same allFlights. The popup's refresh button runs UpdateOneFlight, whose
 * onTaskCompleted(boolean) rebuilds the popup for updatedObjectId, while the tab flags,
 * Global.homeList and Global.showFlight carry state across pauses.
 */
package com.calveza.airport.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.adapters.AdapterFlightsSection;
import com.calveza.airport.customviews.HeaderListView;
import com.calveza.airport.customviews.RightDrawableOnTouchListener;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.FavoriteType;
import com.calveza.airport.enums.Flights;
import com.calveza.airport.task.OnTaskCompleted;
import com.calveza.airport.task.SaveFavirteTask;
import com.calveza.airport.task.SplshGetAllFlightsRest;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.task.UpdateOneFlight;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.ToastUtils;
import com.calveza.airport.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes two task callbacks: onTaskCompleted(int) after a whole-list refresh and
 * onTaskCompleted(boolean) after a single-flight update. The view clicks it handles itself are
 * those of the two tab images registered in initLayout.
 */
public class FragmentFlights extends BaseFragment implements
        android.view.View.OnClickListener, SplshOnTaskCompleted,
        OnTaskCompleted {

    /**
     * Action bar button that onResume installs as the home action; it supplies the refresh icon
     * and, when tapped, starts a refresh that shows the blocking progress dialog.
     */
    public class refresh implements ActionBar.Action {

        @Override
        public int getDrawable() {
            return R.drawable.ic_action_refresh_main;
        }

        @Override
        public void performAction(View view) {
            // Passing true shows progressDialog and asks only for the list of the tab currently
            // shown; the dialog is closed when the task reports back through onTaskCompleted(int).
            refreshFlights(true);
        }

    }

    /**
     * Handles a tap in the share list built by share(). The index follows the item order there: 0
     * for Facebook, 1 for Twitter, 2 for email. Each of the three cases sends shareText, which the
     * popup's share button formats just before it calls share().
     */
    private class SelectItemClick implements
            android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The list dialog is closed first in every case, including an index outside 0 to 2,
            // which then does nothing else.
            dialog.dismiss();

            switch (which) {
                case 0:
                    // The callbacks registered here have empty bodies, so the fragment does not
                    // react whether the post succeeds, is cancelled or fails.
                    CallbackManager callbackManager = CallbackManager.Factory
                            .create();
                    ShareDialog shareDialog = new ShareDialog(getActivity());

                    shareDialog.registerCallback(callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException error) {
                                }
                            });

                    // canShow reports whether the SDK can present a link share; when it can't, the
                    // tap ends with no message. The link carries shareText as its quote, and any
                    // exception from show is swallowed so the fragment keeps running.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(
                                        Uri.parse("http://www.flightinfo.example"))
                                .setQuote(shareText).build();
                        try {
                            ShareDialog.show(getActivity(), linkContent);

                        } catch (Exception e) {

                        }

                    }

                    break;
                case 1:
                    // The tweet text goes into the text parameter of a web intent URL, which
                    // ACTION_VIEW hands to whichever app or browser claims it.
                    String tweetUrl = "https://twitter.com/intent/tweet?source=webclient&text="
                            + shareText;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(tweetUrl));
                    startActivity(i);
                    break;

                case 2:

                    Intent email = new Intent(Intent.ACTION_SEND);
                    // An empty recipient array leaves the address for the user to fill in.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                    email.putExtra(Intent.EXTRA_SUBJECT, "Flight Info");
                    email.putExtra(Intent.EXTRA_TEXT, shareText);
                    // need this to prompts email client only
                    email.setType("message/rfc822");

                    try {
                        // If starting the chooser throws ActivityNotFoundException, a short toast
                        // reports that no mail app is present.
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils.showShortToastMessage(getActivity(), R.string.no_email_software);
                    }

                    break;
            }
        }

    }

    /**
     * Tagged logger behind the debug traces throughout the fragment.
     */
    private SpecLogger logger = new SpecLogger("Fragmentflights", this
            .getClass().getSimpleName());

    public ProgressDialog progress;
    /**
     * Non-cancellable dialog shown for list refreshes, favorite changes and single-flight updates.
     * It is created in onCreateView, so refreshFlights and the popup buttons depend on that having
     * run. onTaskCompleted(int), the arrivals view after a refresh, showOptions and the favorite
     * task callbacks close or hide it.
     */
    public ProgressDialog progressDialog;
    /**
     * Root of the inflated layout; initLayout finds every list and tab view through it, so
     * onCreateView assigns it before calling initLayout.
     */
    private static View mainView;
    /**
     * Set as a pair by the two show methods, so at most one is true; both are false until the
     * first show. They decide which list onTaskCompleted(int) rebuilds, which list name
     * refreshFlights(true) requests, and whether the popup starts with its web check-in button
     * hidden.
     */
    private boolean mArrivalVisible;
    private boolean mDepaturesVisible;
    private ImageView mTabArrivals;
    private TextView mTabArrivalsText;
    private ImageView mTabDepartures;
    private TextView mTabDeparturesText;
    public HeaderListView mFlightListWithSection;
    /**
     * Replaced by a new adapter each time a list is shown or a search runs, so the favorite
     * buttons' notifyDataSetChanged reaches whichever adapter is current.
     */
    private AdapterFlightsSection sAdapter;
    /**
     * Day arrays of the visible tab in yesterday, today, tomorrow order, with empty days left out.
     * The show methods clear and refill this same list object and serachInArrayList reads it, so a
     * search covers only the tab shown last.
     */
    private ArrayList<JSONArray> allFlights = new ArrayList<JSONArray>();
    /**
     * Search result arrays, cleared at the start of every search and handed to the new adapter; a
     * day with no matching flight gets no array here.
     */
    private ArrayList<JSONArray> allFlightsTemp = new ArrayList<JSONArray>();

    /**
     * Cleared and given to the first adapter in initLayout; the show methods build local lists of
     * the same name instead, and no code here adds to this field.
     */
    private ArrayList<String> allFlightsSections = new ArrayList<String>();

    /**
     * Favorite state of the flight in the popup, loaded from db_bud when the popup is built and
     * flipped by the star button before its save or delete task reports.
     */
    private boolean isFavorte = false;
    private EditText mSearch;
    /**
     * Favorite counts read when the popup is built; the star button checks them against the
     * per-direction limits without rereading them after a save.
     */
    private int countArrivalFav;
    private int countDepartures;
    /**
     * One Timer serves the fragment's whole life. onPause cancels only the task, so the same Timer
     * can take a new task on the next resume; onDestroy cancels the Timer itself.
     */
    Timer timer = new Timer();
    /**
     * Task set by the latest doTimerTask call. stopTask cancels only this one, so a second
     * doTimerTask before a stop would leave the earlier task running with no reference to it.
     */
    TimerTask mTimerTask;
    /**
     * Marks that a list refresh was started; the show methods clear it, and the arrivals view also
     * dismisses progressDialog when it finds it set.
     */
    private boolean isfromRefresh;

    /**
     * Direction of the popup's flight as a string. The branches treat "1" as an arriving flight
     * (transport button, belt row, no gate block) and "0" as a departing one (shopping button,
     * check-in row, lounge row).
     */
    private String popup_direction;
    /**
     * Parts of the share text captured when the popup is built and formatted only when the share
     * button is tapped. A part that a build doesn't set, such as the cities for a direction other
     * than "0" or "1", keeps the previous popup's value.
     */
    private String share_Flight_Company;
    private String share_Flight_Number;
    private String share_Country_From;
    private String share_Country_To;
    private String share_Time;
    private String share_When;
    /**
     * Built by the popup's share button and read by every SelectItemClick case.
     */
    private String shareText;
    /**
     * Object id of the flight whose popup refresh button was tapped last; onTaskCompleted(boolean)
     * rebuilds the popup for it.
     */
    private String updatedObjectId;
    /**
     * Anchor view that showOptions centres the popup on.
     */
    private static RelativeLayout mContent;
    private DBBudSQLLiteDatabase db_bud;
    /**
     * The single popup this fragment shows. It is kept while showing so a refresh can refill the
     * same layout, and set to null by its close button.
     */
    private PopupWindow optionspu;
    /**
     * Contact values for the current popup, kept in fields because the click listeners read them
     * when tapped, not when created; a listener left from an earlier build therefore sees the
     * latest popup's values.
     */
    private String phonenumber;
    private String webAddress;
    private String twitter;
    private String fb;
    private String emailAddress;
    /**
     * Countdown thread of the newest popup; stopThread interrupts it on pause, on destroy, on
     * close, on leaving through the bottom buttons and before a new countdown starts.
     */
    private Thread gateThread;
    private String baggageLink;
    /**
     * Inputs the countdown thread reads every second. Being fields, a newer popup's values replace
     * them for any thread still running.
     */
    private String mGotoGateTime;
    private String mToday;
    private String mYesterday;
    private String mTomorow;
    private String mGateNumber;
    private String airlinePhone;
    /**
     * Confirmation dialog for dialing, rebuilt on each tap of a call target.
     */
    private AlertDialog callingDialog;
    private String airlineEmailAddress;
    private String webcheckin;
    private AlertDialog list_dialog;
    /**
     * Flight id of the current popup, used by the favorite and navigation buttons after the build
     * has returned.
     */
    private String objectIdPopUp;

    /**
     * Creates the fragment with no arguments; its views and data are set up in onCreateView and
     * onResume.
     */
    public static FragmentFlights newInstance() {
        return new FragmentFlights();
    }

    /**
     * Starts the background refresh: the first run is immediate (delay 0), then it repeats every
     * 1000 * 60 * 3 = 180000 ms, three minutes. run executes on the Timer's own thread, which is
     * why refreshFlights moves its work to the UI thread. onResume calls this and onPause cancels
     * the task through stopTask.
     */
    public void doTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                checkOnAirport();
                refreshFlights(false);

            }
        };
        timer.schedule(mTimerTask, 0, 1000 * 60 * 3);
    }

    public void refreshFlights(final boolean showDialog) {
        // Posted to the UI thread because the Timer thread calls this method too, and showing the
        // dialog and launching the task have to happen on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isfromRefresh = true;
                if (showDialog) {
                    // Only user-requested refreshes show the blocking dialog; the timer's
                    // refreshes run without it and pass null where a list name would go.
                    progressDialog.show();
                    String whichList = null;
                    if (mArrivalVisible) {
                        whichList = "arrival";
                    } else {
                        whichList = "departure";
                    }
                    // The task is given this fragment as its listener, so its completion comes
                    // back here and rebuilds whichever tab is visible at that moment.
                    new SplshGetAllFlightsRest(FragmentFlights.this, db_bud, whichList, mActivity)
                            .executeOnExecutor(ThreadPoolManager.getExecutor(), (Void[]) null);
                } else {
                    new SplshGetAllFlightsRest(FragmentFlights.this, db_bud, null, mActivity).executeOnExecutor(
                            ThreadPoolManager.getExecutor(), (Void[]) null);
                }

            }
        });

    }

    /**
     * Cancels only the scheduled task, leaving the Timer able to take the next one; before the
     * first doTimerTask there is nothing to cancel.
     */
    public void stopTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.showLog("FragmentFlights created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_flights, null);
        setCommonlayout(mainView);
        // db_bud holds the day arrays the show methods read, so it is set here before onResume
        // shows any list.
        db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());

        checkOnAirport();
        initLayout();

        progress = new ProgressDialog(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.dialog_data_refresh));
        // Neither a back press nor a touch outside closes this dialog, so every path that shows it
        // relies on a callback or a later step to dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        return mainView;
    }

    /**
     * Finds the views, installs the search listeners and an empty adapter. Tag 1 marks the active
     * tab image and 0 the inactive one; onClick reads the tag to decide whether to restyle the
     * tabs.
     */
    private void initLayout() {
        mContent = (RelativeLayout) mainView.findViewById(R.id.content);

        mTabArrivals = (ImageView) mainView.findViewById(R.id.arrivals);
        mTabArrivals.setOnClickListener(this);
        mTabArrivals.setTag(1);
        mTabDepartures = (ImageView) mainView.findViewById(R.id.departures);
        mTabDepartures.setOnClickListener(this);
        mTabDepartures.setTag(0);
        mTabArrivalsText = (TextView) mainView.findViewById(R.id.arrival_text);
        mTabDeparturesText = (TextView) mainView.findViewById(R.id.departures_text);

        mFlightListWithSection = (HeaderListView) mainView.findViewById(R.id.list);

        mSearch = (EditText) mainView.findViewById(R.id.search);
        mSearch.setSelectAllOnFocus(false);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // The search key, the done key or a hardware enter press puts the clear icon
                    // on the right of the field. Since && binds tighter than ||, the enter test is
                    // one clause; the IME actions are tested first, so a null event for them is
                    // never read, and any other exception is printed. Returning false lets the
                    // default editor handling continue.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // show the clear icon once a search is submitted
                        mSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_ic_close, 0);
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        mSearch.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (event.getX() >= (mSearch.getRight() - mSearch.getCompoundDrawables()[2].getBounds().width())) {

                        mSearch.setCompoundDrawables(null, null,
                                getResources().getDrawable(R.drawable.ic_action_ic_search_left), null);
                        mSearch.setText("");
                        if (mArrivalVisible) {
                            Global.homeList = "arrival";

                            showArrivalsView("");
                            mTabArrivals.setTag(1);
                            mTabDepartures.setTag(0);
                        }
                        if (mDepaturesVisible) {
                            Global.homeList = "departure";
                            showDepartureViewView("");
                            mTabArrivals.setTag(0);
                            mTabDepartures.setTag(1);
                        }

                        hide_keyboard(mActivity);
                    }
                }
                return false;
            }
        });

        // Tapping the right-hand drawable clears the search. serachInArrayList("") keeps every
        // flight, because every string contains the empty string, and setText("") also fires the
        // watcher added in onResume, whose empty-text branch rebuilds the visible tab. Returning
        // false leaves the touch to normal handling.
        mSearch.setOnTouchListener(new RightDrawableOnTouchListener(mSearch) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {

                mSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_ic_search_left, 0);
                mSearch.setText("");
                serachInArrayList("");
                hide_keyboard(mActivity);

                return false;
            }

        });

        // Both lists are emptied so the first adapter starts with no rows; flights appear once
        // onResume calls a show method.
        allFlights.clear();
        allFlightsSections.clear();

        sAdapter = new AdapterFlightsSection(getActivity(), allFlights, allFlightsSections, getResources().getString(
                R.string.lang), this);

        mFlightListWithSection.setAdapter(sAdapter);
    }

    /**
     * Filters the visible tab's day arrays into allFlightsTemp. A flight matches when the
     * lowercased search string occurs in its HONNAN, JARATSZAM or AIRLINE value, or in JARAT
     * followed by JARATSZAM; for JARAT "AB" and JARATSZAM "123", the search "b12" matches through
     * "ab123". Days with no match get no array and no title.
     */
    private void serachInArrayList(String searchString) {

        allFlightsTemp.clear();
        String lang = getResources().getString(R.string.lang);
        ArrayList<String> tempAllFlightsSections = new ArrayList<String>();

        logger.showLog("search in " + allFlights.size());
        for (int i = 0; i < allFlights.size(); i++) {
            try {
                JSONArray in = allFlights.get(i);
                JSONArray out = new JSONArray();
                for (int j = 0; j < in.length(); j++) {
                    if (in.getJSONObject(j).getString(Flights.HONNAN.getName()).toLowerCase(Locale.getDefault())
                            .contains(searchString.toLowerCase(Locale.getDefault()))
                            || in.getJSONObject(j).getString(Flights.JARATSZAM.getName())
                            .toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault()))
                            || in.getJSONObject(j).getString(Flights.AIRLINE.getName())
                            .toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault()))
                            || (in.getJSONObject(j).getString(Flights.JARAT.getName()).toLowerCase(Locale.getDefault())
                            + in.getJSONObject(j).getString(Flights.JARATSZAM.getName())
                            .toLowerCase(Locale.getDefault())).contains(searchString.toLowerCase(Locale.getDefault())))

                    {
                        out.put(in.get(j));
                    }
                }
                if (out.length() > 0) {
                    allFlightsTemp.add(out);
                    // The section title comes from the first kept flight's day flags: TEGNAP equal
                    // to 1 gives the day before today, MA today and HOLNAP the day after, written
                    // from Utils as month name, day number and day name.
                    if (out.getJSONObject(0).getInt(Flights.TEGNAP.getName()) == 1) {
                        Calendar myDate = Calendar.getInstance();
                        myDate.add(Calendar.DAY_OF_YEAR, -1);
                        tempAllFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang)
                                + ", " + Utils.getDayName(myDate, lang));

                    } else if (out.getJSONObject(0).getInt(Flights.MA.getName()) == 1) {
                        Log.e("ma added", " section ma added");
                        Calendar myDate = Calendar.getInstance();
                        tempAllFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang)
                                + ", " + Utils.getDayName(myDate, lang));

                    } else if (out.getJSONObject(0).getInt(Flights.HOLNAP.getName()) == 1) {
                        Calendar myDate = Calendar.getInstance();
                        myDate.add(Calendar.DAY_OF_YEAR, 1);

                        Log.e("holnap added", "section holnap added " + myDate.get(Calendar.DAY_OF_MONTH));
                        tempAllFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang)
                                + ", " + Utils.getDayName(myDate, lang));

                    }
                }

            } catch (JSONException e) {
                // A JSON error inside one day array is printed and the loop carries on with the
                // next array.
                e.printStackTrace();
            }

        }

        sAdapter = new AdapterFlightsSection(getActivity(), allFlightsTemp, tempAllFlightsSections, lang, this);

        mFlightListWithSection.setAdapter(sAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                logger.showLog("ontask1 aftertextchange");
                // Every text change reruns the filter; emptying the field instead rebuilds the
                // full list of whichever tab is visible, which also moves the list back to its
                // first CUSTOM005 flight.
                if (s.length() > 0) {
                    serachInArrayList(s.toString());
                } else {
                    if (mArrivalVisible) {
                        showArrivalsView("");
                        mTabArrivals.setTag(1);
                        mTabDepartures.setTag(0);
                    }
                    if (mDepaturesVisible) {
                        showDepartureViewView("");
                        mTabArrivals.setTag(0);
                        mTabDepartures.setTag(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        actionBar.setTitle(R.string.menu_flights);
        // The refresh action is set as the home action on every resume.
        actionBar.setHomeAction(new refresh());

        // The transport and shopping buttons set Global.showFlight before leaving this screen, so
        // coming back reopens the popup for that flight; it is cleared straight after so a later
        // resume doesn't reopen it.
        if (!Global.showFlight.equals("")) {
            showOptions(getActivity(), Global.showFlight, true);
            Global.showFlight = "";
        }
        logger.showLog("onresume " + Global.homeList);
        // Global.homeList names the tab to restore. The show method called inside sets it again
        // and the line after the two ifs clears it, so it is empty after resume until the next
        // show. With no name, the arrivals list is shown while the tab images keep their current
        // styling.
        if (!Global.homeList.equals("")) {
            if (Global.homeList.equals("arrival")) {
                mTabArrivals.setTag(1);
                mTabArrivals.setImageResource(R.drawable.bud_arrivals_active);
                mTabArrivalsText.setTextColor(Color.WHITE);
                mTabDepartures.setTag(0);
                mTabDepartures.setImageResource(R.drawable.bud_departures_inactive);
                mTabDeparturesText.setTextColor(getActivity().getResources().getColor(R.color.tab_gray));
                showArrivalsView("");
            }
            if (Global.homeList.equals("departure")) {
                logger.showLog("onresume departure 2");

                mTabDepartures.setTag(1);
                mTabDepartures.setImageResource(R.drawable.bud_departures_active);
                mTabDeparturesText.setTextColor(Color.WHITE);
                mTabArrivals.setTag(0);
                mTabArrivals.setImageResource(R.drawable.bud_arrivals_inactive);
                mTabArrivalsText.setTextColor(getActivity().getResources().getColor(R.color.tab_gray));
                showDepartureViewView("");

            }
            Global.homeList = "";
        }
        else {
            showArrivalsView("");
        }

        // Scheduled after a list is already on screen; the first timer run follows at once and
        // refreshes without a dialog.
        doTimerTask();

    }

    /**
     * Stops a fling in progress by calling the private endFling of AbsListView's fling runnable
     * through reflection. If the field or method isn't there, or access fails, the exception is
     * ignored and the click carries on.
     */
    private void stopScroll(AbsListView view) {
        try {
            Field mFlingRunnable = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingRunnable.setAccessible(true);
            Object mFlinger = mFlingRunnable.get(view);
            if (mFlinger != null) {
                Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                m.setAccessible(true);
                m.invoke(mFlinger);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // Any fling is stopped before the list content is replaced under it.
        stopScroll(mFlightListWithSection.getListView());
        switch (view.getId()) {
            case R.id.arrivals: {
                // Tag 0 means this tab is inactive, so both tab images and labels are restyled;
                // tapping the active tab skips that but still rebuilds its list and its scroll
                // position.
                if (((Integer) view.getTag()) == 0) {
                    mTabArrivals.setTag(1);
                    mTabArrivals.setImageResource(R.drawable.bud_arrivals_active);
                    mTabArrivalsText.setTextColor(Color.WHITE);
                    mTabDepartures.setTag(0);
                    mTabDepartures.setImageResource(R.drawable.bud_departures_inactive);
                    mTabDeparturesText.setTextColor(getActivity().getResources().getColor(R.color.tab_gray));
                }
                showArrivalsView("");
                break;
            }
            case R.id.departures: {
                if (((Integer) view.getTag()) == 0) {
                    mTabDepartures.setTag(1);
                    mTabDepartures.setImageResource(R.drawable.bud_departures_active);
                    mTabDeparturesText.setTextColor(Color.WHITE);
                    mTabArrivals.setTag(0);
                    mTabArrivals.setImageResource(R.drawable.bud_arrivals_inactive);
                    mTabArrivalsText.setTextColor(getActivity().getResources().getColor(R.color.tab_gray));
                }
                showDepartureViewView("");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Show departure flights on ui.
     */
    private void showDepartureViewView(String searchVal) {

        // Sets the tab flags and Global.homeList first, so a refresh that ends later rebuilds this
        // tab and a resume restores it.
        mArrivalVisible = false;
        mDepaturesVisible = true;
        Global.homeList = "departure";
        String lang = getResources().getString(R.string.lang);
        // allFlights is refilled in place with one array and one title per non-empty day. For
        // example, no flights yesterday, 5 today and 3 tomorrow give allFlights [today, tomorrow]
        // with two titles.
        allFlights.clear();

        JSONArray flightsYesterday = db_bud.flightsYesterdayDeparture;
        JSONArray flightsToday = db_bud.flightsTodayDeparture;
        JSONArray flightsTomorrow = db_bud.flightsTomorrowDeparture;

        ArrayList<String> allFlightsSections = new ArrayList<String>();

        if (flightsYesterday.length() > 0) {
            allFlights.add(flightsYesterday);
            Calendar myDate = Calendar.getInstance();
            myDate.add(Calendar.DAY_OF_YEAR, -1);
            allFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang) + ", "
                    + Utils.getDayName(myDate, lang));

        }
        if (flightsToday.length() > 0) {

            allFlights.add(flightsToday);
            Calendar myDate = Calendar.getInstance();
            allFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang) + ", "
                    + Utils.getDayName(myDate, lang));

        }
        if (flightsTomorrow.length() > 0) {

            allFlights.add(flightsTomorrow);
            Calendar myDate = Calendar.getInstance();
            myDate.add(Calendar.DAY_OF_YEAR, 1);
            allFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang) + ", "
                    + Utils.getDayName(myDate, lang));

        }

        // With text in the search box the fresh arrays are filtered instead, and the scroll
        // positioning below is skipped.
        if (mSearch.getText().length() > 0) {
            serachInArrayList(mSearch.getText().toString());
        } else {

            sAdapter = new AdapterFlightsSection(getActivity(), allFlights, allFlightsSections, getResources()
                    .getString(R.string.lang), this);

            mFlightListWithSection.setAdapter(sAdapter);

            int startPos = 0;
            boolean hasYesterday = true;

            try {
                // With a yesterday section, today's array is at index 1. Without
                // one, index 0 is used. When no array sits at that index, nothing is scanned.
                if (flightsYesterday.length() == 0) {
                    hasYesterday = false;
                }

                // When today is empty, the scanned index holds tomorrow's array instead. startPos
                // takes the first matching index above 0; a match at index 0 leaves it at 0, so a
                // later match can still set it. A flight without a CUSTOM005 key throws and ends
                // the scan with startPos as it was.
                if (allFlights.size() > (hasYesterday ? 1 : 0)) {
                    for (int i = 0; i < allFlights.get(hasYesterday ? 1 : 0).length(); i++) {
                        if (allFlights.get(hasYesterday ? 1 : 0).getJSONObject(i).getBoolean(Flights.CUSTOM005.getName())
                                && startPos == 0) {
                            startPos = startPos + i;
                            logger.showLog("START POS " + startPos);
                        }

                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Worked example: with 4 flights yesterday and the first CUSTOM005 flight at index 2
            // of today, the selection is 2 + 1 + 4 = 7; with no yesterday it is 2 + 1 = 3.
            if (!hasYesterday) {
                mFlightListWithSection.getListView().setSelection(startPos + 1);
            } else {
                if (allFlights.size() > 0) {
                    mFlightListWithSection.getListView().setSelection(startPos + 1 + allFlights.get(0).length());
                }
            }
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_MOVE, 0, 0, 0);
        }

        // Only the flag is cleared here; after a refresh, onTaskCompleted(int) has already
        // dismissed the dialog before calling this method.
        if (isfromRefresh == true) {
            isfromRefresh = false;

        }

    }

    private JSONObject noData() {
        JSONObject emptyFlight = new JSONObject();
        try {
            emptyFlight.put("airline", "");
            emptyFlight.put("honnan", "");
            emptyFlight.put("jaratszam", "");
            emptyFlight.put("time", "");
            emptyFlight.put("time_valos", "");
            emptyFlight.put("status", "");
            emptyFlight.put("terminal", "");
            emptyFlight.put("objectid", "");
            emptyFlight.put("startpos", "");
            emptyFlight.put("direction", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emptyFlight;
    }

    /**
     * Show arrival flights on ui.
     */
    private void showArrivalsView(String searchVal) {

        // Follows the departures method with the arrival arrays; it differs in calling showHeader
        // before moving the selection and in dismissing the dialog at the end.
        mArrivalVisible = true;
        mDepaturesVisible = false;
        Global.homeList = "arrival";
        allFlights.clear();
        final String lang = getResources().getString(R.string.lang);
        final Activity activity = getActivity();
        JSONArray flightsYesterday = db_bud.flightsYesterdayArrival;
        JSONArray flightsToday = db_bud.flightsTodayArrival;
        JSONArray flightsTomorrow = db_bud.flightsTomorrowArrival;

        int startPos = 0;
        ArrayList<String> allFlightsSections = new ArrayList<String>();
        if (flightsYesterday.length() > 0) {

            allFlights.add(flightsYesterday);
            Calendar myDate = Calendar.getInstance();
            myDate.add(Calendar.DAY_OF_YEAR, -1);
            allFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang) + ", "
                    + Utils.getDayName(myDate, lang));

        }
        if (flightsToday.length() > 0) {

            allFlights.add(flightsToday);
            Calendar myDate = Calendar.getInstance();
            allFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang) + ", "
                    + Utils.getDayName(myDate, lang));

        }
        if (flightsTomorrow.length() > 0) {

            allFlights.add(flightsTomorrow);
            Calendar myDate = Calendar.getInstance();
            myDate.add(Calendar.DAY_OF_YEAR, 1);
            allFlightsSections.add(Utils.getMonthName(myDate, lang) + " " + Utils.getDayInt(myDate, lang) + ", "
                    + Utils.getDayName(myDate, lang));

        }
        if (mSearch.getText().length() > 0) {
            serachInArrayList(mSearch.getText().toString());
        } else {

            boolean hasYesterday = true;
            sAdapter = new AdapterFlightsSection(activity, allFlights, allFlightsSections, activity.getResources()
                    .getString(R.string.lang), this);

            mFlightListWithSection.setAdapter(sAdapter);
            try {
                // With a yesterday section, today's array is at index 1. When no
                // array sits at that index, nothing is scanned.
                if (flightsYesterday.length() == 0) {
                    hasYesterday = false;
                }

                if (allFlights.size() > (hasYesterday ? 1 : 0)) {
                    for (int i = 0; i < allFlights.get(hasYesterday ? 1 : 0).length(); i++) {
                        if (allFlights.get(hasYesterday ? 1 : 0).getJSONObject(i).getBoolean(Flights.CUSTOM005.getName())
                                && startPos == 0) {
                            startPos = startPos + i;
                            logger.showLog("START POS " + (hasYesterday ? 1 : 0));
                        }

                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // showHeader is called on the custom list view before the selection moves, on this tab
            // only.
            mFlightListWithSection.showHeader();
            if (!hasYesterday) {
                mFlightListWithSection.getListView().setSelection(startPos + 1);
            } else {
                if (allFlights.size() > 0) {
                    mFlightListWithSection.getListView().setSelection(startPos + 1 + allFlights.get(0).length());
                }
            }
        }

        // This dismissal sits outside the search branch, so it also runs when a refresh finishes
        // while a search is active.
        if (isfromRefresh == true) {
            isfromRefresh = false;
            progressDialog.dismiss();

        }

    }

    /**
     * Interrupts the gate countdown and cancels the refresh task. It repeats what onPause does in
     * case onPause left something behind, then ends the Timer and its thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopThread(gateThread);
        stopTask();
        // A cancelled Timer accepts no new tasks, so this call belongs here and not in onPause,
        // where the next resume still needs the Timer.
        timer.cancel();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown and the timer task stop while the fragment is not in front; onResume
        // schedules a fresh task, but a countdown only restarts when showOptions builds a popup
        // again.
        stopThread(gateThread);
        stopTask();

    }

    /**
     * Hides the soft keyboard.
     */
    public static void hide_keyboard(Activity activity) {

        // The window's soft input mode is set to always hidden, which stays in force after this
        // call. Without a focused view there is no window token to hide the keyboard from, so the
        // method returns after the mode change.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Show flight options.
     *
     * @param mcon
     *            Context.
     * @param objectId
     *            - the flight's object id
     */
    public PopupWindow showOptions(final Context mcon, final String objectId, final boolean onLoad) {
        // Looks the flight up by OBJECTID in db_bud.flightsAll. If it isn't there, the existing
        // popup (possibly null) is returned without being shown. getString throws on any missing
        // key, and the outer catch then returns null without showing anything. The popup's layout
        // is reused only while it is showing, when a refresh fills it again for the same flight, so
        // each view state set below stays in place then unless some branch resets it.
        hide_keyboard(mActivity);
        try {
            JSONObject flightData = null;
            if (db_bud.flightsAll != null) {

                // Linear scan of all loaded flights; the first one whose OBJECTID equals objectId
                // is used, and a null flightsAll leaves flightData null.
                for (int i = 0; i < db_bud.flightsAll.length(); i++) {
                    if (db_bud.flightsAll.getJSONObject(i).getString(Flights.OBJECTID.getName()).equals(objectId)) {
                        flightData = db_bud.flightsAll.getJSONObject(i);
                        break;
                    }
                }
            }
            if (flightData == null) {
                return optionspu;
            }

            // Read once per build, these set the star's starting look and the favorite limits the
            // star button checks.
            countArrivalFav = db_bud.getCountArrivalFlight();
            countDepartures = db_bud.getCountDeparturesFlight();
            isFavorte = db_bud.getKedvencekCount(objectId);

            objectIdPopUp = objectId;
            popup_direction = flightData.getString(Flights.DIRECTION.getName());
            final String gate = flightData.getString(Flights.GATE.getName());
            final String gotoGT = flightData.getString(Flights.GOTOGATE_TIME.getName());
            // The day flags stay strings and are compared with "1" below.
            final String ma = flightData.getString(Flights.MA.getName());
            final String tegnap = flightData.getString(Flights.TEGNAP.getName());
            final String holnap = flightData.getString(Flights.HOLNAP.getName());

            final String gotogateFlag = flightData.getString(Flights.GOTOGATE_FLAG.getName());
            final String airline = flightData.getString(Flights.AIRLINE.getName());
            final String jarat = flightData.getString(Flights.JARAT.getName());
            final String jaratszam = flightData.getString(Flights.JARATSZAM.getName());
            final String honnan = flightData.getString(Flights.HONNAN.getName());
            final String terminal = flightData.getString(Flights.TERMINAL.getName());
            final String megjegyzes = flightData.getString(Flights.MEGJEGYZES.getName());
            final String megjegyzesEng = flightData.getString(Flights.MEGJEGYZES_ENG.getName());
            final String tervezett_datum = flightData.getString(Flights.TERVEZETT_DATUM.getName());
            final String valos = flightData.getString(Flights.VARHATO_IDO.getName());
            final String tervezett = flightData.getString(Flights.TERVEZETT_IDO.getName());
            final String groundhandler = flightData.getString(Flights.GROUNDHANDLER_NAME.getName());
            final String aircraft = flightData.getString(Flights.AIRCRAFT_TYPE.getName());
            final String custom004 = flightData.getString(Flights.CUSTOM004.getName());
            final String airlineWebsite = flightData.getString(Flights.AIRLINE_WEBSITE.getName());
            // Kept in a field because the call button's listener reads it at tap time.
            airlinePhone = flightData.getString(Flights.AIRLINE_PHONE1.getName());
            final String airlineEmail = flightData.getString(Flights.CUSTOM001.getName());
            final String fbLink = flightData.getString(Flights.CUSTOM002.getName());
            final String twitterLink = flightData.getString(Flights.CUSTOM003.getName());

            final String szalag = flightData.getString(Flights.BELT.getName());
            final String chk = flightData.getString(Flights.CHECKIN_RANGE_ALLOCATED.getName());

            final String webcheckin = flightData.getString(Flights.AIRLINE_WEBCHECKIN.getName());

            logger.showLog("terminal " + terminal);

            RelativeLayout gateInfo;
            TextView tab_star, tab_map, tab_bus, tab_share;
            ImageView tab_close, tab_refresh;

            // initialize pop up window
            LayoutInflater inflater = (LayoutInflater) mcon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;
            // A popup that is no longer showing, however it was closed, is replaced, so the next
            // flight gets a fresh layout.
            if (optionspu == null || !optionspu.isShowing()) {
                layout = inflater.inflate(R.layout.fragments_flight_popup, null);
                // The last argument makes the popup focusable, so it receives key events such as
                // back while open.
                optionspu = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                optionspu.setAnimationStyle(R.style.PopUpAnimation);
            } else {
                layout = optionspu.getContentView();
            }

            /*********************************/
            /*** GATE info ***/
            /*********************************/

            gateInfo = (RelativeLayout) layout.findViewById(R.id.gateinfo);
            if (popup_direction.equals("1")) {

                // Arriving flights get no gate block.
                gateInfo.setVisibility(View.GONE);

            } else {
                // The gate block appears only when Global.locDistance is at most Global.onAirport;
                // both values are set outside this class.
                if (Global.locDistance <= Global.onAirport) {
                    gateInfo.setVisibility(View.VISIBLE);

                    TextView gateT = (TextView) layout.findViewById(R.id.gate);
                    gateT.setText(getActivity().getResources().getString(R.string.gate_info) + gate);
                    // Both values empty hides the whole block; an empty gate with a gate time
                    // hides just the gate line and leaves room for the countdown text.
                    if (gate.equals("") && gotoGT.equals("")) {
                        gateInfo.setVisibility(View.GONE);
                    } else if (gate.equals("")) {

                        gateT.setVisibility(View.GONE);
                    }

                    final TextView gt = (TextView) layout.findViewById(R.id.gatetext);
                    // A selected TextView is what lets a marquee ellipsize scroll, if the layout
                    // gives it one.
                    gt.setSelected(true);
                    logger.showLog("countdown " + gotoGT + " " + gotogateFlag);
                    // The countdown runs only with a gate time and a GOTOGATE_FLAG other than "A";
                    // otherwise the countdown text keeps what the layout or an earlier build put
                    // there.
                    if (!gotoGT.equals("") && !gotogateFlag.equals("A")) {

                        mGotoGateTime = gotoGT;
                        mToday = ma;
                        mYesterday = tegnap;
                        mTomorow = holnap;

                        mGateNumber = gate;

                        // run thread to update minutes. The countdown of an earlier popup is
                        // stopped first, and each thread's UI updates stop that thread itself.
                        stopThread(gateThread);
                        gateThread = new Thread() {
                            @Override
                            public void run() {
                                // The thread keeps a reference to itself so its UI updates stop
                                // this very thread, not whatever gateThread points to by then.
                                final Thread countdown = this;
                                try {
                                    // Each pass posts one update and sleeps a second. An interrupt
                                    // during the sleep throws InterruptedException and ends run;
                                    // one arriving between passes ends the loop at the next check.
                                    while (!isInterrupted()) {
                                        // can't update UI not in current
                                        // thread
                                        final Activity mactivity = getActivity();
                                        // getActivity is null once the fragment is detached; that
                                        // pass posts nothing, but the loop keeps going until
                                        // interrupted.
                                        if (mactivity != null) {
                                            mactivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Calendar cal = Calendar.getInstance();

                                                    // The gate time is read as hours and minutes
                                                    // separated by a colon, such as "14:35".
                                                    String timeValue[] = mGotoGateTime.split(":");

                                                    logger.showLog("ACTUALIS " + cal.getTimeInMillis());

                                                    Calendar cal2 = Calendar.getInstance();
                                                    // yesterday
                                                    if (mYesterday.equals("1")) {
                                                        cal2.add(Calendar.DAY_OF_YEAR, -1);
                                                    }
                                                    // today
                                                    if (mToday.equals("1")) {
                                                        cal2.add(Calendar.DAY_OF_YEAR, 0);
                                                    }
                                                    // tomorrow
                                                    if (mTomorow.equals("1")) {
                                                        cal2.add(Calendar.DAY_OF_YEAR, 1);
                                                    }

                                                    // set keeps the seconds and milliseconds of now, so
                                                    // the difference below is a whole number of minutes
                                                    // plus the few milliseconds between the two
                                                    // getInstance calls.
                                                    cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                                                            cal2.get(Calendar.DATE), Integer.valueOf(timeValue[0]),
                                                            Integer.valueOf(timeValue[1]));

                                                    logger.showLog("beallitott " + cal2.getTimeInMillis());

                                                    // Integer division drops the remainder. At 14:10
                                                    // with gate time 14:35 and the today flag, minutes
                                                    // is 25; with the tomorrow flag, 00:20 seen at 23:50
                                                    // gives 30.
                                                    int minutes = (int) ((cal2.getTimeInMillis() - cal.getTimeInMillis()) / (60 * 1000));

                                                    logger.showLog("min" + minutes);

                                                    // 0 to 99 minutes with no gate number shows the
                                                    // countdown. A gate number with time left shows the
                                                    // open text. A negative value with no gate shows the
                                                    // error text. Anything else clears the text and
                                                    // hides the box when there is no gate. Every branch
                                                    // except the first stops this countdown thread.
                                                    if (minutes <= 99 && minutes >= 0 && mGateNumber.equals("")) {

                                                        gt.setText(String.format(getActivity().getResources()
                                                                .getString(R.string.goto_gate_if_not_open), minutes));
                                                    } else if (minutes > 0 && !mGateNumber.equals("")) {
                                                        stopThread(countdown);

                                                        gt.setText(getActivity().getResources().getString(
                                                                R.string.goto_gate_if_open));

                                                    } else if (minutes < 0 && mGateNumber.equals("")) {
                                                        stopThread(countdown);
                                                        gt.setText(getActivity().getResources().getString(
                                                                R.string.goto_gate_if_open_but_error));
                                                    } else {
                                                        // Reached for example by 0 minutes with a gate
                                                        // number, where the text is cleared and the block
                                                        // stays, or by 120 minutes with no gate number,
                                                        // where the block is also hidden.
                                                        stopThread(countdown);
                                                        gt.setText("");
                                                        if (mGateNumber.equals("")) {
                                                            gateInfo.setVisibility(View.GONE);
                                                        }

                                                    }
                                                }
                                            });
                                        }
                                        Thread.sleep(1 * 1000);

                                    }
                                } catch (InterruptedException e) {
                                }
                            }
                        };
                        gateThread.start();

                    }
                } else {
                    gateInfo.setVisibility(View.GONE);
                }
            }

            /*********************************/
            /*** Favorites ***/
            /*********************************/

            // favorite button
            tab_star = (TextView) layout.findViewById(R.id.star);

            // The star shows the state read from db_bud: selected icon and orange text for a
            // favorite, normal icon and gray text otherwise.
            if (isFavorte) {

                tab_star.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_f_bottom_star_selected, 0, 0);
                tab_star.setTextColor(getActivity().getResources().getColor(R.color.orange));

            } else {

                tab_star.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_f_bottom_star_normal, 0, 0);
                tab_star.setTextColor(getActivity().getResources().getColor(R.color.gray));
            }

            tab_star.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Removing: the flag and the star change at once, before the task reports; the
                    // task result is only logged, and its callback hides the dialog.
                    if (isFavorte == true) // delete
                    {
                        isFavorte = false;
                        progressDialog.show();
                        new SaveFavirteTask(mcon, objectIdPopUp, FavoriteType.FLIGHT.getName(), "delete",
                                new OnTaskCompleted() {

                            @Override
                            public void onTaskCompleted(boolean result) {
                                logger.showLog("Delete result: " + result);
                                progressDialog.hide();
                            }
                        }, false).executeOnExecutor(ThreadPoolManager.getExecutor(), (Void[]) null);
                        tab_star.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_f_bottom_star_normal, 0, 0);
                        tab_star.setTextColor(getActivity().getResources().getColor(R.color.gray));
                        sAdapter.notifyDataSetChanged();

                    } else // save
                    {

                        boolean save = false;
                        // Limits by direction: a "0" flight can be saved only while
                        // countDepartures is 0, any other flight while countArrivalFav is below 3.
                        // With one departure already saved, trying a second departure opens the
                        // too-many alert instead.
                        if (popup_direction.equals("0")) {
                            if (countDepartures >= 1) {
                                save = false;
                            } else {
                                save = true;
                            }
                        } else {
                            if (countArrivalFav >= 3) {
                                save = false;
                            } else {
                                save = true;
                            }
                        }

                        if (save == true) {
                            isFavorte = true;
                            // The two save calls differ only in their last argument, which is true
                            // when within the Global.onAirport distance.
                            if (Global.locDistance <= Global.onAirport) {
                                progressDialog.show();
                                new SaveFavirteTask(mcon, objectIdPopUp, FavoriteType.FLIGHT.getName(), "save",
                                        new OnTaskCompleted() {

                                    @Override
                                    public void onTaskCompleted(boolean result) {

                                        logger.showLog("save result: " + result);
                                        progressDialog.hide();
                                    }
                                }, true).executeOnExecutor(ThreadPoolManager.getExecutor(), (Void[]) null);

                            } else {
                                progressDialog.show();
                                new SaveFavirteTask(mcon, objectIdPopUp, FavoriteType.FLIGHT.getName(), "save",
                                        new OnTaskCompleted() {

                                    @Override
                                    public void onTaskCompleted(boolean result) {

                                        logger.showLog("save result: " + result);
                                        progressDialog.hide();
                                    }
                                }, false).executeOnExecutor(ThreadPoolManager.getExecutor(), (Void[]) null);
                            }
                            // The star turns selected right away and the list is told to redraw;
                            // the save task's result is only logged.
                            tab_star.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_f_bottom_star_selected, 0,
                                    0);
                            tab_star.setTextColor(getActivity().getResources().getColor(R.color.orange));
                            sAdapter.notifyDataSetChanged();
                        }

                        else {
                            // The alert offers to close itself, or to leave the popup for the
                            // favorites screen pushed on the flights tab.
                            final AlertDialog toManyAlert = new Builder(getActivity()).create();

                            toManyAlert.setTitle(getActivity().getString(R.string.too_many_fav_alert_title));
                            toManyAlert.setMessage(getActivity().getString(R.string.too_many_fav_alert_message));
                            toManyAlert.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(
                                    R.string.too_many_fav_alert_ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    toManyAlert.dismiss();
                                }
                            });

                            toManyAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(
                                    R.string.too_many_fav_to_fav), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    optionspu.dismiss();
                                    FragmentFavorites myFragment = FragmentFavorites.newInstance();
                                    ((MainActivity) getActivity()).pushFragments("tab_flights", myFragment, true,
                                            true);

                                }
                            });
                            toManyAlert.show();
                        }
                    }

                }
            });

            // transport button for arrivals, shopping button for departures
            tab_bus = (TextView) layout.findViewById(R.id.bus);

            // For an arriving flight the button opens the transport page; for any other it is
            // restyled as a shopping button. Both paths stop the countdown and store the flight id
            // in Global.showFlight so onResume reopens this popup on return.
            if (popup_direction.equals("1")) {

                tab_bus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionspu.dismiss();
                        stopThread(gateThread);
                        Global.showFlight = objectIdPopUp;

                        Bundle bundle = new Bundle();
                        bundle.putString("menu_reference", "transport");
                        FragmentPage myFragment = FragmentPage.newInstance();
                        myFragment.setArguments(bundle);

                        ((MainActivity) getActivity()).pushFragments("tab_more", myFragment, true, true);
                    }
                });

            } else {
                tab_bus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_f_bottom_shopping_normal, 0, 0);
                tab_bus.setText(getActivity().getResources().getString(R.string.tab_shopping));
                tab_bus.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        optionspu.dismiss();
                        stopThread(gateThread);
                        Global.showFlight = objectIdPopUp;

                        FragmentShopping myFragment = FragmentShopping.newInstance();
                        ((MainActivity) getActivity()).pushFragments("tab_shopping", myFragment, true, true);
                    }
                });

            }

            tab_map = (TextView) layout.findViewById(R.id.map);
            tab_map.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens a fixed web page through ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/flightinfoexample?fref=ts"));
                    startActivity(i);
                }
            });

            share_Flight_Company = airline;

            // The flight number is JARAT followed by JARATSZAM, the same pair the list search
            // matches.
            share_Flight_Number = jarat + jaratszam;

            if (popup_direction.equals("1")) {
                share_Country_From = honnan;
                share_Country_To = "Budapest";
            }

            if (popup_direction.equals("0")) {
                share_Country_From = "Budapest";
                share_Country_To = honnan;
            }

            share_Time = tervezett;

            // Checked in this order, so a later flag equal to "1" overrides an earlier one; with
            // none set, share_When keeps its previous value.
            if (tegnap.equals("1")) {
                share_When = "yesterday";
            }
            if (ma.equals("1")) {
                share_When = "today";
            }
            if (holnap.equals("1")) {
                share_When = "tomorrow";
            }

            tab_share = (TextView) layout.findViewById(R.id.share);

            // share button
            tab_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Formatted at tap time from the values captured above; the six arguments fill
                    // the resource string's placeholders in this order.
                    shareText = String.format(getActivity().getResources().getString(R.string.flights_share_text),
                            share_Flight_Company, share_Flight_Number, share_Country_From, share_Country_To,
                            share_Time, share_When);

                    share();
                }
            });

            tab_refresh = (ImageView) layout.findViewById(R.id.button_refresh);

            // update flight button
            tab_refresh.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Lets onTaskCompleted(boolean) reopen the popup for this flight with fresh
                    // data. The dialog and the update task, which dismisses it, only start when a
                    // network is available.
                    updatedObjectId = objectId;
                    if (Utils.isNetworkAvailable(getActivity())) {
                        progressDialog.show();
                        new UpdateOneFlight(db_bud, getActivity(), FragmentFlights.this, objectId)
                                .executeOnExecutor(ThreadPoolManager.getExecutor(), (Void[]) null);
                    }
                }
            });

            tab_close = (ImageView) layout.findViewById(R.id.button_close);

            // close button
            tab_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing stops the countdown and drops the popup, so the next showOptions
                    // inflates a fresh layout.
                    stopThread(gateThread);
                    optionspu.dismiss();
                    optionspu = null;
                }
            });

            /*********************************/
            /*** Info popup ***/
            /*********************************/

            // flight number text

            TextView jn = (TextView) layout.findViewById(R.id.flight_text);
            jn.setText(jarat + jaratszam);

            // A down arrow marks an arriving flight and an up arrow a departing one.
            if (popup_direction.equals("1")) {
                jn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_f_rep_down, 0, 0, 0);
            }

            if (popup_direction.equals("0")) {
                jn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_f_rep_up, 0, 0, 0);
            }

            TextView fromFirstLine = (TextView) layout.findViewById(R.id.fromFirstLine);
            TextView fromSecondLine = (TextView) layout.findViewById(R.id.fromSecondLine);
            TextView whendate = (TextView) layout.findViewById(R.id.whendate);

            TextView toFirstLine = (TextView) layout.findViewById(R.id.toFirstLine);
            TextView toSecondLine = (TextView) layout.findViewById(R.id.toSecondLine);

            // The side given the fixed city text carries the terminal line; the HONNAN side has
            // its second line hidden.
            if (popup_direction.equals("1")) {
                fromSecondLine.setVisibility(View.GONE);
                fromFirstLine.setText(honnan);
                toFirstLine.setText("Budapest");
                toSecondLine.setText("Terminal " + terminal);
            }

            if (popup_direction.equals("0")) {
                toSecondLine.setVisibility(View.GONE);
                fromFirstLine.setText("Budapest");
                fromSecondLine.setText("Terminal " + terminal);
                toFirstLine.setText(honnan);
            }

            RelativeLayout ring = (RelativeLayout) layout.findViewById(R.id.ring);

            // Set text color for flight status
            int color = getResources().getColor(R.color.green);
            // Green by default, red when either status field holds the cancelled value, brown for
            // the delayed value; the chosen colour is also used for the main time and the status
            // text.
            if (megjegyzes != null && megjegyzesEng != null)
            {
                if (megjegyzes.equals("Törölve") || megjegyzesEng.equals("Cancelled")) // red
                {
                    ring.setBackgroundResource(R.drawable.ring_red);
                    color = getResources().getColor(R.color.red);
                } else if (megjegyzes.equals("Késik") || megjegyzesEng.equals("Delayed")) // brown
                {
                    ring.setBackgroundResource(R.drawable.ring_brown);
                    color = getResources().getColor(R.color.brown);

                } else // green
                {
                    ring.setBackgroundResource(R.drawable.ring_green);
                    color = getResources().getColor(R.color.green);

                }
            } else // red
            {
                ring.setBackgroundResource(R.drawable.ring_red);
                color = getResources().getColor(R.color.red);

            }

            // Set date
            whendate.setText(Utils.getMountFromStringDate2(tervezett_datum, getResources().getString(R.string.lang)));

            // Set tervezett and valos times

            TextView tervezett1 = (TextView) layout.findViewById(R.id.tervezett);
            TextView valos1 = (TextView) layout.findViewById(R.id.valos);

            valos1.setTextColor(color);
            // With no expected time the planned time fills the main slot and the second slot is
            // blanked; otherwise the expected time is main and the planned time sits beside it.
            if (valos.equals("")) {

                valos1.setText(tervezett);
                tervezett1.setText("");
            } else {

                valos1.setText(valos);
                tervezett1.setText(tervezett);
            }

            // Set flight status
            TextView megjegyzes1 = (TextView) layout.findViewById(R.id.status);
            megjegyzes1.setTextColor(color);

            if (megjegyzesEng != null) {
                // The English status names a string resource that Utils looks up, so the status
                // appears in the app's language, uppercased.
                megjegyzes1.setText(Utils.getStringResourceByName(mcon, megjegyzesEng).toUpperCase());
            }

            // set Airline name
            TextView company = (TextView) layout.findViewById(R.id.airline);
            company.setText(airline.toUpperCase(Locale.getDefault()));

            /*********************************/
            /*** Airline info ***/
            /*********************************/

            // set call button
            TextView call = (TextView) layout.findViewById(R.id.call);
            // if phone number exists
            TextView e_phone = (TextView) layout.findViewById(R.id.telephone_value);

            // Contact details follow the ground handler name: each of three handler names, matched
            // as a substring, sets a phone number and an e-mail address, and a terminal of "2A"
            // picks that handler's first number. A name containing more than one would end with
            // the last match's values.
            if (groundhandler == null) {
                phonenumber = null;
                emailAddress = null;
            } else {
                // An unlisted handler has no lost-and-found contact, not the previous flight's.
                phonenumber = null;
                emailAddress = null;
                if (groundhandler.contains("Celebi")) {
                    if (terminal.equals("2A")) {
                        phonenumber = "(+36-70) 555-0101";
                    } else {
                        phonenumber = "(+36-70) 555-0102";
                    }
                    emailAddress = "lostfound@handler-one.example";
                }
                if (groundhandler.contains("Menzies")) {
                    if (terminal.equals("2A")) {
                        phonenumber = "(+36-1) 555-0201";
                    } else {
                        phonenumber = "(+36-1) 555-0202";
                    }
                    emailAddress = "ticketing@handler-two.example";
                }
                if (groundhandler.contains("Malev")) {
                    if (terminal.equals("2A")) {
                        phonenumber = "(+36-1) 555-0301";
                    } else {
                        phonenumber = "(+36-1) 555-0302";
                    }

                    emailAddress = "lostfound@handler-three.example";
                }

            }

            // The call button is enabled and orange when AIRLINE_PHONE1 is non-empty, otherwise
            // gray with a MULTIPLY filter on its icon. Each branch sets the left drawable again so
            // the filter change shows, which needs the layout to give the view a left drawable.
            if (!airlinePhone.equals("") && airlinePhone != null) {
                call.setClickable(true);
                call.setTextColor(getResources().getColor(R.color.orange));
                Drawable icon = call.getCompoundDrawables()[0];
                icon.clearColorFilter();
                call.setCompoundDrawables(icon, null, null, null);
                call.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (airlinePhone != null) {
                            // The user confirms first; ACTION_DIAL only opens the dialer with the
                            // number filled in, so no call starts without the user pressing call
                            // there.
                            callingDialog = new Builder(getActivity()).create();
                            callingDialog.setTitle(getActivity().getString(R.string.Call_number));
                            callingDialog.setMessage(getActivity().getString(R.string.really_want_to_call) + airlinePhone);
                            callingDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity()
                                    .getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    callingDialog.dismiss();
                                    Intent callIntent = new Intent();
                                    callIntent.setAction(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + airlinePhone));
                                    startActivity(callIntent);
                                }
                            });

                            callingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    callingDialog.dismiss();
                                }
                            });
                            callingDialog.show();

                        } else {
                            ToastUtils.showLongToastMessage(mcon, R.string.actualy_no_phone_number);
                        }
                    }
                });

            } else {
                call.setClickable(false);
                call.setTextColor(getResources().getColor(R.color.inactive_gray));
                Drawable icon = call.getCompoundDrawables()[0];
                icon.setColorFilter(getResources().getColor(R.color.inactive_gray), PorterDuff.Mode.MULTIPLY);
                call.setCompoundDrawables(icon, null, null, null);
            }

            // if call button not clicked and phone number exists
            if (phonenumber != null) {

                // The handler's number gets the same confirm-then-dial flow; without one, the
                // value shows "-" in the main background colour and is made unclickable.
                e_phone.setText(phonenumber);
                e_phone.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (phonenumber != null) {
                            callingDialog = new Builder(getActivity()).create();
                            callingDialog.setTitle(getActivity().getString(R.string.Call_number));
                            callingDialog
                                    .setMessage(getActivity().getString(R.string.really_want_to_call) + phonenumber);
                            callingDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(
                                    R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    callingDialog.dismiss();
                                    Intent callIntent = new Intent();
                                    callIntent.setAction(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + phonenumber));
                                    startActivity(callIntent);
                                }
                            });

                            callingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    callingDialog.dismiss();
                                }
                            });
                            callingDialog.show();

                        } else {
                            ToastUtils.showLongToastMessage(mcon, R.string.actualy_no_phone_number);
                        }

                    }
                });

            } else {
                e_phone.setText("-");

                e_phone.setTextColor(getResources().getColor(R.color.main_background_color));
                e_phone.setClickable(false);
            }

            // set web button
            TextView web = (TextView) layout.findViewById(R.id.web);

            // Works like the call button: enabled with a listener for a non-empty AIRLINE_WEBSITE,
            // grayed with a filtered icon otherwise.
            webAddress = airlineWebsite;
            if (airlineWebsite == null || airlineWebsite.equals("")) {
                web.setClickable(false);
                web.setTextColor(getResources().getColor(R.color.inactive_gray));
                Drawable icon = web.getCompoundDrawables()[0];
                icon.setColorFilter(getResources().getColor(R.color.inactive_gray), PorterDuff.Mode.MULTIPLY);
                web.setCompoundDrawables(icon, null, null, null);

            } else {
                web.setClickable(true);
                web.setTextColor(getResources().getColor(R.color.orange));
                Drawable icon = web.getCompoundDrawables()[0];
                icon.clearColorFilter();
                web.setCompoundDrawables(icon, null, null, null);
                web.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if (webAddress != null && !webAddress.equals("")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
                            startActivity(i);
                        } else {
                            ToastUtils.showLongToastMessage(mcon, R.string.airline_no_website);
                        }
                    }

                });
            }

            // set message button
            TextView message = (TextView) layout.findViewById(R.id.message);
            airlineEmailAddress = airlineEmail;

            // Enabled only for a non-empty CUSTOM001 address, which the listener reads from
            // airlineEmailAddress at tap time and puts in the chooser title.
            if (airlineEmail.equals("")) {
                message.setClickable(false);
                message.setTextColor(getResources().getColor(R.color.inactive_gray));
                Drawable icon = message.getCompoundDrawables()[0];
                icon.setColorFilter(getResources().getColor(R.color.inactive_gray), PorterDuff.Mode.MULTIPLY);
                message.setCompoundDrawables(icon, null, null, null);

            } else {
                message.setClickable(true);
                message.setTextColor(getResources().getColor(R.color.orange));
                Drawable icon = message.getCompoundDrawables()[0];
                icon.clearColorFilter();
                message.setCompoundDrawables(icon, null, null, null);
                message.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[] { airlineEmailAddress });
                        email.putExtra(Intent.EXTRA_SUBJECT, "");
                        email.putExtra(Intent.EXTRA_TEXT, "");

                        // need this to prompts email client only
                        email.setType("message/rfc822");

                        try {

                            startActivity(Intent.createChooser(email, "Send mail..." + airlineEmailAddress));

                        } catch (ActivityNotFoundException ex) {
                            ToastUtils.showShortToastMessage(mcon, R.string.no_email_software);
                        }

                    }
                });
            }
            TextView emailText = (TextView) layout.findViewById(R.id.email_value);

            // When a handler matched, its e-mail address is shown and becomes clickable, opening a
            // mail chooser addressed to it; otherwise the view keeps its existing text.
            if (emailAddress != null) {
                logger.showLog(emailAddress + "");
                emailText.setText(emailAddress);
                emailText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
                        email.putExtra(Intent.EXTRA_SUBJECT, "");
                        email.putExtra(Intent.EXTRA_TEXT, "");

                        // need this to prompts email client only
                        email.setType("message/rfc822");

                        try {

                            startActivity(Intent.createChooser(email, "Send mail..."));

                        } catch (ActivityNotFoundException ex) {
                            ToastUtils.showShortToastMessage(mcon, R.string.no_email_software);
                        }

                    }
                });
            }

            // set facebook button
            TextView fb1 = (TextView) layout.findViewById(R.id.fb);

            fb = fbLink;
            // The link opens only when it contains "http"; any other non-null value shows a toast.
            fb1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (fb != null) {
                        if (fb.contains("http")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
                            startActivity(i);
                        } else {
                            ToastUtils.showShortToastMessage(mcon, R.string.no_facebook);
                        }

                    }

                }

            });

            // set twitter button
            TextView twitter1 = (TextView) layout.findViewById(R.id.twitter);

            twitter = twitterLink;
            // Same rule as the Facebook button, except that a null link also shows the toast.
            twitter1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (twitter != null) {
                        if (twitter.contains("http")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter));
                            startActivity(i);
                        } else {
                            ToastUtils.showShortToastMessage(mcon, R.string.no_twitter);
                        }
                    } else {
                        ToastUtils.showShortToastMessage(mcon, R.string.no_twitter);
                    }

                }

            });

            /*********************************/
            /*** Farther info ***/
            /*********************************/

            // set belt number
            TextView szalag1 = (TextView) layout.findViewById(R.id.szalag_value);
            LinearLayout szalag2 = (LinearLayout) layout.findViewById(R.id.szalag);

            // The belt row shows only for an arriving flight with a non-empty BELT value while
            // within the Global.onAirport distance; every other case hides the row.
            if (popup_direction.equals("1")) {
                if (szalag != null) {
                    if (Global.locDistance <= Global.onAirport) {
                        if (szalag.equals("")) {
                            szalag2.setVisibility(View.GONE);
                        } else {
                            szalag1.setText(szalag);
                        }

                    } else {
                        szalag2.setVisibility(View.GONE);
                    }
                } else {
                    szalag2.setVisibility(View.GONE);
                }

            } else {
                szalag2.setVisibility(View.GONE);
            }

            TextView poggyasz1 = (TextView) layout.findViewById(R.id.poggyasz_value);
            LinearLayout poggyasz2 = (LinearLayout) layout.findViewById(R.id.pogyasz);
            // CUSTOM004 serves two rows: as a baggage link, shown as the next text when it
            // contains "http" and as "---" otherwise, and as the value of the aircraft number row
            // below.
            if (custom004 != null) {

                baggageLink = custom004;
                if (!custom004.contains("http")) {
                    poggyasz1.setText("---");
                } else {

                    poggyasz1.setText(R.string.next_text);
                    poggyasz1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (baggageLink.contains("http")) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(baggageLink));
                                startActivity(i);
                            }

                        }

                    });

                }
            } else {
                poggyasz2.setVisibility(View.GONE);
            }

            TextView varo = (TextView) layout.findViewById(R.id.lounge_value);
            LinearLayout varo2 = (LinearLayout) layout.findViewById(R.id.lounge);

            // Departing flights show a lounge text that Utils builds from the airline and the
            // handler; other flights hide the row.
            if (popup_direction.equals("0")) {
                varo.setText(Utils.getLougeString(airline, groundhandler, mcon));
            } else {
                varo2.setVisibility(View.GONE);
            }

            TextView handler_value = (TextView) layout.findViewById(R.id.service_value);
            if (groundhandler != null) {
                handler_value.setText(groundhandler);
            } else {
                handler_value.setText("---");
            }

            // Aircraft
            TextView aircraft_type = (TextView) layout.findViewById(R.id.aircraft_value);
            LinearLayout aircraft2 = (LinearLayout) layout.findViewById(R.id.aircraft);
            if (aircraft != null) {
                aircraft_type.setText(aircraft);
            } else {
                aircraft2.setVisibility(View.GONE);
            }

            // Aircraft number
            TextView aircraftnumber_type = (TextView) layout.findViewById(R.id.aircraftnumber_value);
            LinearLayout aircraftnumber2 = (LinearLayout) layout.findViewById(R.id.aircraftnumber);
            if (custom004 != null) {
                aircraftnumber_type.setText(custom004);
            } else {
                aircraftnumber2.setVisibility(View.GONE);
            }

            // Check in range
            TextView checkin_range = (TextView) layout.findViewById(R.id.chk_pult_value);
            LinearLayout checkin_range2 = (LinearLayout) layout.findViewById(R.id.chk_pult);

            // Departing flights show the allocated check-in range or "---" when it is empty; other
            // flights hide the row.
            if (popup_direction.equals("0")) {

                if (chk.equals("")) {
                    checkin_range.setText("---");
                } else {
                    checkin_range.setText(chk);
                }
            } else {
                checkin_range2.setVisibility(View.GONE);
            }

            // set web check-in button
            TextView web2 = (TextView) layout.findViewById(R.id.chk);
            this.webcheckin = webcheckin;
            // The button starts hidden while the arrivals tab is shown, but a non-empty link on a
            // "0" flight makes it visible again below; a departing flight reopened through
            // Global.showFlight while the arrivals tab is active therefore still gets the button.
            if (mArrivalVisible) {
                web2.setVisibility(View.GONE);
            }
            if (!this.webcheckin.equals("")) {
                web2.setClickable(true);
                web2.setTextColor(getResources().getColor(R.color.orange));
                Drawable icon = web2.getCompoundDrawables()[0];
                icon.clearColorFilter();
                web2.setCompoundDrawables(icon, null, null, null);

                if (popup_direction.equals("0")) {
                    web2.setVisibility(View.VISIBLE);
                    web2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            // The listener reads the field at tap time and opens it only when it
                            // contains "http".
                            if (!FragmentFlights.this.webcheckin.equals("")) {
                                if (FragmentFlights.this.webcheckin.contains("http")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(FragmentFlights.this.webcheckin));
                                    startActivity(i);
                                }

                            } else {
                                ToastUtils.showLongToastMessage(mcon, R.string.airline_no_website);
                            }

                        }

                    });
                } else {
                    web2.setVisibility(View.GONE);
                }

            } else {
                web2.setClickable(false);
                web2.setTextColor(getResources().getColor(R.color.inactive_gray));
                Drawable icon = web2.getCompoundDrawables()[0];
                icon.setColorFilter(getResources().getColor(R.color.inactive_gray), PorterDuff.Mode.MULTIPLY);
                web2.setCompoundDrawables(icon, null, null, null);

            }

            optionspu.setFocusable(true);

            // A PopupWindow that is already showing ignores showAtLocation, so a refresh updates
            // the views in place; a new popup opens centred on mContent with offsets of 50.
            optionspu.showAtLocation(mContent, Gravity.CENTER, 50, 50);
            ToastUtils.showShortToastMessage(getActivity(), R.string.data_refreshed_in_flights);

            // Closes the dialog that the popup's refresh button shows before starting
            // UpdateOneFlight.
            progressDialog.dismiss();
            return optionspu;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stop gate progress thread
     */

    synchronized private void stopThread(Thread theThread) {
        // A null thread, as before any countdown, is ignored; interrupting a thread that has
        // already ended has no effect.
        if (theThread != null) {
            theThread.interrupt();
        }
    }

    private void share() {

        AlertDialog.Builder builder_list = new AlertDialog.Builder(getActivity());

        // The item order has to match the indexes SelectItemClick switches on.
        CharSequence[] menuItems = { "Facebook", "Twitter", "Email" };
        builder_list.setTitle("Megosztás");

        builder_list.setItems(menuItems, new SelectItemClick());
        builder_list.setNegativeButton("Bezárás", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        list_dialog = builder_list.create();
        list_dialog.show();
    }

    /**
     * Called when the list refresh finishes; the result value is not used. Nothing happens before
     * onCreateView has created the dialog, and the list is rebuilt only while the fragment is
     * attached, since a timer refresh can finish after it has left the screen.
     */
    @Override
    public void onTaskCompleted(int result) {

        logger.showLog("ontask1");
        if (progressDialog != null) {
            progressDialog.dismiss();

            if (getActivity() != null && isAdded()) {

                if (mArrivalVisible) {
                    showArrivalsView("");
                }
                if (mDepaturesVisible) {
                    showDepartureViewView("");
                }
            }
        }

    }

    /**
     * Called when UpdateOneFlight finishes, whatever its result. If the popup is still open its
     * layout is refilled for updatedObjectId; if it was closed meanwhile, a new popup opens for
     * that flight.
     */
    @Override
    public void onTaskCompleted(boolean result) {
        logger.showLog("fragmentflights ontaskcomplete");
        progressDialog.dismiss();
        showOptions(getActivity(), updatedObjectId, false);
    }

    /**
     * Has an empty body, so the calls from onCreateView and from each timer run do nothing.
     */
    public void checkOnAirport() {
    }
}
