/*
 * Hosts a map and a route picker as two child fragments and passes events between them. A user
 * location and a list of MapObjects arrive through arguments and survive recreation through the
 * saved-state bundle. refreshCustomMap then builds both children from these values. Marker events
 * from the map child and route choices from the route child are forwarded to the other child,
 * which is looked up by its container id on each call.
 */
package com.galnero.nearby.restaurants.food.near.me.util.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.nearby.restaurants.food.near.me.R;
import com.galnero.nearby.restaurants.food.near.me.api.model.directions.Route;

import java.util.ArrayList;

public class CustomMapFragment extends Fragment implements MapObjectsFragment.OnMapObjectsFragmentListener,
        RouteSelectionFragment.OnRouteSelectionFragmentListener {

    protected Location userLocation;
    protected ArrayList<MapObject> mapObjects;
    /**
     * The same keys serve for arguments and for saved state, and they match the keys
     * MapObjectsFragment uses.
     */
    public static String BUNDLE_USER_LOCATION = "user_location";
    public static String BUNDLE_MAP_OBJECT_LIST = "map_obj_list";

    public static CustomMapFragment newInstance() {
        return new CustomMapFragment();
    }

    public static CustomMapFragment newInstance(Location userLocation, ArrayList<MapObject> mapObjects) {
        CustomMapFragment fragment = new CustomMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_USER_LOCATION, userLocation);
        args.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomMapFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mapObjects = (ArrayList<MapObject>) getArguments().getSerializable(BUNDLE_MAP_OBJECT_LIST);
            userLocation = getArguments().getParcelable(BUNDLE_USER_LOCATION);
        }

        // Saved state is read after the arguments, so on recreation the values stored in
        // onSaveInstanceState win over the original ones.
        if (savedInstanceState != null) {
            mapObjects = (ArrayList<MapObject>) savedInstanceState.getSerializable(BUNDLE_MAP_OBJECT_LIST);
            userLocation = savedInstanceState.getParcelable(BUNDLE_USER_LOCATION);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        savedInstanceState.putParcelable(BUNDLE_USER_LOCATION, userLocation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_map, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Needs the inflated view, because both containers are in fragment_custom_map, and it replaces
     * both children in one transaction. The route child starts from the first MapObject's
     * location, or from null when the list is null or empty. Any exception is swallowed, and then
     * no child is changed.
     */
    public void refreshCustomMap() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();


        try {

            MapObjectsFragment mapObjectsFragment = MapObjectsFragment.newInstance(userLocation, mapObjects);
            ft.replace(R.id.mapContainer, mapObjectsFragment);

            ft.addToBackStack(null);

            Location startLocation = null;

            if ((mapObjects != null) && (mapObjects.size() > 0)) {
                startLocation = mapObjects.get(0).getLocation();
            }

            RouteSelectionFragment routeSelectionFragment = RouteSelectionFragment.newInstance(userLocation, startLocation);
            ft.replace(R.id.routeSelectionContainer, routeSelectionFragment);
            ft.addToBackStack(null);

            // Allows the commit even after state has been saved, at the cost that this change may
            // be lost if the fragment is later restored.
            ft.commitAllowingStateLoss();

        } catch (Exception e) {
        }
    }

    @Override
    public void showMarkerSelectionMessage() {
        RouteSelectionFragment frag = (RouteSelectionFragment) getChildFragmentManager().findFragmentById(R.id.routeSelectionContainer);
        if (frag != null) {
            frag.showSelectMarkerMessage();
        }
    }

    @Override
    public void updateRouteSelectionByMapObject(MapObject mapObject) {
        RouteSelectionFragment frag = (RouteSelectionFragment) getChildFragmentManager().findFragmentById(R.id.routeSelectionContainer);
        if (frag != null) {
            frag.clearRoutes();
            frag.setEndLocation(mapObject.getLocation());
            frag.getRoutesFromDirectionsApi();
        }
    }

    @Override
    public void setRouteOnMap(Route route) {
        MapObjectsFragment frag = (MapObjectsFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);

        if (frag != null) {
            frag.setSelectedRoute(route);
            frag.drawSelectedRoute();
        }
    }

    @Override
    public void hideRouteSelections() {
        RouteSelectionFragment frag = (RouteSelectionFragment) getChildFragmentManager().findFragmentById(R.id.routeSelectionContainer);
        if (frag != null) {
            frag.clearRoutes();
        }
    }

    public Location getUserLocation() {
        return userLocation;
    }

    /**
     * The setters only change fields. The children see new values only after the next
     * refreshCustomMap.
     */
    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }


    public ArrayList<MapObject> getMapObjects() {
        return mapObjects;
    }

    public void setMapObjects(ArrayList<MapObject> mapObjects) {
        this.mapObjects = mapObjects;
    }
}
