/*
 * Runs MainActivity under Robolectric against a local HTTP stub of the Google services, which is
 * started once for the class on a free port. GooglePlacesApi reads the places.api.url system
 * property on each call, so pointing the property at the stub sends every request there. Each test
 * grants the location permission, starts an activity and simulates a GPS fix. It then polls with
 * waitFor until the asynchronous Volley answers have reached the list or the map.
 */
package com.galnero.nearby.restaurants.food.near.me;

import static org.junit.Assert.assertEquals;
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

/** What the app does from MainActivity's start, against the stub server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final double LAT = 51.5, LNG = -0.12;
    static HttpServer server;
    static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build the base
        // address.
        server = GoogleServicesStub.start(0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The base address ends with a slash, because GooglePlacesApi appends paths such as
        // place/nearbysearch/json directly to it.
        System.setProperty("places.api.url", baseUrl);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Idles the main looper between polls so that posted work, such as Volley's answers and the
     * pager's posted replay of the last fix, can run. It polls every 20 ms for at most 10 s. The
     * final assertTrue fails the test if the condition is still false at the deadline.
     */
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
        // The permission is granted before the activity is built, so onResume passes its check and
        // registers for GPS updates instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The simulated fix goes to the listener that onResume registered, which hands it to the
        // pages and so starts the places search.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        return activity;
    }

    /**
     * Returns the first fragment of the given type, or null if the manager holds none.
     */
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
        // The adapter is set only when the first places answer arrives, so a non-null adapter
        // means the list has loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The map page's map, once it shows the expected number of markers. */
    static GoogleMap loadedMap(MainActivity activity, int markers) throws InterruptedException {
        CustomMapFragment page = fragment(activity.getSupportFragmentManager(), CustomMapFragment.class);
        // A one-element array, because the lambda can capture only effectively final locals but
        // must still hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> {
            // The map sits two levels down: a fragment in the page's mapContainer, whose own child
            // manager holds the SupportMapFragment. Either level may not exist yet, hence the null
            // checks.
            Fragment objects = page.getChildFragmentManager().findFragmentById(R.id.mapContainer);
            SupportMapFragment mapFragment = objects == null ? null : fragment(objects.getChildFragmentManager(), SupportMapFragment.class);
            map[0] = mapFragment == null ? null : mapFragment.getMap();
            // The marker count is waited for as well, because the place markers appear only after
            // the places answer.
            return map[0] != null && map[0].markers.size() == markers;
        });
        return map[0];
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            // Matches on the exact title, and returns null if no marker has that title.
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
        // Two pages, list and map, whose tab titles are read from the text children of the strip.
        assertEquals(2, pager.getAdapter().getCount());
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        assertEquals("List View", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Map View", ((TextView) strip.getChildAt(2)).getText().toString());
        assertEquals(4, loadedList(activity).getCount());
    }

    static void assertDrawnPath(GoogleMap map, double... latLngs) {
        for (Polyline line : map.polylines) {
            // latLngs holds latitude and longitude pairs, so n values mean n/2 points. Every drawn
            // polyline must follow exactly that path, to within 1e-5 degrees.
            assertEquals(latLngs.length / 2, line.options.points.size());
            for (int i = 0; i < latLngs.length / 2; i++) {
                assertEquals(latLngs[2 * i], line.options.points.get(i).latitude, 1e-5);
                assertEquals(latLngs[2 * i + 1], line.options.points.get(i).longitude, 1e-5);
            }
        }
    }

    @Test
    public void listsNearbyPlacesWithDistanceBadges() throws Exception {
        ListView list = loadedList(start(fix(LAT, LNG)));
        // Within the 15 km radius and of the asked types: the diner is 33 km away, the fuel station no food place.
        assertEquals(4, list.getCount());
        View cafe = list.getAdapter().getView(0, null, list);
        assertEquals("The Corner Cafe", text(cafe, R.id.place_name));
        assertEquals("1 High Street", text(cafe, R.id.place_address));
        assertEquals("~ 0.31 mi", text(cafe, R.id.place_distance));
        assertEquals("~ 6.46 mi", text(list.getAdapter().getView(3, null, list), R.id.place_distance));
    }

    @Test
    public void failedRequestsShowTheirTexts() throws Exception {
        // The stub answers a search without a valid location with 400.
        MainActivity activity = start(fix(Double.NaN, Double.NaN));
        // The toast must carry the string resource for HTTP 400, which shows that the error
        // listener turns the status into its text.
        waitFor(() -> activity.getString(R.string.http_error_400).equals(ShadowToast.getTextOfLatestToast()));

        // Five markers: Start and the four places that the list shows.
        GoogleMap map = loadedMap(start(fix(LAT, LNG)), 5);
        // The property is read on each call, so the directions request that the tap makes goes to
        // a path under missing/, which the stub answers with 404.
        System.setProperty("places.api.url", baseUrl + "missing/");
        try {
            map.tap(marker(map, "Market Bakery"));
            waitFor(() -> activity.getString(R.string.http_error_404).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so later tests still reach the stub even if the wait fails.
            System.setProperty("places.api.url", baseUrl);
        }
    }

    @Test
    public void mapShowsStartAndPlaceMarkersAndSelectsATappedPlace() throws Exception {
        GoogleMap map = loadedMap(start(fix(LAT, LNG)), 5);
        Marker start = marker(map, "Start");
        assertEquals(LAT, start.options.position.latitude, 0);
        assertEquals(LNG, start.options.position.longitude, 0);
        // For this fix and these places the camera is fitted to exactly these corners.
        LatLngBounds bounds = map.camera.bounds;
        assertEquals(LAT, bounds.southwest.latitude, 0);
        assertEquals(-0.16, bounds.southwest.longitude, 0);
        assertEquals(51.59, bounds.northeast.latitude, 0);
        assertEquals(-0.07, bounds.northeast.longitude, 0);

        // A selected bubble shows 15 characters of the title, the others 12.
        Marker cafe = marker(map, "The Corner Cafe");
        int plainWidth = cafe.icon.bitmap.getWidth();
        map.tap(cafe);
        assertTrue(cafe.icon.bitmap.getWidth() > plainWidth);
        // Tapping the cafe moves the camera to a much smaller box, whose north-east latitude is
        // 51.5045.
        assertEquals(51.5045, map.camera.bounds.northeast.latitude, 0);
        // Tapping Start deselects the cafe, and the cafe's bubble returns to its plain width.
        map.tap(start);
        assertEquals(plainWidth, cafe.icon.bitmap.getWidth());

        // A single place is selected at once, so its route is drawn without a tap.
        GoogleMap single = loadedMap(start(fix(51.8, -0.12)), 2);
        // Two polylines make up one drawn route, as the next test checks by their widths.
        waitFor(() -> single.polylines.size() == 2);
    }

    @Test
    public void tappedPlaceGetsRoutesAndTheChosenOneIsDrawn() throws Exception {
        MainActivity activity = start(fix(LAT, LNG));
        GoogleMap map = loadedMap(activity, 5);
        CustomMapFragment page = fragment(activity.getSupportFragmentManager(), CustomMapFragment.class);
        View panel = page.getChildFragmentManager().findFragmentById(R.id.routeSelectionContainer).getView();
        ListView routes = panel.findViewById(R.id.route_list);

        map.tap(marker(map, "Market Bakery"));
        // Both rows and both lines must appear, because the first route is drawn without a click.
        waitFor(() -> routes.getCount() == 2 && map.polylines.size() == 2);
        assertEquals("Direct: 7.5 km, 9 mins", routes.getItemAtPosition(0));
        // Each drawn route is two polylines over the same points, with widths 10 and 5.
        assertEquals(10f, map.polylines.get(0).options.width, 0);
        assertEquals(5f, map.polylines.get(1).options.width, 0);
        assertDrawnPath(map, LAT, LNG, 51.56, -0.07);

        // Clicking row 1 draws the second route instead. The line count stays 2, so the first
        // route's lines are replaced, not added to.
        routes.performItemClick(null, 1, 1);
        assertEquals(2, map.polylines.size());
        assertDrawnPath(map, LAT, LNG, LAT, -0.07, 51.56, -0.07);

        // Tapping Start clears the routes and the lines and shows the prompt again.
        map.tap(marker(map, "Start"));
        assertEquals(0, routes.getCount());
        assertEquals(0, map.polylines.size());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.route_message).getVisibility());
    }

    @Test
    public void kilometresChosenInSettingsShowOnRowsBoundAfterwards() throws Exception {
        // 2,500 m south of The Corner Cafe.
        MainActivity activity = start(fix(51.482028, -0.12));
        ListView list = loadedList(activity);
        // Opens the settings the way the menu does; Robolectric records the started intent instead
        // of launching it.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference("distanceType")).setValue("km");
        // getView with a null view binds a new row after the unit change, and that row shows
        // kilometres: 2500 m gives ~ 2.50 km.
        assertEquals("~ 2.50 km", text(list.getAdapter().getView(0, null, list), R.id.place_distance));
    }
}
