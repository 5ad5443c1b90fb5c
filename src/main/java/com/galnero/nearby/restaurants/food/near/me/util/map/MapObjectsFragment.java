/*
 * Shows the user's location and a list of MapObjects as bubble markers on a Google map, lets the
 * user pick one, and draws a chosen route. The lifecycle order matters: onActivityCreated finds or
 * adds the SupportMapFragment, onResume gets the GoogleMap from it and registers callbacks, and
 * onMapLoaded draws the markers and fits the camera. A marker click asks the parent fragment,
 * which must implement OnMapObjectsFragmentListener, for routes. The parent hands a Route back
 * through setSelectedRoute followed by drawSelectedRoute.
 */
package com.galnero.nearby.restaurants.food.near.me.util.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.nearby.restaurants.food.near.me.R;
import com.galnero.nearby.restaurants.food.near.me.api.model.directions.Route;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapObjectsFragment extends Fragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener {

    private Location userLocation;
    private ArrayList<MapObject> mapObjects;

    public static String BUNDLE_USER_LOCATION = "user_location";
    public static String BUNDLE_MAP_OBJECT_LIST = "map_obj_list";

    private GoogleMap map;
    /**
     * Lets a clicked Marker be traced back to its MapObject. The start marker is kept apart and is
     * never stored here.
     */
    private Map<Marker, MapObject> markers = new HashMap<Marker, MapObject>();
    /**
     * Holds the two lines of the drawn route so clearPolylines can remove them from the map.
     */
    private List<Polyline> polylines = new ArrayList<Polyline>();
    private Marker startMarker;
    /**
     * Null when nothing is selected. It is compared with each clicked marker to tell a repeat
     * click from a new selection.
     */
    private Marker currentlySelectedMarker;
    private SupportMapFragment mapFragment;
    /**
     * Set in onAttach from the parent fragment and reset to null in onDetach.
     */
    private OnMapObjectsFragmentListener fragmentListener;

    private Route selectedRoute;

    public static MapObjectsFragment newInstance() {
        return new MapObjectsFragment();
    }

    public static MapObjectsFragment newInstance(Location userLocation, ArrayList<MapObject> mapObjects) {
        MapObjectsFragment fragment = new MapObjectsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_USER_LOCATION, userLocation);
        args.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        fragment.setArguments(args);
        return fragment;
    }

    public MapObjectsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mapObjects = (ArrayList<MapObject>) getArguments().getSerializable(BUNDLE_MAP_OBJECT_LIST);
            userLocation = getArguments().getParcelable(BUNDLE_USER_LOCATION);
        }

        // Saved state is read after the arguments, so restored values override the originals.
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
        return inflater.inflate(R.layout.fragment_map_objects, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        initializeMap();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getMap returns null until the map is ready, and then a later onResume tries again. The
        // listeners are registered only once, on the call that first gets a map.
        if (map == null) {

            map = mapFragment.getMap();

            if (map != null) {
                map.setOnMapLoadedCallback(this);
                map.setOnMarkerClickListener(this);
                map.setMyLocationEnabled(true);

                if (userLocation != null) {
                    // Zoom 14 centred on the user is the first view. onMapLoaded later widens it
                    // to include the objects.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 14));
                }
            }
        }
    }


    /**
     * Drops any old map reference so onResume fetches it again. It reuses a SupportMapFragment
     * that already exists, for example after recreation, instead of adding a second one.
     */
    private boolean initializeMap() {

        if (map != null) {
            map.clear();
            map = null;
        }

        // Find the SupportMapFragment, or create it if missing.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }

        return true;
    }

    @Override
    public void onMapLoaded() {
        // Markers and the bounds fit wait until the map has loaded, because fitting to bounds with
        // padding needs a map view that has been laid out.
        if (map != null) {

            refreshMap();
            if ((userLocation != null) && (mapObjects != null)) {
                moveCameraToViewObjects(userLocation, mapObjects, true);
            }
        }
    }


    /**
     * Removes all markers and route lines, then adds them again. The start marker is blue and the
     * objects are red. A single object is selected at once, which also requests routes for it.
     */
    public void refreshMap() {
        // Everything is cleared first because markers is rebuilt from scratch. Without this, a
        // refresh would leave duplicate markers on the map.
        clearAll();

        if (userLocation != null) {
            // addMarker returns null when there is no map, so startMarker can stay null.
            startMarker = addMarker(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), "Start", "", IconGenerator.STYLE_BLUE);
        }

        if ((mapObjects != null) && (mapObjects.size() > 0)) {

            for (MapObject mapObject : mapObjects) {

                Marker mapObjectMarker = addMarker(new LatLng(mapObject.getLat(), mapObject.getLng()), mapObject.getMarkerTitle(), mapObject.getSnippet(), IconGenerator.STYLE_RED);
                markers.put(mapObjectMarker, mapObject);

                if ((mapObjects.size() == 1) && (markers != null) && (markers.size() == 1)) {
                    //single result: select it right away
                    onMarkerClick(mapObjectMarker);
                }
            }

        }
        // clearAll removed any route lines, so the stored route, if there is one, is drawn again.
        drawSelectedRoute();
    }

    /**
     * Replaces any drawn route with the selected one. PolyUtil decodes the route's overview
     * polyline string into points, and the same points feed a 10-wide darker line and a 5-wide
     * lighter one. Z-indexes 1 and 2 keep the narrow line on top, which gives an outlined look.
     * The map must already be set whenever a route is set.
     */
    public void drawSelectedRoute() {
        clearPolylines();
        if (getSelectedRoute() != null) {
            //set route - outline polyline
            PolylineOptions polylineOptions = new PolylineOptions().width(10).color(Color.rgb(0x48, 0xa9, 0xe2));
            //set route - tab polyline
            PolylineOptions polylineOptions2 = new PolylineOptions().width(5).color(Color.rgb(0x89, 0xbd, 0xdb));
            List<LatLng> decodedRoute = PolyUtil.decode(getSelectedRoute().getOverviewPolyline().getPoints());
            for (LatLng pt : decodedRoute) {
                polylineOptions.add(pt);
                polylineOptions2.add(pt);
            }

            Polyline polyline = map.addPolyline(polylineOptions);
            Polyline polyline2 = map.addPolyline(polylineOptions2);
            polyline.setZIndex(1);
            polyline2.setZIndex(2);
            polylines.add(polyline);
            polylines.add(polyline2);
        }
    }


    private void clearAll() {
        clearMarkers();
        clearPolylines();
    }


    private void clearMarkers() {
        //start
        if (startMarker != null) {
            startMarker.remove();
        }
        startMarker = null;

        //other markers
        for (Map.Entry<Marker, MapObject> entry : markers.entrySet()) {
            entry.getKey().remove();
        }
        // A new HashMap after each marker has been removed, so later clicks find no stale Marker
        // keys.
        markers = new HashMap<Marker, MapObject>();
    }


    private void clearPolylines() {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
        polylines = new ArrayList<Polyline>();
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    public void setMapObjects(ArrayList<MapObject> mapObjects) {
        this.mapObjects = mapObjects;
    }

    public List<MapObject> getMapObjects() {
        return mapObjects;
    }


    /**
     * Returns null without a map. New markers are drawn at 0.6 alpha, and their bubble shows at
     * most 12 characters of the title.
     */
    private Marker addMarker(LatLng pos, String text, String detail, int color) {

        if (map == null) {
            return null;
        }

        MarkerOptions m = new MarkerOptions().position(pos).title(text).snippet(detail).alpha(0.6f);
        Marker addedMarker = map.addMarker(m);
        setBubbleIconForMarker(addedMarker, text, 12, color);
        return addedMarker;
    }


    /**
     * Handles three cases. The start marker clears the selection and routes. The selected marker
     * only re-centers the camera. Any other marker becomes the selection, gets the green bubble
     * with up to 15 characters, and asks the parent for routes. Returning true stops the default
     * camera move and info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        try {
            // mapObject is null for the start marker. The start-marker branch never uses it.
            final MapObject mapObject = markers.get(marker);
            // Clicking the start marker resets everything: no selection, all markers back to red,
            // routes hidden and lines removed. The camera then fits the user and all objects
            // again.
            if ((startMarker != null) && (marker.equals(startMarker))) {
                fragmentListener.showMarkerSelectionMessage();
                currentlySelectedMarker = null;
                setAllMarkerColors(IconGenerator.STYLE_RED);
                fragmentListener.hideRouteSelections();
                clearPolylines();

                moveCameraToViewObjects(userLocation, mapObjects, true);
            } else if ((currentlySelectedMarker != null) && (marker.equals(currentlySelectedMarker))) {
                // A repeat click on the selected marker only fits the camera to the user and that
                // one object. No new route request is sent.
                moveCameraToViewObjects(userLocation, new ArrayList<MapObject>() {{
                    add(mapObject);
                }}, true);

            } else {
                currentlySelectedMarker = marker;
                setAllMarkerColors(IconGenerator.STYLE_RED);
                setBubbleIconForMarker(currentlySelectedMarker, mapObject.getMarkerTitle(), 15, IconGenerator.STYLE_GREEN);

                // The parent clears the old routes and requests directions to this object. The
                // answer comes back later through setSelectedRoute and drawSelectedRoute.
                fragmentListener.updateRouteSelectionByMapObject(mapObject);
                moveCameraToViewObjects(userLocation, new ArrayList<MapObject>() {{
                    add(mapObject);
                }}, true);

            }
        } catch (Exception e) {
            // Any exception in the branches above, for example when fragmentListener is null after
            // onDetach, is logged and the route lines are removed.
            Log.e("error", "marker click failed", e);
            clearPolylines();
        }
        return true;
    }

    /**
     * Resets every object marker to the given style with the normal 12-character limit. The start
     * marker is not in markers, so it keeps its blue style.
     */
    private void setAllMarkerColors(int markerColor) {
        for (Map.Entry<Marker, MapObject> entry : markers.entrySet()) {

            final Marker currentMarker = entry.getKey();
            final MapObject currentMapObject = entry.getValue();

            setBubbleIconForMarker(currentMarker, currentMapObject.getMarkerTitle(), 12, markerColor);

        }
    }


    /**
     * Cuts the text to at most charThreshold characters. With 12, "Riverside Noodle House" becomes
     * "Riverside No", while shorter text is used whole. Any exception, such as no attached
     * activity, is swallowed and the marker keeps its old icon.
     */
    private void setBubbleIconForMarker(Marker theMarker, String text, int charThreshold, int markerColor) {
        try {
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            iconGenerator.setStyle(markerColor);
            Bitmap iconBmp = iconGenerator.makeIcon(text.substring(0, (charThreshold > text.length()) ? text.length() : charThreshold));   // This is the limit on the text of the iconGenerator.
            theMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBmp));
        } catch (Exception e) {
        }
    }


    /**
     * Builds bounds that hold the user and every given object, then fits the camera with 150 px
     * padding. It returns early when the map or location is null.
     */
    private void moveCameraToViewObjects(Location userLocation, List<MapObject> mapObjects, boolean animate) {
        if ((map == null) || (userLocation == null)) {
            Log.e("error", "map or location == null");
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        //add user location
        LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        builder.include(userLatLng);

        //add map objects

        if (mapObjects != null) {
            for (MapObject mo : mapObjects) {
                LatLng placeLatLng = new LatLng(mo.getLat(), mo.getLng());
                builder.include(placeLatLng);
            }
        }
        LatLngBounds bounds = builder.build();
        try {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
            }
        } catch (Exception e1) {
            //in the event the above throws an error, attempt smaller padding
            try {
                // The fallback always moves without animation, even when animate was true. A
                // second failure is ignored and leaves the camera where it was.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            } catch (Exception e2) {
            }
        }


    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener comes from the parent fragment, not the activity, so this fragment must
            // be nested in one that implements the interface. A null parent passes the cast and
            // leaves fragmentListener null.
            fragmentListener = (OnMapObjectsFragmentListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMapObjectsFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    public Route getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * Only stores the route. drawSelectedRoute must be called afterwards to show it.
     */
    public void setSelectedRoute(Route selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

    /**
     * Implemented by the parent fragment. All three calls are made from onMarkerClick.
     */
    public interface OnMapObjectsFragmentListener {
        public void showMarkerSelectionMessage();

        public void updateRouteSelectionByMapObject(MapObject mapObject);

        public void hideRouteSelections();
    }
}
