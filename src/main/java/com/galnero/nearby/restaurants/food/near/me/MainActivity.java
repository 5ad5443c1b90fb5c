/*
 * Hosts a two-page pager built from the place_types string array and, while resumed, feeds the
 * pages GPS fixes. onResume first needs the fine location permission. With it, onResume replays
 * the last known fix and registers for updates, which onPause removes again. Each fix goes through
 * onLocationChanged to every fragment of the support fragment manager that implements
 * LocationUpdateInterface, so a page gets fixes only once it has been added.
 */
package com.galnero.nearby.restaurants.food.near.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.galnero.nearby.restaurants.food.near.me.places.SectionsPagerAdapter;
import com.galnero.nearby.restaurants.food.near.me.util.LocationUpdateInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: a pager with the place list and the map, fed with the device's location fixes.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

    private ViewPager viewPager;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The array's entries go to the pager adapter as the place types that the list searches
        // for.
        ArrayList<String> placeTypes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.place_types)));
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), placeTypes));

        // Kept for onResume and onPause, which register and remove this activity as the listener.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission no fix is read and no listener is registered, so the pages get
        // nothing until a later resume finds the permission granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The activity resumes again once the user has answered.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // May be null, for instance when GPS has never given a fix; the pages then wait for the
        // first update.
        final Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown != null) {
            // Posted to the pager, so that it runs once the pager has laid out and added its pages.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(lastKnown);
                }
            });
        }
        // Asks for updates at least 60 000 ms and 50 m apart, as the minimum time and distance
        // between them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration made in onResume, so no fix arrives while the activity is
        // paused.
        locationManager.removeUpdates(this);
    }

    /**
     * Hands the fix to every page that takes location updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Fragments not yet added are not in this list, and a fix that arrives before a page
        // exists is not delivered to it later.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationUpdateInterface) {
                ((LocationUpdateInterface) fragment).updateLocation(this, location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
