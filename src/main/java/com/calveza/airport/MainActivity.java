/*
 * Hosts the app's five-tab shell, a side drawer menu, a periodic background refresh and location
 * tracking. The tabs all share one content container, so switching screens means swapping
 * fragments. Tab taps and drawer picks both go through pushFragments. It records the current tab
 * and fragment in static fields, selects the tab index, and can push the fragment onto a per-tab
 * stack. It then replaces the container in a back-stack entry named after that index, which
 * onBackPressed reads back to reselect the right tab. onResume connects the location client and
 * starts a timer; onConnected then asks for permission or starts fused location updates, whose
 * callback writes coordinates and distance into Global.
 */
package com.calveza.airport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calveza.airport.adapters.AdapterMenu;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.AppMenuItems;
import com.calveza.airport.fragments.BaseFragment;
import com.calveza.airport.fragments.FragmentFlights;
import com.calveza.airport.fragments.FragmentHome;
import com.calveza.airport.fragments.FragmentMap;
import com.calveza.airport.fragments.FragmentMessages;
import com.calveza.airport.fragments.FragmentNews;
import com.calveza.airport.fragments.FragmentPage;
import com.calveza.airport.fragments.FragmentShopping;
import com.calveza.airport.task.RegisterDeviceTask;
import com.calveza.airport.task.SplshGetAllFlightsRest;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.AnalyticsHelper;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.ToastUtils;
import com.calveza.airport.utils.VisibilityManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private boolean firstSelection = true;

    /**
     * Set by pushFragments to the fragment it was last given; being static, it can be read without
     * a reference to this activity.
     */
    public static Fragment mCurrentFragment;
    /**
     * Built in onCreate, connected in onResume when not already connected, and disconnected in
     * onPause.
     */
    private static GoogleApiClient mLocationClient;
    private LinearLayout navigationDrawer;

    /**
     * Tab indexes follow the order initTabs adds the tabs: 0 flights, 1 parking, 2 shopping, 3
     * map, 4 more.
     */
    public static TabHost mTabHost;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Tag string of the tab named in the latest pushFragments call, such as "tab_map".
     */
    public static String mCurrentTab;

    public static TextView actinBarTitle;

    public static boolean favoriteIconAdded = true;

    private LayoutInflater mInflater;
    private View mDrawerMenu;

    /**
     * Keyed by the five tab tags put in initTabStacks; any other key returns null from get, so
     * pushing with addToStack true and an unknown tag throws NullPointerException.
     */
    private HashMap<String, Stack<Fragment>> mStacks;

    public static Activity mAct;

    private int backpressed;

    private ListView mDrawerMenuList;

    /**
     * Indicator view of the "tab_more" tab, kept by initTab so pushFragments can restyle it.
     */
    private RelativeLayout moreTabParent;

    private AdapterMenu adapter;
    /**
     * One map per drawer row, filled by createMenuList; from and to are matched by position, so
     * the "icon" entry fills R.id.icon and "title" fills R.id.title.
     */
    ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
    String[] from = {"icon", "title"};
    int[] to = {R.id.icon, R.id.title};

    private SpecLogger logger = new SpecLogger("mainactivity", this.getClass().getSimpleName());

    private DBBudSQLLiteDatabase db_bud;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Simple class name of the fragment most recently attached, written by onAttachFragment.
     */
    private String attachedFragmentName;


    /**
     * 10 * 1500 = 15000 ms, so updates are wanted every 15 seconds; the fastest interval is the
     * same, so faster updates from other apps are not delivered more often than that.
     */
    public static final long UPDATE_INTERVAL = 10 * 1500;
    public static final long FASTEST_INTERVAL = 10 * 1500;

    /**
     * Fixed reference points whose coordinates are set in onCreate; the location callback measures
     * the distance from each fix to them. The empty provider string only labels the Location
     * object.
     */
    private Location terminal1 = new Location("");
    private Location terminal2 = new Location("");
    /**
     * Replaced on every onResume and cancelled then set to null in onPause, because a cancelled
     * Timer cannot take new tasks.
     */
    private Timer timerSchedule = new Timer();
    /**
     * 3 * 60 * 1000 = 180000 ms, so ScheduledUpdate repeats every three minutes while the activity
     * is resumed.
     */
    public long scheduledDelay = 3 * 60 * 1000;

    /**
     * Request code passed to requestPermissions in onConnected and matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_LOCATION = 100;
    /** Set once the location permissions were asked for, so a declined request is not repeated. */
    private boolean locationPermissionRequested;

    /**
     * Only delegates, which lets FragmentActivity pass results on to the fragment that started the
     * request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order of steps matters: setContentView must run before initLayout looks views up, and
     * initLayout sets mDrawerMenuList before createMenuList fills it. initTabStacks must create
     * mStacks and mTabHost before initTabs calls pushFragments, and initDrawer needs the
     * drawerLayout found by initLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesUtil.init(this);
        // Static reference used by ScheduledUpdate and by the database lookup just below.
        mAct = this;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);


        setContentView(R.layout.main_activity);
        terminal1.setLatitude(47.439833);
        terminal1.setLongitude(19.223686);

        terminal2.setLatitude(47.432787);
        terminal2.setLongitude(19.260860);

        // The same database instance is passed to every flights task that ScheduledUpdate starts.
        db_bud = DBBudSQLLiteDatabase.getInstance(mAct);
        /********* creating location client ***********/

        mLocationClient = new GoogleApiClient.Builder(this.getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        logger.showLog("LOCATION CONNECTED created");

        // Built once here and reused by every requestLocationUpdates call in onConnected and
        // onRequestPermissionsResult.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Initialize the layout.
        initLayout();
        // Initialize the TabStacks.
        initTabStacks();
        // Initialize the Tabs and show the home fragment.
        initTabs();
        // Initialize and show side menu
        createMenuList();
        // Initialize Drawer

        initDrawer();


        BudApplication.exportDB();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set back to false only in onDestroy, so it stays true while the activity is
        // merely paused.
        VisibilityManager.setIsVisible(true);

        logger.showLog("LOCATION CONNECTED " + mLocationClient.isConnected());
        // Connecting is asynchronous; onConnected runs later and starts the location updates or
        // asks for permission.
        if (!mLocationClient.isConnected())
            mLocationClient.connect();


        // Cancelling first keeps two timers from running at once; delay 0 makes ScheduledUpdate
        // run right away on each resume, then again three minutes after each run.
        if (timerSchedule != null) {
            timerSchedule.cancel();
        }
        timerSchedule = new Timer();
        timerSchedule.schedule(new ScheduledUpdate(), 0, scheduledDelay);


    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume connects again, and onConnected then requests the updates anew.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        // Disconnecting here pairs with connect in onResume, so each resume leads to a fresh
        // onConnected call.
        if (mLocationClient.isConnected())
            mLocationClient.disconnect();
        // onResume checks for null before cancelling, so setting the field to null here is
        // harmless.
        timerSchedule.cancel();
        timerSchedule = null;

    }

    public String getAttachedFragmentName() {
        return attachedFragmentName;
    }

    public void setAttachedFragmentName(String attachedFragmentName) {
        this.attachedFragmentName = attachedFragmentName;
    }

    /**
     * Records the attached fragment's simple class name, such as "FragmentHome" for the first
     * screen.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        setAttachedFragmentName(fragment.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VisibilityManager.setIsVisible(false);

    }

    /**
     * Initializes the tab stacks.
     */
    private void initTabStacks() {
        logger.showLog("Initalizing Tab Stacks ... ");

        // These keys must match the tab tags that initTabs adds and pushFragments is given.
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put("tab_flights", new Stack<Fragment>());
        mStacks.put("tab_parking", new Stack<Fragment>());
        mStacks.put("tab_shopping", new Stack<Fragment>());
        mStacks.put("tab_map", new Stack<Fragment>());
        mStacks.put("tab_more", new Stack<Fragment>());

        logger.showLog("Initalizing Tab Stacks ... DONE");
        logger.showLog("Initalizing Tab Host ... ");

        // setup() must run before addTab when a TabHost is found by id in an ordinary activity.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // listener is an instance field, so it is set before onCreate runs; its callback is empty
        // because tab taps are handled by each indicator's own click listener.
        mTabHost.setOnTabChangedListener(listener);

        logger.showLog("Initalizing Tab Host ... DONE ");
    }

    /**
     * Initializes the layout.
     */
    private void initLayout() {
        logger.showLog("Initalizing Layouts ... ");

        // Initialize the Layout Inflater.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get the Views.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = (LinearLayout) findViewById(R.id.navigation_drawer);
        // With a non-null root, inflate attaches the drawer layout to navigationDrawer and returns
        // that root, so the menu list is looked up inside the drawer panel.
        mDrawerMenu = mInflater.inflate(R.layout.drawer, navigationDrawer);

        mDrawerMenuList = (ListView) mDrawerMenu.findViewById(R.id.menu);
        mDrawerMenuList.setOnItemClickListener(MainActivity.this);

        logger.showLog("Initalizing Layouts ... DONE");
    }

    private void initDrawer() {
        logger.showLog("Initalizing Drawer ... ");
        // Zero resource ids are passed for the accessibility strings; the open and close callbacks
        // add no behaviour, and the drawer is opened through openDrawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        logger.showLog("Initalizing Drawer ...  DONE");

    }

    /**
     * Initializes all tabs and shows the home fragment.
     */
    private void initTabs() {
        logger.showLog("Initalizing Tabs ... ");

        // The order of these calls fixes the tab indexes that pushFragments selects and uses as
        // back-stack entry names.
        initTab("tab_flights", R.string.tab_flights, R.drawable.tab_flights_selector);
        initTab("tab_parking", R.string.tab_parking, R.drawable.tab_parking_selector);
        initTab("tab_shopping", R.string.tab_shopping, R.drawable.tab_shopping_selector);
        initTab("tab_map", R.string.tab_map, R.drawable.tab_map_selector);
        initTab("tab_more", R.string.tab_more, R.drawable.tab_more_selector);

        // Set the Home fragment when the application has created.
        pushFragments("tab_more", FragmentHome.newInstance(), false, true);
        logger.showLog("Initalizing Tabs ... DONE");
    }

    /**
     * tabID is captured by the click listener below, and the listener branches on it.
     */
    private void initTab(String tabID, int textResId, int iconResId) {
        logger.showLog("Initalizing TAB: " + tabID + " ... ");
        TabHost.TabSpec tab = mTabHost.newTabSpec(tabID);

        View indicator = LayoutInflater.from(this).inflate(R.layout.apptheme_tab_indicator_holo,
                mTabHost.getTabWidget(), false);

        // Keeps the more tab's indicator so its look can be changed when the home screen is shown.
        if (tabID.equalsIgnoreCase("tab_more"))
            moreTabParent = (RelativeLayout) indicator;

        RelativeLayout tabHolder = (RelativeLayout) indicator.findViewById(R.id.tabholder);

        ImageView icon = (ImageView) indicator.findViewById(android.R.id.icon);
        TextView title = (TextView) indicator.findViewById(android.R.id.title);
        icon.setImageResource(iconResId);
        title.setText(getString(textResId));

        // Every tab returns the same container, so TabHost never swaps content; fragment
        // transactions into realtabcontent do.
        tab.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });

        // Taps are taken on the indicator's holder, so each tap builds a fresh fragment and pushes
        // it with the slide animation, even if that tab is already showing. The more tab only
        // opens the drawer and leaves the tab and fragment as they are.
        tabHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logger.showLog("clicked tabview");
                if (tabID.equals("tab_more")) {
                    openDrawer();
                    AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_TAB,
                            AnalyticsHelper.NAME_MORE, "");

                } else if (tabID.equals("tab_flights")) {
                    pushFragments(tabID, FragmentFlights.newInstance(), true, true);
                    AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_TAB,
                            AnalyticsHelper.NAME_FLIGHTS, "");

                } else if (tabID.equals("tab_parking")) {
                    // The parking tab shows the generic page fragment selected by menu_reference
                    // "parking", as the drawer's PARKING item does.
                    Bundle bundle = new Bundle();
                    bundle.putString("menu_reference", "parking");
                    FragmentPage fragment = FragmentPage.newInstance();
                    fragment.setArguments(bundle);
                    pushFragments(tabID, fragment, true, true);
                    AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_TAB,
                            AnalyticsHelper.NAME_PARKING, "");

                } else if (tabID.equals("tab_shopping")) {
                    pushFragments(tabID, FragmentShopping.newInstance(), true, true);
                    AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_TAB,
                            AnalyticsHelper.NAME_SHOPPING, "");

                } else if (tabID.equals("tab_map")) {
                    pushFragments(tabID, FragmentMap.newInstance(), true, true);
                    AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_TAB,
                            AnalyticsHelper.NAME_MAP, "");
                }
            }
        });

        tab.setIndicator(indicator);
        // Add the tab
        try {
            mTabHost.addTab(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.showLog("Initalizing TAB: " + tabID + " ... DONE");
    }

    /**
     * Takes an index in the order set by initTabs.
     */
    public void setCurrentTab(int i) {
        mTabHost.setCurrentTab(i);
    }

    /**
     * Shows the fragment in the given tab and optionally pushes it on the tab's stack.
     *
     * @param tabId
     * @param fragment
     * @param isPop
     * @param addToStack
     */
    public void pushFragments(String tabId, Fragment fragment, boolean isPop, boolean addToStack) {
        // Both statics are updated before the transaction, so they name the requested fragment
        // even if the commit is still pending.
        mCurrentTab = tabId;
        mCurrentFragment = fragment;

        logger.showLog("pushfragment " + mCurrentFragment);

        // Maps the tag to its index and tells the fragment that index; the fragment must be a
        // BaseFragment or the cast throws ClassCastException. An unknown tag selects no tab.
        if (tabId.equals("tab_flights")) {
            ((BaseFragment) mCurrentFragment).setTabId(0);
            setCurrentTab(0);

        } else if (tabId.equals("tab_parking")) {
            ((BaseFragment) mCurrentFragment).setTabId(1);
            setCurrentTab(1);

        } else if (tabId.equals("tab_shopping")) {
            ((BaseFragment) mCurrentFragment).setTabId(2);
            setCurrentTab(2);

        } else if (tabId.equals("tab_map")) {
            ((BaseFragment) mCurrentFragment).setTabId(3);
            setCurrentTab(3);

        } else if (tabId.equals("tab_more")) {
            ((BaseFragment) mCurrentFragment).setTabId(4);
            setCurrentTab(4);

            // setBackground needs API 16, so the restyling below only runs on JELLY_BEAN and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // isFirstLoad is true only for the first push to the more tab, which initTabs
                // makes to show the home screen. That push paints the indicator black with the
                // normal-state icon, and every later more-tab push restores the themed background
                // and selector icon.
                if (isFirstLoad) {


                    if (moreTabParent != null) {
                        moreTabParent.setBackgroundColor(Color.BLACK);

                        ImageView icon = (ImageView) moreTabParent.findViewById(android.R.id.icon);
                        TextView title = (TextView) moreTabParent.findViewById(android.R.id.title);
                        icon.setImageResource(R.drawable.tab_more_selector_onlynormal);
                        title.setTextColor(getResources().getColor(R.color.tab_text_color_selector));

                    }

                    isFirstLoad = false;
                } else {

                    if (moreTabParent != null) {
                        moreTabParent.setBackground(getResources().getDrawable(R.drawable.apptheme_tab_indicator_holo));
                        ImageView icon = (ImageView) moreTabParent.findViewById(android.R.id.icon);
                        TextView title = (TextView) moreTabParent.findViewById(android.R.id.title);
                        icon.setImageResource(R.drawable.tab_more_selector);
                        title.setTextColor(getResources().getColorStateList(R.color.tab_text_color_selector));

                    }
                }
            }
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // isPop only chooses the slide animation, here entering from the right and leaving to the
        // left for both push and pop.
        if (isPop) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // The push onto the tab's stack is separate from the FragmentManager back stack, which the
        // transaction below always adds to.
        if (addToStack)
            mStacks.get(tabId).push(fragment);

        // The back-stack entry is named after the index now selected; pushing a map fragment names
        // it "3". commitAllowingStateLoss avoids an IllegalStateException when called after the
        // state is saved, but such a transaction can be lost on restore.
        ft.replace(R.id.realtabcontent, mCurrentFragment)
                .addToBackStack(String.valueOf(mTabHost.getCurrentTab())).commitAllowingStateLoss();
    }

    /**
     * Read and cleared by the more-tab branch of pushFragments.
     */
    private boolean isFirstLoad = true;

    /**
     * Always selects tab 2 and tells the fragment index 2, whatever tag is given; the tag only
     * picks the stack to push onto. It slides in from the left, leaves mCurrentTab and
     * mCurrentFragment unchanged, and uses commit, which throws IllegalStateException if called
     * after the state is saved.
     */
    public void pushFragmentsCouponLeft(String tag, Fragment fragment, boolean isPop,
                                        boolean addToStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ((BaseFragment) fragment).setTabId(2);
        setCurrentTab(2);

        if (addToStack)
            mStacks.get(tag).push(fragment);

        if (isPop) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }

        ft.replace(R.id.realtabcontent, fragment).addToBackStack(String.valueOf(mTabHost.getCurrentTab())).commit();
    }

    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {

        }
    };

    /**
     * Every entry name is a tab index, so the entry second from the top names the tab that will be
     * showing after the pop. With entries "4", "0", "3" (home, flights, map), the count is 3,
     * index 1 gives "0", flights is selected and map is popped. With one entry left, the activity
     * finishes instead of popping to an empty container.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = MainActivity.this.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            String entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
            logger.showLog("mytag " + entry);
            setCurrentTab(Integer.valueOf(entry));
            fm.popBackStack();
        } else {

            exitApp();

        }

    }

    /**
     * Used by the more tab and the hardware menu key.
     */
    public void openDrawer() {

        drawerLayout.openDrawer(navigationDrawer);
    }

    private void createMenuList() {
        logger.showLog("Initalizing Side Menu ... ");
        // Each row also stores its enum value under "menu", which onItemClick reads to decide
        // where to go.
        for (AppMenuItems menu : AppMenuItems.getBudmenus()) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("title", menu.getTitleText(getBaseContext()));
            hm.put("icon", menu.getIconInt(getBaseContext()));
            hm.put("menu", menu);
            menuList.add(hm);
        }
        adapter = new AdapterMenu(getBaseContext(), menuList, R.layout.menu_layout, from, to);
        mDrawerMenuList.setAdapter(adapter);
        logger.showLog("Initalizing Side Menu ... DONE");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The unchecked cast relies on the adapter returning the HashMap rows built in
        // createMenuList.
        HashMap<String, Object> menuHM = (HashMap<String, Object>) mDrawerMenuList.getItemAtPosition(position);
        AppMenuItems selectedmenu = (AppMenuItems) menuHM.get("menu");

        drawerLayout.closeDrawer(navigationDrawer);
        // The bundle and page fragment are only used by the items that set menu_reference; other
        // items push their own fragment.
        Bundle bundle = new Bundle();
        FragmentPage fragment = FragmentPage.newInstance();

        // Items with a tab of their own open in that tab; content pages open in the more tab, and
        // all of them are pushed without animation.
        switch (selectedmenu) {
            case HOME:
                pushFragments("tab_more", FragmentHome.newInstance(), false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_HOME, "");
                break;
            case FLIGHTS:
                pushFragments("tab_flights", FragmentFlights.newInstance(), false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_FLIGHTS, "");

                break;
            case PARKING:
                bundle.putString("menu_reference", "parking");
                fragment.setArguments(bundle);
                pushFragments("tab_parking", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_PARKING, "");

                break;
            case SHOPPING:
                pushFragments("tab_shopping", FragmentShopping.newInstance(), false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_SHOPPING, "");

                break;
            case BAGGAGE:
                bundle.putString("menu_reference", "luggage");
                fragment.setArguments(bundle);
                pushFragments("tab_more", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_PACKAGE, "");

                break;
            case TRANSPORT:
                bundle.putString("menu_reference", "transport");
                fragment.setArguments(bundle);
                pushFragments("tab_more", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_TRANSPORT, "");

                break;
            case ATTHEAIRPORT:
                bundle.putString("menu_reference", "airport");
                fragment.setArguments(bundle);
                pushFragments("tab_more", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_AIRPORT, "");

                break;
            case SERVICES:
                bundle.putString("menu_reference", "airportservices");
                fragment.setArguments(bundle);
                pushFragments("tab_more", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_AIRPORT_SERVICES, "");

                break;
            case MAP:
                pushFragments("tab_map", FragmentMap.newInstance(), false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_MAP, "");

                break;
            case NEWS:
                pushFragments("tab_more", FragmentNews.newInstance(), false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_NEWS, "");

                break;
            case MESSAGES:
                pushFragments("tab_more", FragmentMessages.newInstance(), false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_MESSAGES, "");

                break;
            case CONTACT:
                bundle.putString("menu_reference", "contact");
                fragment.setArguments(bundle);
                pushFragments("tab_more", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_CONTACT, "");

                break;
            case APP:
                bundle.putString("menu_reference", "about");
                fragment.setArguments(bundle);
                pushFragments("tab_more", fragment, false, true);
                AnalyticsHelper.getInstance().sendFAEvent(AnalyticsHelper.EVENT_MENU,
                        AnalyticsHelper.NAME_ABOUT_APP, "");

                break;


            // Any item without a case only closes the drawer.
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the favorites view is handled; clicks on any other view do nothing.
        if (v.getId() == R.id.favorites) {
            ToastUtils.showShortToastMessage(getBaseContext(), "Favorites Clicked");
        }

    }

    private void exitApp() {
        logger.showLog("Exiting...");
        // finish ends only this activity.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the drawer, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        // A failed connection is only logged; the next onResume tries to connect again.
        logger.showLog("LOCATION CONNECTION FAILED");
    }

    @Override
    public void onConnected(Bundle arg0) {
        logger.showLog("LOCATION CONNECTED");

        // Updates start as soon as either fine or coarse location is granted. Otherwise both are
        // requested once, and the answer arrives in onRequestPermissionsResult under
        // PERMISSIONS_REQUEST_LOCATION.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!locationPermissionRequested)
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_LOCATION);
            // The flag is set even when no request is made, and it lives only as long as this
            // activity instance, so a recreated activity asks once more.
            locationPermissionRequested = true;
        } else {
            // Updates are delivered on the looper of the thread that calls onConnected.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper());

        }




    }

    /**
     * Checks the current permission state rather than grantResults, and needs both fine and coarse
     * granted, while onConnected starts updates if either one is granted. When the client is not
     * connected, connecting leads to onConnected, which finds the permission and starts updates
     * there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLocationClient.isConnected()) {
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback,
                                Looper.myLooper());
                    }else{
                        mLocationClient.connect();
                    }
                }

                return;
            }
        }
    }

    /**
     * A suspended connection is ignored; updates resume only after a later connect.
     */
    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Uses the newest fix in each batch. Global.locDistance gets the whole metres to terminal2,
     * truncated by the cast, so 1234.9 m is stored as 1234; the distance to terminal1 is only
     * logged.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            logger.showLog("LOCATION CHANGED "+(int)location.distanceTo(terminal1)+" "+(int)location.distanceTo(terminal2));
            Global.lat = location.getLatitude();
            Global.lon = location.getLongitude();
            Global.locDistance =(int)location.distanceTo(terminal2);
        }
    };

    /**
     * Runs on the Timer's background thread, first on resume and then every scheduledDelay. Each
     * run registers the device through RegisterDeviceTask and starts a new flights task on the
     * shared executor with db_bud, passing null for the other two arguments.
     */
    private class ScheduledUpdate extends TimerTask {
        @Override
        public void run() {
            logger.showLog("timer running");
            RegisterDeviceTask.getData(mAct);
            new SplshGetAllFlightsRest(null, db_bud, null, mAct)
                    .executeOnExecutor(ThreadPoolManager.getExecutor());


        }
    }
}
