/*
 * Lists the user's favorites in three containers: coupons, departing flights and arriving flights.
 * init reads every row from getAllFavorites for the current language. For each row it inflates a
 * view and adds it to a container chosen by type and direction flag. init runs on every onResume
 * and on task completion, and it empties the containers first. Tapping a row opens the coupon page
 * or the flight list. Tapping its star asks for confirmation, removes the row at once, and runs
 * SaveFavirteTask with "delete" in the background. onDestroy clears the action bar actions and
 * calls addFavoriteAction.
 */
package com.calveza.airport.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.FavoriteType;
import com.calveza.airport.models.Coupon;
import com.calveza.airport.task.OnTaskCompleted;
import com.calveza.airport.task.SaveFavirteTask;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.Blank;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FragmentFavorites extends BaseFragment implements View.OnClickListener, SplshOnTaskCompleted {

    private View mainView;

    private SpecLogger logger;
    private DBBudSQLLiteDatabase db_bud;
    private LinearLayout mDeparturesContainer;
    private LinearLayout mArrivalContainer;
    private LinearLayout mCouponsContainer;
    /**
     * Holds only the id of the row being processed; it is not read after init.
     */
    private String objectId;
    /**
     * Filled only when a coupon row is clicked, and then published as Global.actualCoupons.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public static FragmentFavorites newInstance() {
        return new FragmentFavorites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = new SpecLogger("Fragmentfavorites", getClass().getSimpleName());
        logger.showLog("created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_favorites, null);
        setCommonlayout(mainView);
        // The database handle is set here, so init must not run before onCreateView; onResume is
        // the first caller.
        db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());
        return mainView;
    }

    private void init() {
        // Any exception thrown while building ends the rebuild silently; rows already added stay
        // on screen.
        try {
            mArrivalContainer = (LinearLayout) mainView.findViewById(R.id.econtent);
            mDeparturesContainer = (LinearLayout) mainView.findViewById(R.id.icontent);
            mCouponsContainer = (LinearLayout) mainView.findViewById(R.id.kcontent);
            // The containers are emptied first, so repeated init calls (one per onResume) do not
            // duplicate rows.
            mDeparturesContainer.removeAllViews();
            mArrivalContainer.removeAllViews();
            mCouponsContainer.removeAllViews();
            String lang = getResources().getString(R.string.lang);
            final Cursor cur = db_bud.getAllFavorites(lang);
            // An empty cursor skips the loop entirely. For flight rows, column 1 is the object id,
            // 3 the target, 4 the number, 5 the scheduled time, 6 the expected time, 7 the terminal,
            // 8 the status and 9 the direction flag.
            cur.moveToFirst();
            if (cur.getCount() > 0) {

                while (!cur.isAfterLast()) {
                    logger.showLog("favorite init item");
                    // This field is overwritten on every row. The listeners therefore capture
                    // their own final copies (couponId, flightObjectId).
                    objectId = cur.getString(1);
                    // Column 2 holds the favorite type and is compared with the FavoriteType
                    // names; a row matching neither type adds no view.
                    String type = cur.getString(2);

                    if (type.equals(FavoriteType.COUPON.getName())) {

                        // A coupon favorite whose coupon is no longer found (null) is skipped
                        // without a view.
                        Coupon row = db_bud.getCoupon(objectId);
                        if (row != null) {
                            final String couponId = row.id;
                            final String cat_id = row.categoryId;
                            LayoutInflater l = getActivity().getLayoutInflater();
                            final View v = l.inflate(R.layout.coupon_item_layout, null);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Rebuilds the coupon list for the clicked coupon's whole
                                    // category, the same way FragmentCuponGallery does.
                                    // Global.actualCoupons and Global.couponNumberOnThisCategory
                                    // then describe that category, not the favorites list.
                                    items.clear();
                                    ArrayList<Coupon> coupons = db_bud.getCoupons(cat_id, getResources().getString(R.string.lang));
                                    Global.couponNumberOnThisCategory = coupons.size();
                                    for (int i = 0; i < coupons.size(); i++) {
                                        HashMap<String, Object> item = new HashMap<String, Object>();
                                        item.put("objectid", coupons.get(i).id);
                                        try {
                                            item.put("imagelink", coupons.get(i).images.getString("show"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        items.add(item);
                                    }
                                    Global.actualCoupons = items;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("objectId", couponId);
                                    FragmentCouponPage fragmentCouponPage = FragmentCouponPage.newInstance();
                                    fragmentCouponPage.setArguments(bundle);
                                    // The coupon page is pushed onto the "tab_flights" stack with
                                    // the coupon id under "objectId".
                                    mActivity.pushFragments("tab_flights", fragmentCouponPage, true, true);
                                }
                            });
                            ImageView image = (ImageView) v.findViewById(R.id.coupon_little_image);
                            try {
                                // The image loads only when "show" is present; a JSONException is
                                // swallowed and the view keeps no image.
                                if (row.images.has("show")) {
                                    Glide.with(this).load(row.images.getString("show")).placeholder(R.drawable.placeholder_center).into(image);
                                }
                            } catch (JSONException e) {
                            }
                            ((TextView) v.findViewById(R.id.title)).setText(row.name);
                            ((TextView) v.findViewById(R.id.lead)).setText(row.description);

                            ImageView star = (ImageView) v.findViewById(R.id.star);
                            // The star's tag carries the coupon id.
                            star.setTag(couponId);
                            final View.OnClickListener favorite_listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity()).create();
                                    deleteDialog.setTitle(getActivity().getString(R.string.coupon_delete_alert));
                                    deleteDialog.setMessage(getActivity().getString(R.string.coupon_delete_alert_message));
                                    deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Here v is the clicked star, not the row view. The
                                            // star's parent is taken as the row, and the row's
                                            // parent must be a LinearLayout (the coupons
                                            // container) for the cast to succeed.
                                            View parent = (View) v.getParent();
                                            LinearLayout p = (LinearLayout) parent.getParent();
                                            p.removeView(parent);
                                            // The row is removed before the delete task runs, and
                                            // the completion callback is empty, so the task's
                                            // result does not change the screen.
                                            new SaveFavirteTask(getActivity(), couponId, FavoriteType.COUPON.getName(), "delete",
                                                    new OnTaskCompleted() {
                                                        @Override
                                                        public void onTaskCompleted(boolean result) {

                                                        }
                                                    }, true).executeOnExecutor(ThreadPoolManager.getExecutor());
                                            deleteDialog.dismiss();
                                        }
                                    });
                                    deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteDialog.dismiss();
                                        }
                                    });
                                    deleteDialog.show();
                                }
                            };
                            star.setOnClickListener(favorite_listener);
                            mCouponsContainer.addView(v);
                        }
                    }
                    if (type.equals(FavoriteType.FLIGHT.getName())) {
                        LayoutInflater l = getActivity().getLayoutInflater();
                        final View v = l.inflate(R.layout.fav_item_flights, null);
                        // Same value as objectId, but held in a final local so each row's
                        // listeners keep their own flight id.
                        final String flightObjectId = cur.getString(1);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The database is checked at click time, so a flight that has left
                                // the database since the list was built shows the old-data dialog
                                // instead of opening.
                                if (db_bud.isFlightInDatabase(flightObjectId)) {
                                    // FragmentFlights receives the flight to show through
                                    // Global.showFlight rather than through arguments.
                                    Global.showFlight = flightObjectId;
                                    mActivity.pushFragments("tab_flights", FragmentFlights.newInstance(), true, true);
                                } else {
                                    final AlertDialog oldFlightDialog = new AlertDialog.Builder(getActivity()).create();
                                    oldFlightDialog.setTitle(getActivity().getString(R.string.flights_delete_alert));
                                    oldFlightDialog.setMessage(getActivity().getString(R.string.fav_flight_old_data_message));
                                    oldFlightDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.too_many_fav_alert_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            oldFlightDialog.dismiss();
                                        }
                                    });
                                    oldFlightDialog.show();
                                }
                            }
                        });

                        // A 1 px full-width divider in the main background color. It is added with
                        // pm right after each flight row in the same container.
                        View top_line = new View(getActivity());
                        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                        top_line.setBackgroundColor(getResources().getColor(R.color.main_background_color));

                        TextView target_view = (TextView) v.findViewById(R.id.target);
                        TextView number_view = (TextView) v.findViewById(R.id.number);
                        TextView terminal_view = (TextView) v.findViewById(R.id.terminal);
                        TextView sch_dep_view = (TextView) v.findViewById(R.id.time);
                        TextView time_valos = (TextView) v.findViewById(R.id.time_valos);
                        TextView status_view = (TextView) v.findViewById(R.id.status);
                        ImageView bt_favorite = (ImageView) v.findViewById(R.id.star);
                        // Every flight row here is a favorite, so the star always starts in its
                        // selected state.
                        bt_favorite.setImageResource(R.drawable.ic_star_selected);
                        bt_favorite.setTag(flightObjectId);
                        final View.OnClickListener removeFlightFavoriteListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Same confirm-then-remove flow as the coupon star. If removing
                                // the row or starting the task throws, a "please try again" toast
                                // appears and the dialog is not dismissed by this handler.
                                final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity()).create();
                                deleteDialog.setTitle(getActivity().getString(R.string.flights_delete_alert));
                                deleteDialog.setMessage(getActivity().getString(R.string.flight_delete_alert_message));
                                deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            View parent = (View) v.getParent();
                                            LinearLayout p = (LinearLayout) parent.getParent();
                                            p.removeView(parent);
                                            new SaveFavirteTask(getActivity(), flightObjectId, FavoriteType.FLIGHT.getName(), "delete",
                                                    new OnTaskCompleted() {
                                                        @Override
                                                        public void onTaskCompleted(boolean result) {

                                                        }
                                                    }, true).executeOnExecutor(ThreadPoolManager.getExecutor());
                                            deleteDialog.dismiss();
                                        } catch (Exception e) {
                                            Toast.makeText(getContext(), getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteDialog.dismiss();
                                    }
                                });
                                deleteDialog.show();
                            }
                        };
                        bt_favorite.setOnClickListener(removeFlightFavoriteListener);

                        //setStatusTextColor
                        if (("Törölve".equals(cur.getString(8))) || ("Cancelled".equals(cur.getString(8)))) {
                            status_view.setTextColor(getActivity().getResources().getColor(R.color.red));
                            time_valos.setTextColor(getActivity().getResources().getColor(R.color.red));
                        } else if (("Késik".equals(cur.getString(8))) || ("Delayed".equals(cur.getString(8)))) {
                            status_view.setTextColor(getActivity().getResources().getColor(R.color.brown));
                            time_valos.setTextColor(getActivity().getResources().getColor(R.color.brown));
                        } else {
                            status_view.setTextColor(getActivity().getResources().getColor(R.color.green));
                            time_valos.setTextColor(getActivity().getResources().getColor(R.color.green));
                        }

                        target_view.setText(cur.getString(3));
                        number_view.setText(cur.getString(4));
                        terminal_view.setText(cur.getString(7));
                        sch_dep_view.setText(cur.getString(5));
                        // A null expected time is shown as empty text rather than passed to
                        // setText.
                        if (cur.getString(6) == null) {
                            time_valos.setText("");
                        } else {
                            time_valos.setText(cur.getString(6));
                        }

                        // A null status is shown as empty text, which skips the translation lookup
                        // below.
                        if (cur.getString(8) == null) {
                            status_view.setText("");
                        } else {
                            String state = cur.getString(8);
                            // For "zh", the status is replaced by the string resource named after
                            // its lowercase form. If no such resource exists, getIdentifier
                            // returns 0 and the status is shown as stored.
                            if (getResources().getString(R.string.lang).equalsIgnoreCase("zh")) {
                                // The lookup is by resource name, e.g. a status stored as
                                // "Delayed" looks for a string resource named "delayed".
                                int id = getResources().getIdentifier(state.toLowerCase(), "string", getActivity().getPackageName());
                                if (id != 0) {
                                    state = getResources().getString(id);
                                }
                            }
                            status_view.setText(state);
                        }

                        // This runs after the status coloring, so for a flight missing from the
                        // database the gray overrides red, brown or green, and the status is
                        // hidden.
                        if (!db_bud.isFlightInDatabase(flightObjectId)) {
                            int gray = getResources().getColor(R.color.gray);
                            target_view.setTextColor(gray);
                            number_view.setTextColor(gray);
                            terminal_view.setTextColor(gray);
                            sch_dep_view.setTextColor(gray);
                            time_valos.setTextColor(gray);
                            status_view.setVisibility(View.INVISIBLE);
                        }

                        // Direction flag "0" sends the row to departures, and any other value
                        // sends it to arrivals. A null flag throws here, and the outer catch ends
                        // the rebuild.
                        if (cur.getString(9).equals("0")) {
                            mDeparturesContainer.addView(v);
                            mDeparturesContainer.addView(top_line, pm);
                        } else {
                            mArrivalContainer.addView(v);
                            mArrivalContainer.addView(top_line, pm);
                        }
                    }

                    // The cursor advances only after both type checks, so each row is visited once
                    // whatever its type.
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.showLog("fragmentfavorites onresume");
        // Cleared on every resume, before the action bar is rebuilt.
        MainActivity.favoriteIconAdded = false;
        // The action bar is rebuilt from scratch: all actions are removed, then back as home, a
        // Blank action and the favorites title are set.
        if (actionBar != null) {
            actionBar.removeAllActions();
            actionBar.setHomeAction(new Back(mActivity));
            actionBar.addAction(new Blank());
            actionBar.setTitle(R.string.menu_favorites);
        }
        // Rebuilding on each resume makes the list reflect favorites added or removed on other
        // screens.
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionBar != null) {
            actionBar.removeAllActions();
        }
        // Called after the actions are cleared, even when actionBar is null.
        addFavoriteAction();
    }

    /**
     * Returns every column of the first row as strings, e.g. a three-column cursor gives a
     * three-item list. A null cursor or one with no rows gives an empty list. A non-null cursor is
     * always closed, so the caller cannot reuse it.
     */
    public ArrayList<String> getFlightListData(Cursor cur) {
        ArrayList<String> flight_data = new ArrayList<String>();
        if (cur != null) {
            if (cur.moveToFirst()) {
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    flight_data.add(cur.getString(i));
                }
            }
            cur.close();
        }
        return flight_data;
    }

    @Override
    public void onTaskCompleted(int code) {
        // The code is ignored; any completion rebuilds the whole list.
        init();
    }

    @Override
    public void onClick(View v) {

    }

}
