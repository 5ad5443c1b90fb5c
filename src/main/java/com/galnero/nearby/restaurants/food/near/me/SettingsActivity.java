package com.galnero.nearby.restaurants.food.near.me;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the distance unit setting (distanceType), which PlacesListAdapter reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
