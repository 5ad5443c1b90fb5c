/*
 * Turns a Volley request error into a user-facing string taken from the app's resources.
 * getMessage checks the error's type in a fixed order: timeout first, then server or auth failure,
 * then network or no-connection, and finally a general message. Server-side errors get a more
 * specific message through handleServerError, which picks it by HTTP status code.
 */
package com.galnero.nearby.restaurants.food.near.me.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galnero.nearby.restaurants.food.near.me.R;

public class VolleyErrorHelper {

    /**
     * Accepts any Object, so any other type, including null (instanceof is false for null), ends
     * at general_error.
     */
    public static String getMessage(Object error, Context context) {

        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.general_server_down);
        } else if (isServerProblem(error)) {
            // Only reached for ServerError or AuthFailureError, both VolleyError types, so the
            // cast inside handleServerError holds.
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.networking_error);
        }

        return context.getResources().getString(R.string.general_error);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Reads the status code from the attached network response. Codes 304, 400 to 404, 500, 502
     * and 503 each map to their own string, so a 404 gives http_error_404. Any other code, such as
     * 418, gets general_server_down.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        String message = null;
        if (response != null) {
            switch (response.statusCode) {
                case 304:
                    message = context.getResources().getString(R.string.http_error_304);
                    break;
                case 400:
                    message = context.getResources().getString(R.string.http_error_400);
                    break;
                case 401:
                    message = context.getResources().getString(R.string.http_error_401);
                    break;
                case 402:
                    message = context.getResources().getString(R.string.http_error_402);
                    break;
                case 403:
                    message = context.getResources().getString(R.string.http_error_403);
                    break;
                case 404:
                    message = context.getResources().getString(R.string.http_error_404);
                    break;
                case 500:
                    message = context.getResources().getString(R.string.http_error_500);
                    break;
                case 502:
                    message = context.getResources().getString(R.string.http_error_502);
                    break;
                case 503:
                    message = context.getResources().getString(R.string.http_error_503);
                    break;
                default:
                    message = context.getResources().getString(R.string.general_server_down);
                    break;
            }

        } else {
            // An error with no networkResponse has no status to inspect, so it falls back to the
            // general message.
            message = context.getResources().getString(R.string.general_error);
        }

        return message;
    }


}
