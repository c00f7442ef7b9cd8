/*
 * Shows the parking flow web page inside a WebView with a progress bar. onCreateView only finds
 * the views. Each onResume sets the title and the Back home action and calls loadWebPage.
 * loadWebPage hides the WebView, shows loading progress until it reaches 100, and then reveals the
 * page. It also enables JavaScript, sets BudWebViewClient, syncs cookies and routes the back key
 * through the web history.
 */
package com.calveza.airport.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calveza.airport.R;
import com.calveza.airport.utils.Back;
import com.calveza.airport.utils.BudWebViewClient;
import com.calveza.airport.utils.SpecLogger;

public class FragmentParkingApp extends BaseFragment {

    private SpecLogger logger;
    private View mainView;

    private ProgressBar mProgressBar;
    private TextView mLoadingText;

    private WebView mWebView;

    public FragmentParkingApp() {
        // The logger is created in the constructor, so it already exists when onCreate logs.
        logger = new SpecLogger(this.getClass().getSimpleName());
    }

    public static FragmentParkingApp newInstance() {
        return new FragmentParkingApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.showLog(" created");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_parking, null);
        super.setCommonlayout(mainView);

        mWebView = (WebView) mainView.findViewById(R.id.webview);

        mProgressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        // Tints the progress drawable yellow, keeping the drawable's shape through the SRC_IN
        // mode.
        mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        mLoadingText = (TextView) mainView.findViewById(R.id.loadingText);


        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        actionBar.setTitle(R.string.menu_parking);
        actionBar.setHomeAction(new Back(mActivity));

        // The page is reloaded on every resume, so returning to this fragment restarts the flow
        // from its first page.
        loadWebPage();
    }

    public void loadWebPage() {

        // The page stays hidden until the progress callback reports 100. Partly loaded content is
        // never shown.
        mWebView.setVisibility(View.GONE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears only when it is hidden and loading is unfinished. For example,
                // after a finished load leaves it GONE, a new load reporting 40 shows the bar and
                // text again.
                if(progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE){
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    mLoadingText.setVisibility(ProgressBar.VISIBLE);
                }
                mProgressBar.setProgress(progress);
                if(progress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                    mLoadingText.setVisibility(ProgressBar.GONE);
                    mWebView.setVisibility(View.VISIBLE);

                }
            }

        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://parking.skyport.example/public/flow.htm?");
        mWebView.setWebViewClient(new BudWebViewClient());

        // createInstance must come before getInstance, which throws IllegalStateException if no
        // instance exists yet.
        CookieSyncManager.createInstance(mWebView.getContext());
        CookieSyncManager.getInstance().sync();

        // Back key navigates the web history before leaving the page
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down events are handled. Returning true consumes the back press, and
                // returning false lets the activity handle it when the web view has no history.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });

    }
}
