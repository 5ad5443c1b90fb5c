package com.galnero.nearby.restaurants.food.near.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.nearby.restaurants.food.near.me.places.PlacesFragment;
import com.galnero.nearby.restaurants.food.near.me.util.map.CustomMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.GoogleServicesStub;

/** The app's jobs from MainActivity's start, against the stub server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final double LAT = 51.5, LNG = -0.12;
    static HttpServer server;
    static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GoogleServicesStub.start(0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("places.api.url", baseUrl);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static MainActivity start(Location fix) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        return activity;
    }

    static <T> T fragment(FragmentManager fragmentManager, Class<T> type) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static ListView loadedList(MainActivity activity) throws InterruptedException {
        ListView list = fragment(activity.getSupportFragmentManager(), PlacesFragment.class).getView().findViewById(R.id.places_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The map page's map, once it shows the expected number of markers. */
    static GoogleMap loadedMap(MainActivity activity, int markers) throws InterruptedException {
        CustomMapFragment page = fragment(activity.getSupportFragmentManager(), CustomMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> {
            Fragment objects = page.getChildFragmentManager().findFragmentById(R.id.mapContainer);
            SupportMapFragment mapFragment = objects == null ? null : fragment(objects.getChildFragmentManager(), SupportMapFragment.class);
            map[0] = mapFragment == null ? null : mapFragment.getMap();
            return map[0] != null && map[0].markers.size() == markers;
        });
        return map[0];
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (marker.options.title.equals(title)) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void startShowsBothPagesAndHandsTheFixToTheList() throws Exception {
        MainActivity activity = start(fix(LAT, LNG));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        assertEquals("List View", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Map View", ((TextView) strip.getChildAt(2)).getText().toString());
        assertEquals(4, loadedList(activity).getCount());
    }
}
