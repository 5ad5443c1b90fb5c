/*
 * Stand-in for the Google web services that the app calls (Places nearby search, place photo and
 * Directions), working on its own small data file, stubs/server/places.json. Run it alone with the
 * README's command; tests start it on a loopback port.
 */
package stubserver;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleServicesStub {

    static final String DIR = "stubs/server/";
    static final double METRES_PER_SECOND = 50 / 3.6;

    /** Serves on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        JsonArray places = JsonParser.parseString(Files.readString(Paths.get(DIR + "places.json"))).getAsJsonArray();
        byte[] image = Files.readAllBytes(Paths.get(DIR + "photo.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/place/nearbysearch/json", exchange -> nearbySearch(exchange, places));
        server.createContext("/place/photo", exchange -> photo(exchange, places, image));
        server.createContext("/icon.png", exchange -> send(exchange, 200, "image/png", image));
        server.createContext("/directions/json", GoogleServicesStub::directions);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("places.api.url=http://localhost:" + server.getAddress().getPort() + "/");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** "lat,lng" as a point, or null when it is missing or not two finite numbers. */
    static LatLng point(String value) {
        try {
            String[] parts = value.split(",");
            double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
            return Double.isFinite(lat) && Double.isFinite(lng) ? new LatLng(lat, lng) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, String name, JsonArray results) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add(name, results);
        answer.addProperty("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void badRequest(HttpExchange exchange, String what) throws IOException {
        send(exchange, 400, "text/plain", (what + " is missing or invalid").getBytes(StandardCharsets.UTF_8));
    }

    /** The places within the radius of the location that have one of the asked types. */
    static void nearbySearch(HttpExchange exchange, JsonArray places) throws IOException {
        // The key parameter is never read, so requests without an API key succeed here, while the
        // Google service refuses them.
        Map<String, String> query = query(exchange);
        LatLng location = point(query.get("location"));
        if (location == null) {
            // A bad location gets HTTP 400 with a plain-text body; the Google service instead
            // answers with JSON whose status is INVALID_REQUEST.
            badRequest(exchange, "location");
            return;
        }
        // A missing radius defaults to 50000 m, where the Google service requires a radius unless
        // results are ranked by distance.
        double radius = Double.parseDouble(query.getOrDefault("radius", "50000"));
        List<String> types = Arrays.asList(query.getOrDefault("types", "").split("\\|"));
        JsonArray results = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject().deepCopy();
            JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
            boolean asked = false;
            for (JsonElement type : place.getAsJsonArray("types")) {
                asked |= types.contains(type.getAsString());
            }
            LatLng placePoint = new LatLng(at.get("lat").getAsDouble(), at.get("lng").getAsDouble());
            if (asked && SphericalUtil.computeDistanceBetween(location, placePoint) <= radius) {
                place.addProperty("icon", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icon.png");
                results.add(place);
            }
        }
        sendJson(exchange, "results", results);
    }

    static void photo(HttpExchange exchange, JsonArray places, byte[] image) throws IOException {
        String reference = query(exchange).get("photoreference");
        for (JsonElement place : places) {
            JsonArray photos = place.getAsJsonObject().getAsJsonArray("photos");
            for (JsonElement photo : photos == null ? new JsonArray() : photos) {
                if (photo.getAsJsonObject().get("photo_reference").getAsString().equals(reference)) {
                    // Any known reference returns the same image, and maxwidth and maxheight are
                    // ignored, while the Google service requires one of them.
                    send(exchange, 200, "image/png", image);
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "unknown photo reference".getBytes(StandardCharsets.UTF_8));
    }

    /** A straight route and, with alternatives, one through the corner (origin's lat, destination's lng). */
    static void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        LatLng origin = point(query.get("origin"));
        LatLng destination = point(query.get("destination"));
        if (origin == null || destination == null) {
            badRequest(exchange, origin == null ? "origin" : "destination");
            return;
        }
        JsonArray routes = new JsonArray();
        // Routes are straight segments between points, with travel time from a fixed 50 km/h, not
        // roads.
        routes.add(route("Direct", Arrays.asList(origin, destination)));
        if ("true".equals(query.get("alternatives"))) {
            LatLng corner = new LatLng(origin.latitude, destination.longitude);
            routes.add(route("Via corner", Arrays.asList(origin, corner, destination)));
        }
        sendJson(exchange, "routes", routes);
    }

    static JsonObject route(String summary, List<LatLng> path) {
        double metres = SphericalUtil.computeLength(path);
        long seconds = Math.round(metres / METRES_PER_SECOND);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(String.format(Locale.US, "%.1f km", metres / 1000), Math.round(metres)));
        leg.add("duration", textValue(minutes + (minutes == 1 ? " min" : " mins"), seconds));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", PolyUtil.encode(path));
        JsonObject route = new JsonObject();
        route.addProperty("summary", summary);
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        return route;
    }

    static JsonObject textValue(String text, long value) {
        JsonObject textValue = new JsonObject();
        textValue.addProperty("text", text);
        textValue.addProperty("value", value);
        return textValue;
    }
}
