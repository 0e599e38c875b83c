package com.ixmevan.gms;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom WebViewClient holding geolocation and address information
 * for custom request headers.
 */
public class MyWebViewClient extends WebViewClient {

    String lat,lon,city,address; //Variabel menyimpan data
    Context context; //Pengambilan context activity asal

    /**
     * The values are stored exactly as passed and are not checked for null before they go into
     * headers.
     */
    public MyWebViewClient(Context context, String lat, String lon, String city, String address) {
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.city = city;
        this.address = address;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Build a copy of the request headers with the user's location & address

        Map<String, String> headers = new HashMap<>(request.getRequestHeaders());
        // The existing request headers are copied first, so these four entries are added on top of
        // them or overwrite a header with the same name.
        headers.put("X-User-Lat", lat);
        headers.put("X-User-Lon", lon);
        headers.put("X-User-City", city);
        headers.put("X-User-Address", address);

        view.loadUrl(request.getUrl().toString(), headers);
        // Returning true cancels WebView's own load, so only the load with the added headers runs.
        return true;
    }
}
