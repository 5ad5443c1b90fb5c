/*
 * Checks two sets of app rules under Robolectric: the place rows that PlacesListAdapter builds
 * (star images, name shortening, distance badge text and colour) and the texts that
 * VolleyErrorHelper picks for each kind of Volley error. The row helpers feed one parsed PlaceItem
 * through a one-item adapter, and each assertion then reads a single view from the returned row.
 */
package com.galnero.nearby.restaurants.food.near.me;

import static com.galnero.nearby.restaurants.food.near.me.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galnero.nearby.restaurants.food.near.me.api.model.places.search.PlaceItem;
import com.galnero.nearby.restaurants.food.near.me.places.PlacesListAdapter;
import com.galnero.nearby.restaurants.food.near.me.util.VolleyErrorHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The rules that the place rows and the error texts follow. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static final String LONG_NAME = "Riverside Grill and Smokehouse Restaurant";

    /**
     * Gson parses leniently, so the tests can pass unquoted keys and single-quoted strings;
     * getView is asked for position 0 with no view to reuse and no parent, which builds a fresh
     * row.
     */
    static View row(Activity activity, String json, float metres) {
        PlaceItem place = new Gson().fromJson(json, PlaceItem.class);
        place.setDistanceAway(metres);
        return new PlacesListAdapter(activity, Collections.singletonList(place)).getView(0, null, null);
    }

    /** F, H and E for full, half and empty stars, - for a hidden one. */
    static String stars(Activity activity, String rating) {
        View row = row(activity, "{name: 'a', rating: " + rating + "}", 0);
        StringBuilder stars = new StringBuilder();
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            ImageView star = row.findViewById(id);
            // A hidden star counts as 0 and so maps to '-'; a visible star is named by the
            // drawable resource its image was created from, as the Robolectric shadow records it.
            int image = star.getVisibility() == View.VISIBLE ? shadowOf(star.getDrawable()).getCreatedFromResId() : 0;
            stars.append(image == R.drawable.star_full_small ? 'F' : image == R.drawable.star_half_small ? 'H'
                    : image == R.drawable.star_empty_small ? 'E' : '-');
        }
        return stars.toString();
    }

    static TextView badge(Activity activity, float metres) {
        return row(activity, "{name: 'a'}", metres).findViewById(R.id.place_distance);
    }

    @Test
    public void placeRowsFollowTheAdapterRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Worked cases: 3.1 gives three full stars, a half and an empty one, 0.5 gives a single
        // half star, and a rating of 0.0 or no rating at all hides all five.
        assertEquals("FFFEE", stars(activity, "3.0"));
        assertEquals("FFFHE", stars(activity, "3.1"));
        assertEquals("HEEEE", stars(activity, "0.5"));
        assertEquals("FFFFF", stars(activity, "5.0"));
        assertEquals("-----", stars(activity, "0.0"));
        assertEquals("-----", stars(activity, "null"));

        // The expected text keeps the first 30 characters of the name and appends "...".
        assertEquals("Riverside Grill and Smokehouse...", text(row(activity, "{name: '" + LONG_NAME + "'}", 0), R.id.place_name));

        // No unit preference has been set yet, so the badge shows miles: 5000 m is about 3.107 mi,
        // printed with two decimals as 3.11.
        assertEquals("~ 3.11 mi", badge(activity, 5000).getText().toString());
        assertEquals(Color.rgb(204, 255, 204), ((ColorDrawable) badge(activity, 5000).getBackground()).getColor());
        // 10000 m still gets the orange badge and 10001 m the red one, so the limit between them
        // is inclusive.
        assertEquals(Color.rgb(255, 229, 204), ((ColorDrawable) badge(activity, 10000).getBackground()).getColor());
        assertEquals(Color.rgb(255, 204, 204), ((ColorDrawable) badge(activity, 10001).getBackground()).getColor());
        // commit() writes at once, so the next badge already reads km; the setting stays for the
        // rest of this test, and 2500 m then shows as 2.50 km.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("distanceType", "km").commit();
        assertEquals("~ 2.50 km", badge(activity, 2500).getText().toString());

        // Adds the landscape qualifier to the current configuration; only activities built
        // afterwards use it, hence the fresh activity.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(LONG_NAME, text(row(landscape, "{name: '" + LONG_NAME + "'}", 0), R.id.place_name));
    }

    static void assertMessage(int expected, VolleyError error) {
        Context context = RuntimeEnvironment.getApplication();
        // Compares resolved strings, so the check passes whenever both ids resolve to the same
        // text.
        assertEquals(context.getString(expected), VolleyErrorHelper.getMessage(error, context));
    }

    static NetworkResponse status(int code) {
        // An empty body with no headers and notModified false; only the status code matters to
        // these checks.
        return new NetworkResponse(code, new byte[0], Collections.<String, String>emptyMap(), false);
    }

    @Test
    public void volleyErrorsMapToTheirTexts() {
        assertMessage(R.string.general_server_down, new TimeoutError());
        assertMessage(R.string.http_error_404, new ServerError(status(404)));
        // A 404 gets its own text, while 501 falls into the server-down text, as a timeout does.
        assertMessage(R.string.general_server_down, new ServerError(status(501)));
        // A ServerError built without a response gets the general text, not the server-down one.
        assertMessage(R.string.general_error, new ServerError());
        assertMessage(R.string.http_error_401, new AuthFailureError(status(401)));
        assertMessage(R.string.networking_error, new NoConnectionError());
        assertMessage(R.string.general_error, new ParseError());
    }
}
