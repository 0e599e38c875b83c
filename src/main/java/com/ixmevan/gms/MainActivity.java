/*
 * Shows one web portal inside a WebView and attaches the device location to its requests as custom
 * headers. onCreate sets up the WebView and cookies, then asks LocationUtil for a position. Only
 * inside that callback is the WebViewClient installed and the first page loaded, so link
 * navigations reuse the same header map. Pull-to-refresh reloads the current page, and the
 * client's onPageFinished stops the spinner. Back presses walk the WebView history before leaving
 * the activity.
 */
package com.ixmevan.gms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Main activity responsible for loading the WebView
 * and managing network/location injection.
 */

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout swipe;
    /**
     * Start page for online launches, always requested with the location headers.
     */
    private final String mainUrl = "https://account.portal.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        swipe = findViewById(R.id.swipe);
        webView = findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        // HTTPS pages may not load plain HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are enabled for this WebView instance only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Get location and city -> put them into WebView request headers
        LocationUtil.getLocation(this, (lat, lng, city, address) -> {
            // A null city or address becomes an empty string, so these header values are never
            // null.
            final String txtCity = (city != null ? city : "");
            final String txtAddress = (address != null ? address : "");

            // Put custom headers (Location, City, Address) into every page load
            final Map<String, String> headers = new HashMap<>();
            headers.put("X-Latitude", String.valueOf(lat));
            headers.put("X-Longitude", String.valueOf(lng));
            headers.put("X-City", txtCity);
            headers.put("X-Address", txtAddress);

            // The client is set inside the callback so it can capture this header map; before the
            // callback runs, the WebView has no custom client.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keep navigation inside WebView
                    view.loadUrl(url, headers);
                    // Returning true marks the load as handled, since loadUrl was already called
                    // with the headers; returning false would let the WebView load the URL itself
                    // without them.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Stop refresh animation
                    swipe.setRefreshing(false);
                    // This also fires for the offline error page, so the refresh spinner stops
                    // there too.
                    super.onPageFinished(view, url);
                }

            });

            // After WebViewClient is set, load URL
            if (isOnline()) {
                webView.loadUrl(mainUrl, headers);
            } else {
                // Connectivity is checked once, here; offline launches show a bundled asset page,
                // which is loaded without headers.
                webView.loadUrl("file:///android_asset/error.html");
            }
        });

        // Handle Pull to Refresh
        swipe.setOnRefreshListener(() -> webView.reload());
    }

    /**
     * Check internet connection before loading URL
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is treated as offline.
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active network, or one that is present but not connected, the result is
            // false.
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack(); // Navigate back in WebView history
        } else {
            super.onBackPressed(); // Exit app if no history
        }
    }

}
