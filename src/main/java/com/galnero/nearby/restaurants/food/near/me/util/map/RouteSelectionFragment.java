/*
 * Sits inside a parent fragment that implements OnRouteSelectionFragmentListener; onAttach takes
 * the parent as the listener and onDetach drops it. getRoutesFromDirectionsApi asks the Directions
 * service for alternative routes from startLocation to endLocation. setDirectionRoutes labels the
 * routes in a single-choice list and has the parent draw the first one, and a click on a row has
 * the parent draw that row's route. The parent drives the rest: setEndLocation changes the
 * destination, clearRoutes empties the list, and showSelectMarkerMessage shows the prompt, which
 * setDirectionRoutes hides again once routes exist.
 */
package com.galnero.nearby.restaurants.food.near.me.util.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnero.nearby.restaurants.food.near.me.FoodApplication;
import com.galnero.nearby.restaurants.food.near.me.R;
import com.galnero.nearby.restaurants.food.near.me.api.GooglePlacesApi;
import com.galnero.nearby.restaurants.food.near.me.api.model.directions.Route;
import com.galnero.nearby.restaurants.food.near.me.util.DirectionsUpdateInterface;
import com.galnero.nearby.restaurants.food.near.me.util.VolleyErrorHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the routes from the user to the selected place and has the parent fragment draw the
 * chosen one.
 */
public class RouteSelectionFragment extends Fragment implements DirectionsUpdateInterface {

    public static String BUNDLE_START_LOCATION = "start_location";
    public static String BUNDLE_END_LOCATION = "end_location";

    private Location startLocation;
    private Location endLocation;
    /**
     * Parallel to routeLabels: the label at a position belongs to the route at the same position,
     * which the click listener relies on.
     */
    private List<Route> routes = new ArrayList<Route>();
    /**
     * The adapter holds this very list object, so the list is cleared and refilled in place, never
     * replaced.
     */
    private List<String> routeLabels = new ArrayList<String>();
    private ArrayAdapter<String> routeListAdapter;
    private TextView messageTextView;
    private OnRouteSelectionFragmentListener fragmentListener;

    public static RouteSelectionFragment newInstance(Location startLocation, Location endLocation) {
        RouteSelectionFragment fragment = new RouteSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_START_LOCATION, startLocation);
        args.putParcelable(BUNDLE_END_LOCATION, endLocation);
        fragment.setArguments(args);
        // Also set at once: a single place on the map is selected before this fragment is created.
        fragment.startLocation = startLocation;
        fragment.endLocation = endLocation;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets these fields on the instance directly. Only a re-created fragment,
        // which was not built by newInstance, takes them from the arguments.
        if (startLocation == null) {
            startLocation = getArguments().getParcelable(BUNDLE_START_LOCATION);
            endLocation = getArguments().getParcelable(BUNDLE_END_LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route_selection, container, false);
        messageTextView = (TextView) rootView.findViewById(R.id.route_message);
        // Built over routeLabels itself, so calling notifyDataSetChanged after changing that list
        // is enough to refresh the rows.
        routeListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, routeLabels);
        ListView routeListView = (ListView) rootView.findViewById(R.id.route_list);
        routeListView.setAdapter(routeListAdapter);
        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes routes directly, because setDirectionRoutes fills routes
                // and routeLabels together.
                fragmentListener.setRouteOnMap(routes.get(position));
            }
        });
        return rootView;
    }

    public void showSelectMarkerMessage() {
        // Needs onCreateView to have run, since messageTextView is set there.
        messageTextView.setVisibility(View.VISIBLE);
    }

    public void clearRoutes() {
        // routes gets a new list instead of being cleared, because setDirectionRoutes may have
        // stored a fixed-size list from Arrays.asList, which cannot be cleared.
        routes = new ArrayList<Route>();
        routeLabels.clear();
        // The adapter is null before onCreateView, so clearing at that point only empties the
        // lists.
        if (routeListAdapter != null) {
            routeListAdapter.notifyDataSetChanged();
        }
    }

    public void setEndLocation(Location endLocation) {
        // The new end is only stored, and a later getRoutesFromDirectionsApi call uses it.
        // startLocation has no setter and keeps the value given at creation.
        this.endLocation = endLocation;
    }

    public void getRoutesFromDirectionsApi() {
        // alternatives is true, so the answer can hold several routes, and each route becomes one
        // row.
        String url = GooglePlacesApi.getDirectionsUri(startLocation, endLocation, true).toString();
        FoodApplication.getInstance().getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the routes array is read. An answer with no routes gives an empty list and
                // leaves the prompt as it was.
                Route[] results = new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("routes"), Route[].class);
                setDirectionRoutes(Arrays.asList(results));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the existing rows and the drawn route stay unchanged.
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * Lists the routes, each labelled with its summary, distance and duration, and draws the first.
     */
    @Override
    public void setDirectionRoutes(List<Route> directionRoutes) {
        // Stores the caller's list itself, not a copy.
        routes = directionRoutes;
        routeLabels.clear();
        for (Route route : routes) {
            // Example: summary Direct with a first leg of 7.5 km and 9 mins gives the label
            // "Direct: 7.5 km, 9 mins".
            Route.Leg leg = route.getLegs().get(0);
            routeLabels.add(route.getSummary() + ": " + leg.getDistance().getText() + ", " + leg.getDuration().getText());
        }
        routeListAdapter.notifyDataSetChanged();
        // With no routes the prompt keeps its visibility and nothing is drawn.
        if (!routes.isEmpty()) {
            messageTextView.setVisibility(View.GONE);
            fragmentListener.setRouteOnMap(routes.get(0));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is the listener, not the activity. A parent that does not implement
        // the interface makes this cast throw ClassCastException.
        fragmentListener = (OnRouteSelectionFragmentListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment keeps no reference to its parent.
        fragmentListener = null;
    }

    /**
     * Implemented by the parent fragment, which draws the chosen route on the map.
     */
    public interface OnRouteSelectionFragmentListener {
        public void setRouteOnMap(Route route);
    }
}
