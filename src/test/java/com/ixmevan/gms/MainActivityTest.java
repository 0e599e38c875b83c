/*
 * Robolectric tests start MainActivity from its launcher intent and check, through the WebView's
 * shadow, which URL is loaded and which extra HTTP headers go with it. Location fixes are seeded
 * on the shadow LocationManager before start. start then fills activity, web and shadow, so every
 * test calls it before using those fields. The tests cover web settings, the offline error page,
 * in-app links, pull-to-refresh, back navigation, and the location headers with and without
 * permission.
 */
package com.ixmevan.gms;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.location.LocationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.location.*;
import android.net.*;
import android.webkit.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String PORTAL = "https://account.portal.example/";
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    MainActivity activity;
    WebView web;
    ShadowWebView shadow;

    // Starts MainActivity from the launcher intent, as a phone's launcher does
    void start(boolean granted) {
        // Only the fine permission is granted, which LocationUtil treats as enough; passing false
        // grants nothing, so the activity has to ask.
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // setup() runs the activity through creation to resume, so any load MainActivity starts at
        // creation has already happened when the assertions run.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        web = activity.findViewById(R.id.webview);
        shadow = shadowOf(web);
    }

    /**
     * Only latitude and time are set, so longitude stays 0.0; this is why the headers expect
     * "X-Longitude" "0.0".
     */
    void known(String provider, double lat, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setTime(time);
        lm.setLastKnownLocation(provider, location);
    }

    @Test
    public void startsAndLoadsPortal() {
        start(true);
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals(PORTAL, shadow.getLastLoadedUrl());
    }

    @Test
    public void offlineLoadsErrorPage() throws Exception {
        // A null active network makes the device look offline before the activity starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(true);
        assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());
        // Opening the asset fails if error.html is missing from the app's assets.
        activity.getAssets().open("error.html").close();
    }

    @Test
    public void linksStayInWebView() {
        start(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, PORTAL + "a"));
        assertEquals(PORTAL + "a", shadow.getLastLoadedUrl());
        // With no seeded fixes, LocationUtil reports zero coordinates, which appear as "0.0".
        assertEquals("0.0", shadow.getLastAdditionalHttpHeaders().get("X-Latitude"));
        // The proxy answers getUrl with PORTAL+"b" and every other call with an empty Map, so
        // getUrl is the only part of the request with real content.
        var request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                method.getName().equals("getUrl") ? Uri.parse(PORTAL + "b") : Map.of());
        // The client is built directly with fixed strings, so the assertion checks the X-User-*
        // header names this constructor produces.
        assertTrue(new MyWebViewClient(activity, "1", "2", "Bandung", "Jl").shouldOverrideUrlLoading(web, request));
        assertEquals(PORTAL + "b", shadow.getLastLoadedUrl());
        assertEquals(Map.of("X-User-Lat", "1", "X-User-Lon", "2", "X-User-City", "Bandung", "X-User-Address", "Jl"),
                shadow.getLastAdditionalHttpHeaders());
    }

    @Test
    public void pullReloadsAndPageFinishStopsIndicator() throws Exception {
        start(true);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The refresh listener has no getter, so it is read reflectively; this ties the test to
        // SwipeRefreshLayout's private field name.
        var listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
        // The indicator is set by hand so that onPageFinished has something to turn off.
        swipe.setRefreshing(true);
        shadow.getWebViewClient().onPageFinished(web, PORTAL);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        start(true);
        shadow.setCanGoBack(true);
        // With history available, back must go back in the WebView rather than finish; the second
        // press, with no history, finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setLocality("Bandung");
            address.setAddressLine(0, "Jl. Braga 1");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void sendsNewestLocationCityAndAddress() {
        // With the network provider enabled, both fixes compete: GPS at time 2 beats network at
        // time 1, so latitude is -6.9.
        lm.setProviderEnabled(NETWORK_PROVIDER, true);
        known(GPS_PROVIDER, -6.9, 2);
        known(NETWORK_PROVIDER, -6.2, 1);
        start(true);
        assertEquals(Map.of("X-Latitude", "-6.9", "X-Longitude", "0.0", "X-City", "Bandung",
                "X-Address", "Jl. Braga 1"), shadow.getLastAdditionalHttpHeaders());
    }

    @Test
    public void asksPermissionThenLoadsWithoutLocationWhenRefused() {
        // A fix is seeded, but because permission is refused it must never reach the headers.
        known(GPS_PROVIDER, -6.9, 2);
        start(false);
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Nothing loads while the request is pending, so the page load waits for the permission
        // answer.
        assertNull(shadow.getLastLoadedUrl());
        // Denying both leaves no true in the result, so the location lookup runs without
        // permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(PORTAL, shadow.getLastLoadedUrl());
        // Null city and address from LocationUtil arrive in the headers as empty strings.
        assertEquals(Map.of("X-Latitude", "0.0", "X-Longitude", "0.0", "X-City", "", "X-Address", ""),
                shadow.getLastAdditionalHttpHeaders());
    }
}
