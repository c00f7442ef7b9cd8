/*
 * Shows one menu page from the local database as a header image over a list of its submenu pages.
 * onCreateView looks the page up by the "menu_reference" argument and the language string
 * resource, and it must do this before loadList, which reads the page. Tapping an item checks the
 * database for that item's own submenus. If it has some, a nested FragmentPage is pushed.
 * Otherwise its link is opened, or, without a link, a FragmentPageContent is pushed. Each pause
 * starts a SplshGetAllPages task with the same database.
 */
package com.calveza.airport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.adapters.BasicListArrayAdapter;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Page;
import com.calveza.airport.task.SplshGetAllPages;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.Blank;
import com.calveza.airport.utils.SpecLogger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FragmentPage extends BaseFragment implements View.OnClickListener {

    private SpecLogger logger;
    private View mainView;

    private DBBudSQLLiteDatabase db_bud;
    private ArrayList<Page> listItems = new ArrayList<Page>();
    private BasicListArrayAdapter adapter;

    private ListView list;
    private String title = "";

    /**
     * Only instances pushed from onItemClick set this to true; onResume reads it to pick the home
     * action.
     */
    public boolean backButton = false;

    private Page page;

    // Větší fotka
    private ImageView mHeaderImage;


    public FragmentPage(){
    }

    public static FragmentPage newInstance() {
        return new FragmentPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = new SpecLogger("fragmentPage", this.getClass().getSimpleName());
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_parking_main, null);
        super.setCommonlayout(mainView);

        db_bud = DBBudSQLLiteDatabase.getInstance(getActivity());

        //get lang reference
        String lang = getResources().getString(R.string.lang);

        //get menu reference argument
        String menu_reference = getArguments().getString("menu_reference");

        // Načte položku menu na základě argumentu 'menu_reference'
        this.page = db_bud.getPage(menu_reference, lang);
        Log.e("fragmentpage", "fragmentpage to show " + getArguments().getString("menu_reference") + " " + lang);
        Log.e("fragmentpage", "fragmentpage to show page: " + this.page);


        list = (ListView) mainView.findViewById(R.id.list);

        // Načtení submenu komponenty
        loadList();

        // Nastavení submenu komponenty
        adapter = new BasicListArrayAdapter(getActivity(), listItems, R.layout.list_item_basic);

        list.setAdapter(adapter);
        // The listener reads listItems, which is the same list the adapter shows, so a tapped
        // position matches the item on screen.
        list.setOnItemClickListener(new BudListItemClickListener());

        mHeaderImage = (ImageView) mainView.findViewById(R.id.banner);

        // Starting from an empty string means that a missing page skips the Glide load, and the
        // banner keeps what the layout gives it.
        String image = "";
        if (this.page != null) {
            image = page.image;
        }

        if(!image.equals("")) {
            Glide.with(this)
                    .load(image)
                    .placeholder(R.drawable.placeholder_640_360)
                    .into(mHeaderImage);
        }

        return mainView;
    }

    /**
     * Načte celou položky submenu
     */
    private void loadList() {
        // Without a page, the list stays empty, and the adapter shows no rows.
        if (this.page == null) {
            listItems.clear();
            return;
        }
        listItems.clear();
        String lang = getResources().getString(R.string.lang);
        ArrayList<Page> pages = db_bud.getSubmenus(this.page.menu_reference, lang);

        logger.showLog("pages size " + pages.size());
        // The field now points at the list returned by the query, so the adapter must be created
        // after this call.
        listItems = pages;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to an empty title when no page matched the reference.
        actionBar.setTitle((this.page != null)?this.page.title:"");
        // A root page keeps the default false and gets a Blank home action. Nested pages get a
        // Back action that uses the activity.
        if(backButton)
            actionBar.setHomeAction(new Back(mActivity));
        else
            actionBar.setHomeAction(new Blank());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new task is started on every pause, not only the first one.
        new SplshGetAllPages(db_bud, getActivity()).execute();
    }



    @Override
    public void onClick(View v) {
    }

    /**
     * List item click listener
     */
    private class BudListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Page item = listItems.get(position);


            String lang = getResources().getString(R.string.lang);

            // Is list?
            ArrayList<Page> pages = db_bud.getSubmenus(item.menu_reference, lang);
            // A second database query runs on each tap, and one or more submenus is enough to
            // treat the item as a list.
            if (pages.size() > 0) {
                logger.showLog("has submenus");
                Bundle arguments = new Bundle();
                arguments.putString("menu_reference", item.menu_reference);

                FragmentPage fragment = FragmentPage.newInstance();
                fragment.setArguments(arguments);
                fragment.backButton = true;
                // Nested lists always go to the "tab_parking" stack, while plain content below
                // goes to MainActivity.mCurrentTab.
                mActivity.pushFragments("tab_parking", fragment, true, true);
            } else {
                logger.showLog("no submenus");
                // Only a link longer than 4 characters counts as a URL. For example, "http" falls
                // through to plain content. A link that no app can open is only logged.
                if (item.link_page != null && item.link_page.length() > 4) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link_page));
                    try {
                        startActivity(browse);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    logger.showLog("should open plain content");
                    FragmentPageContent fragmentPageContent = FragmentPageContent.newInstance();
                    Bundle arguments = new Bundle();
                    arguments.putString("menu_reference", item.menu_reference);
                    // The item's title is passed along, and FragmentPageContent uses it for the
                    // action bar.
                    arguments.putString("title", item.title);

                    fragmentPageContent.setArguments(arguments);
                    mActivity.pushFragments(MainActivity.mCurrentTab, fragmentPageContent, true, true);
                }
            }
        }

    }

}
