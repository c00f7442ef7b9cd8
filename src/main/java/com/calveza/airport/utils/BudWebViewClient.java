/*
 * Returns false for every url and makes no exception for any host or scheme, so each link is
 * loaded by the WebView that shows it.
 */
package com.calveza.airport.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the web flow's navigation inside its WebView instead of handing links to a browser.
 */
public class BudWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false: the WebView loads the url itself
        return false;
    }
}
