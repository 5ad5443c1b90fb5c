/*
 * Supplies the rows of a list of places: each row shows the place's name, vicinity, a five-star
 * rating, a photo or icon, and a distance label whose background colour reflects how far away the
 * place is. Rows are recycled through a view holder kept as the row's tag, so inflating, finding
 * child views and applying fonts happen only when a row is first created. Every other bind just
 * rewrites the holder's views from the PlaceItem at that position. The distance unit comes from
 * the default shared preferences key "distanceType", with "mi" as the default, and is read both in
 * the constructor and on every bind.
 */
package com.galnero.nearby.restaurants.food.near.me.places;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galnero.nearby.restaurants.food.near.me.FoodApplication;
import com.galnero.nearby.restaurants.food.near.me.R;
import com.galnero.nearby.restaurants.food.near.me.api.GooglePlacesApi;
import com.galnero.nearby.restaurants.food.near.me.api.model.places.search.PlaceItem;
import com.galnero.nearby.restaurants.food.near.me.util.AnimatedNetworkImageView;
import com.galnero.nearby.restaurants.food.near.me.util.Fonts;

import java.util.List;

public class PlacesListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity context;
    private List<PlaceItem> data;

    /**
     * "mi" selects miles and any other value selects kilometres; getView rereads it on every bind,
     * so a changed preference shows on the next rows drawn.
     */
    private String unitType;

    public PlacesListAdapter(Activity activity, List<PlaceItem> d) {
        context = activity;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        unitType = sharedPref.getString("distanceType", "mi");
    }

    /**
     * Caches the child views of one inflated row so that rebinding a recycled row skips the
     * findViewById lookups.
     */
    static class PlaceViewHolder {
        TextView placeAddressTextView;
        TextView placeNameTextView;
        TextView placeTypeNameTextView;
        TextView placeDistanceTextView;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
        AnimatedNetworkImageView placeIconImageView;
    }

    /**
     * Only replaces the list reference; getCount and getView read the new list from then on, but
     * nothing in this method asks the list view to redraw.
     */
    public void setItemList(List<PlaceItem> d) {
        data = d;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is just the position, so ids do not stay tied to a place once setItemList swaps the
     * data.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A non-null convertView is treated as a row this adapter inflated earlier and must carry a
     * PlaceViewHolder tag; otherwise a new row is inflated and its holder is built.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        PlaceViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_places_row, null);
            holder = new PlaceViewHolder();
            holder.star1 = (ImageView) vi.findViewById(R.id.star1);
            holder.star2 = (ImageView) vi.findViewById(R.id.star2);
            holder.star3 = (ImageView) vi.findViewById(R.id.star3);
            holder.star4 = (ImageView) vi.findViewById(R.id.star4);
            holder.star5 = (ImageView) vi.findViewById(R.id.star5);
            holder.placeIconImageView = (AnimatedNetworkImageView) vi.findViewById(R.id.place_icon);
            holder.placeAddressTextView = (TextView) vi.findViewById(R.id.place_address);
            holder.placeNameTextView = (TextView) vi.findViewById(R.id.place_name);
            holder.placeDistanceTextView = (TextView) vi.findViewById(R.id.place_distance);

            // Apply fonts:
            Fonts.setFontRobotoRegular(context, holder.placeNameTextView);
            Fonts.setFontRobotoThin(context, holder.placeAddressTextView);
            Fonts.setFontRobotoThin(context, holder.placeDistanceTextView);

            // Storing the holder as the tag is what lets the recycled branch below find the same
            // child views again.
            vi.setTag(holder);
        } else {
            holder = (PlaceViewHolder) vi.getTag();
        }

        PlaceItem placeItem = data.get(position);

        // Set place icon:
        holder.placeIconImageView.setDefaultImageResId(R.drawable.ic_launcher);

        ImageLoader imageLoader = FoodApplication.getInstance().getImageLoader();

        // Loads place icon.
        // If the list item has a photo reference, then load the photo, otherwise use icon from data.
        if (placeItem.getPhotos() != null && placeItem.getPhotos().size() > 0) {
            holder.placeIconImageView.setImageUrl(GooglePlacesApi.getPlacePhotoUri(placeItem.getPhotos().get(0).getPhotoReference(), true, 100).toString(), imageLoader);
        } else {
            holder.placeIconImageView.setImageUrl(placeItem.getIcon(), imageLoader);
        }

        // Outside landscape, names longer than 30 characters are cut to their first 30 and "..."
        // is appended, so a 35-character name is shown as 33 characters; in landscape the full
        // name is kept.
        int placeNameMaxLength = 30;

        String placeName = placeItem.getName();

        if (!(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (placeName.length() > placeNameMaxLength) {
                placeName = placeItem.getName().substring(0, Math.min(placeItem.getName().length(), placeNameMaxLength)) + "...";
            }
        }

        holder.placeNameTextView.setText(placeName);

        // A null rating hides all five stars. A rating of exactly 0.0 hides them too. Any other
        // rating makes them visible again, which a recycled row needs if it last showed a hidden
        // rating.
        if (placeItem.getRating() != null) {
            if (placeItem.getRating() == 0.0) {
                holder.star1.setVisibility(View.GONE);
                holder.star2.setVisibility(View.GONE);
                holder.star3.setVisibility(View.GONE);
                holder.star4.setVisibility(View.GONE);
                holder.star5.setVisibility(View.GONE);
            } else {
                holder.star1.setVisibility(View.VISIBLE);
                holder.star2.setVisibility(View.VISIBLE);
                holder.star3.setVisibility(View.VISIBLE);
                holder.star4.setVisibility(View.VISIBLE);
                holder.star5.setVisibility(View.VISIBLE);
            }

            // Each band tests the whole number first and then "less than" it, so whole ratings get
            // only full stars and fractional ones get a half star at the next place. For example,
            // 3.7 fails every test up to "< 4.0" and shows three full stars, a half star and an
            // empty one, while 0.4 shows a single half star. A rating above 5.0 matches no branch,
            // so the star images are left as the row last had them.
            if (placeItem.getRating() == 0.0) {
                holder.star1.setImageResource(R.drawable.star_empty_small);
                holder.star2.setImageResource(R.drawable.star_empty_small);
                holder.star3.setImageResource(R.drawable.star_empty_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() == 1.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_empty_small);
                holder.star3.setImageResource(R.drawable.star_empty_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() < 1.0) {
                holder.star1.setImageResource(R.drawable.star_half_small);
                holder.star2.setImageResource(R.drawable.star_empty_small);
                holder.star3.setImageResource(R.drawable.star_empty_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() == 2.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_empty_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() < 2.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_half_small);
                holder.star3.setImageResource(R.drawable.star_empty_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() == 3.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_full_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() < 3.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_half_small);
                holder.star4.setImageResource(R.drawable.star_empty_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() == 4.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_full_small);
                holder.star4.setImageResource(R.drawable.star_full_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() < 4.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_full_small);
                holder.star4.setImageResource(R.drawable.star_half_small);
                holder.star5.setImageResource(R.drawable.star_empty_small);

            } else if (placeItem.getRating() == 5.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_full_small);
                holder.star4.setImageResource(R.drawable.star_full_small);
                holder.star5.setImageResource(R.drawable.star_full_small);

            } else if (placeItem.getRating() < 5.0) {
                holder.star1.setImageResource(R.drawable.star_full_small);
                holder.star2.setImageResource(R.drawable.star_full_small);
                holder.star3.setImageResource(R.drawable.star_full_small);
                holder.star4.setImageResource(R.drawable.star_full_small);
                holder.star5.setImageResource(R.drawable.star_half_small);

            }

        } else {
            holder.star1.setVisibility(View.GONE);
            holder.star2.setVisibility(View.GONE);
            holder.star3.setVisibility(View.GONE);
            holder.star4.setVisibility(View.GONE);
            holder.star5.setVisibility(View.GONE);
        }

        holder.placeAddressTextView.setText(placeItem.getVicinity());

        // Calculate the distance away (stored in metres)
        Float distanceAwayFloat = placeItem.getDistanceAway();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        unitType = sharedPref.getString("distanceType", "mi");

        String distanceAway;
        if (unitType.equals("mi")) {
            // Metres are multiplied by 0.00062137 for miles or divided by 1000 for kilometres,
            // then shown with two decimals in the default locale's format. For example, 1609 m
            // gives "1.00 mi" and 2500 m gives "2.50 km".
            distanceAway = String.format("%.2f", 0.00062137 * distanceAwayFloat) + " mi";
        } else {
            distanceAway = String.format("%.2f", distanceAwayFloat / 1000) + " km";
        }

        // The colour bands are always measured in kilometres, whatever unit is shown. Up to 5 km
        // gets the green tint, up to 10 km the orange tint, and anything farther the red tint; for
        // example, 7500 m is 7.5 km and gets orange.
        float distanceInKm = distanceAwayFloat / 1000;

        // Colour the background by how far away the place is
        if (distanceInKm <= 5.0f)
            holder.placeDistanceTextView.setBackgroundColor(Color.rgb(204, 255, 204));
        else if (distanceInKm <= 10.0f)
            holder.placeDistanceTextView.setBackgroundColor(Color.rgb(255, 229, 204));
        else
            holder.placeDistanceTextView.setBackgroundColor(Color.rgb(255, 204, 204));

        // The "~ " prefix marks the distance as approximate.
        holder.placeDistanceTextView.setText("~ " + distanceAway);

        return vi;
    }

}
