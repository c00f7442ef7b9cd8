/*
 * Lists news items from the local database in a ListView, with an optional header for the main
 * story. onCreateView builds that header from db_bud.getMainNews only when the cursor has exactly
 * one row, and records in mainIshere whether the header exists. It then loads every row from
 * getAllNews into listItems, which backs NewsListArrayAdapter. Tapping the header or a row opens
 * FragmentNewsPage with that item's objectid as an argument, pushed through mActivity under
 * "tab_more".
 */
package com.calveza.airport.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.adapters.NewsListArrayAdapter;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.Blank;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentNews extends BaseFragment implements View.OnClickListener{
    public static FragmentNews newInstance() {
        return new FragmentNews();
    }
    private SpecLogger logger;
    private View mainView;
    private ListView list;
    private NewsListArrayAdapter adapter;
    private ViewGroup headerView;
    private String mainObjectId;

    private DBBudSQLLiteDatabase db_bud;

    /**
     * The backing list shared with the adapter. Each map holds objectid, title, lead, date and
     * img, and the list is rebuilt in place so the adapter keeps the same reference.
     */
    private ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();

    /**
     * True while the header row is in the list. Row clicks use it to shift positions past the
     * header.
     */
    private boolean mainIshere = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger = new SpecLogger("fragmentNews", this.getClass().getSimpleName());
        db_bud = DBBudSQLLiteDatabase.getInstance(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.fragment_news_layout, null);
        super.setCommonlayout(mainView);

        list = (ListView) mainView.findViewById(R.id.list);

        // headerView outlives the view, so an earlier header is removed before a fresh one is
        // inflated for this list.
        if(headerView != null && list.getHeaderViewsCount() > 0){
            list.removeHeaderView(headerView);
        }

        headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_new_headerxml, list, false);

        ImageView imageView = (ImageView) headerView.findViewById(R.id.headerImage);

        // The header image height is half of Utils.getWidth, for example 540 when that returns
        // 1080.
        imageView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        Utils.getWidth(getActivity())/2));

        Cursor cursor = db_bud.getMainNews();
        // With zero rows moveToFirst fails, but the count check below keeps any column from being
        // read.
        cursor.moveToFirst();

        // Columns 0 to 4 of the main-news row are title, lead, date, objectid and image URL. Any
        // count other than one leaves the list without a header.
        if(cursor.getCount() == 1){
            mainIshere = true;
            ((TextView)headerView.findViewById(R.id.nTitle)).setText(cursor.getString(0));
            ((TextView)headerView.findViewById(R.id.nLead)).setText(cursor.getString(1));
            ((TextView)headerView.findViewById(R.id.mDatum)).setText(cursor.getString(2));

            ImageView imgView = (ImageView) headerView.findViewById(R.id.headerImage);

            // Glide is only called for a non-empty URL, so otherwise the header keeps the image
            // from its layout.
            if(cursor.getString(4) != null && !(cursor.getString(4).equals(""))){
                Glide.with(this).load(cursor.getString(4)).into(imgView);
            }

            mainObjectId = cursor.getString(3);


            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // mainObjectId is read at tap time and holds the value stored while this
                    // header was built.
                    bundle.putString("objectid", mainObjectId);

                    FragmentNewsPage details = FragmentNewsPage.newInstance();
                    details.setArguments(bundle);
                    mActivity.pushFragments("tab_more", details, true, true);
                }
            });
            list.addHeaderView(headerView);
        }else{
            mainIshere = false;
        }
        cursor.close();

        adapter = new NewsListArrayAdapter(getActivity(), listItems,
                R.layout.list_item_news);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new BudListItemClickListener());

        getNewsFromDatabase();
        return mainView;
    }

    private void getNewsFromDatabase(){
        // Clearing first keeps repeated onCreateView calls from duplicating rows.
        listItems.clear();
        Cursor c = db_bud.getAllNews();
        c.moveToFirst();
        logger.showLog("news darab " + c.getCount());

        // The column indexes come from getAllNews: 1 objectid, 16 title, 15 lead, 4 date and 21
        // image URL. A null or empty image becomes "", so img is never null.
        while(!c.isAfterLast()){
            HashMap<String, Object> itemGet = new HashMap<>();
            itemGet.put("objectid", c.getString(1));
            itemGet.put("title", c.getString(16));
            itemGet.put("lead", c.getString(15));
            itemGet.put("date", c.getString(4));
            logger.showLog("showing image: "+c.getString(21));
            if(c.getString(21) != null && !(c.getString(21).equals(""))){
                itemGet.put("img", c.getString(21));
            }else{
                itemGet.put("img", "");
            }
            listItems.add(itemGet);
            c.moveToNext();
        }
        c.close();
        logger.showLog("ListArrayAdapter changed. items'size: " + listItems.size());
        // Rows were added to the list the adapter already holds, so notifying is enough to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Blank replaces any home action left behind by another screen, such as the Back that
        // FragmentNewsPage sets.
        actionBar.setHomeAction(new Blank());
        actionBar.setTitle(R.string.menu_news);
    }

    private class BudListItemClickListener implements ListView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // ListView positions include the header. With the header present, position 3 maps to
            // listItems index 2; without it, positions match directly.
            int pos = position;
            if(mainIshere){
               pos = position - 1;
            }

            HashMap<String, Object> gotItem = listItems.get(pos);
            Bundle bundle = new Bundle();
            bundle.putString("objectid", gotItem.get("objectid").toString());

            FragmentNewsPage details = FragmentNewsPage.newInstance();
            details.setArguments(bundle);
            mActivity.pushFragments("tab_more", details, true, true);

        }

    }

    @Override
    public void onClick(View v) {

    }
}
