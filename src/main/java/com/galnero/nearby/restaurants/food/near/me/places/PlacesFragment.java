/*
 * Turns each location fix into a Volley nearby search for the types passed through newInstance's
 * arguments, then parses the answer on the main thread. showPlaces sets each place's straight-line
 * distance from that fix. It puts the places into the list adapter, which is created on the first
 * answer and refilled after that. It also pushes the same places as MapObjects, together with the
 * fix, to each CustomMapFragment in the same fragment manager. A failed request only shows a toast
 * with the text that VolleyErrorHelper gives.
 */
package com.galnero.nearby.restaurants.food.near.me.places;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnero.nearby.restaurants.food.near.me.FoodApplication;
import com.galnero.nearby.restaurants.food.near.me.R;
import com.galnero.nearby.restaurants.food.near.me.api.GooglePlacesApi;
import com.galnero.nearby.restaurants.food.near.me.api.model.places.search.PlaceItem;
import com.galnero.nearby.restaurants.food.near.me.util.LocationUpdateInterface;
import com.galnero.nearby.restaurants.food.near.me.util.VolleyErrorHelper;
import com.galnero.nearby.restaurants.food.near.me.util.map.CustomMapFragment;
import com.galnero.nearby.restaurants.food.near.me.util.map.MapObject;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the places of the given types near each location fix, and hands them to the map page.
 */
public class PlacesFragment extends Fragment implements LocationUpdateInterface {

    /**
     * Key under which newInstance stores the types and onCreate reads them back, so they survive
     * re-creation of the fragment.
     */
    private static final String ARG_PLACE_TYPES = "place_types";

    private ArrayList<String> placeTypes;
    private ListView placesListView;
    private PlacesListAdapter placesListAdapter;

    public static PlacesFragment newInstance(ArrayList<String> placeTypes, int sectionNumber) {
        PlacesFragment fragment = new PlacesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PLACE_TYPES, placeTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placeTypes = getArguments().getStringArrayList(ARG_PLACE_TYPES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_places, container, false);
        placesListView = (ListView) rootView.findViewById(R.id.places_list);
        return rootView;
    }

    @Override
    public void updateLocation(final Context context, final Location location) {
        // Example: a fix at 51.5, -0.12 with types a and b asks for location=51.5,-0.12,
        // radius=15000 and the types joined as a|b.
        String url = GooglePlacesApi.getNearbySearchUri(location, GooglePlacesApi.SEARCH_RADIUS_METRES, placeTypes).toString();
        // The shared queue from FoodApplication sends the request, and Volley delivers both
        // listeners on the main thread.
        FoodApplication.getInstance().getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fix is captured, so distances are measured from the location the search was
                // made for, even if newer fixes have arrived since.
                showPlaces(location, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing in the list or the map changes; the previous results stay
                // shown.
                Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_LONG).show();
            }
        }));
    }

    private void showPlaces(Location location, String response) {
        // Only the results array of the answer is read into PlaceItems; the status and the other
        // members are ignored.
        PlaceItem[] results = new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("results"), PlaceItem[].class);
        List<PlaceItem> places = Arrays.asList(results);
        ArrayList<MapObject> mapObjects = new ArrayList<MapObject>();
        // A single reused slot: distanceBetween writes the distance in metres into element 0, and
        // writes bearings only into longer arrays.
        float[] distance = new float[1];
        for (PlaceItem place : places) {
            Location placeLocation = place.getLocation();
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    placeLocation.getLatitude(), placeLocation.getLongitude(), distance);
            // The straight-line distance in metres, for example about 500 m for a place 0.0045
            // degrees of latitude north of the fix.
            place.setDistanceAway(distance[0]);
            mapObjects.add(new MapObject(place));
        }

        // The adapter is built on the first answer, once the view exists. Later answers swap the
        // new list into the same adapter and notify it.
        if (placesListAdapter == null) {
            placesListAdapter = new PlacesListAdapter(getActivity(), places);
            placesListView.setAdapter(placesListAdapter);
        } else {
            placesListAdapter.setItemList(places);
            placesListAdapter.notifyDataSetChanged();
        }

        // The map page shows the same places around the same fix.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            // The map page is a sibling in the activity's fragment manager. Both the fix and the
            // objects are set before refreshCustomMap, so the refresh sees this fix together with
            // these places.
            if (fragment instanceof CustomMapFragment) {
                CustomMapFragment customMapFragment = (CustomMapFragment) fragment;
                customMapFragment.setUserLocation(location);
                customMapFragment.setMapObjects(mapObjects);
                customMapFragment.refreshCustomMap();
            }
        }
    }
}
