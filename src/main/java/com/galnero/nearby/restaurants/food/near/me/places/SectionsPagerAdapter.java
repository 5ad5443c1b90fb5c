/*
 * Backs a two-page pager: page 0 is a PlacesFragment built from the place types given to the
 * constructor, and page 1 is a CustomMapFragment, titled "List View" and "Map View". getItem first
 * asks the fragment manager for a fragment under the tag that FragmentPagerAdapter gives its
 * pages, reusing it if found and creating a new one only otherwise.
 */
package com.galnero.nearby.restaurants.food.near.me.places;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galnero.nearby.restaurants.food.near.me.R;
import com.galnero.nearby.restaurants.food.near.me.util.map.CustomMapFragment;

import java.util.ArrayList;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    FragmentManager fm;
    ArrayList<String> placeTypes;

    public SectionsPagerAdapter(FragmentManager fm, ArrayList<String> placeTypes) {
        super(fm);
        this.fm = fm;
        this.placeTypes = placeTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        String name = makeFragmentName(R.id.pager, position);
        // The tag is built from R.id.pager, so an existing fragment is found only when the pager's
        // view id is R.id.pager.
        Fragment fragment = fm.findFragmentByTag(name);

        if (fragment == null) {
            // Any position other than 0 yields the map fragment.
            if (position == 0) {
                fragment = PlacesFragment.newInstance(placeTypes, 1);
            } else {
                fragment = CustomMapFragment.newInstance();

            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Show 2 total pages
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "List View";
            case 1:
                return "Map View";
        }
        // Positions outside 0 and 1 get no title.
        return null;
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
