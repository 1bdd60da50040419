// Stand-in for the app's own backend server, which can't be had here: a small working HTTP server
// (the JDK's com.sun.net.httpserver, with the org.json classes of the Android jar) that keeps users,
// plans, measurements, password resets and push tokens in memory and serves firmware files from a
// folder. It answers only the requests the app makes, in the shapes the app sends and reads.
// Firmware files in the folder are named <product>-<version>.<ext>, e.g. aimc-1.2.0.bin or
// btota-2.1.0.bin (the Bluetooth module file).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    // Keys the app reads as strings from a user; a missing one would make it keep nothing.
    private static final String[] STRING_FIELDS = {"first_name", "last_name", "email", "date_of_birth",
            "dominant_hand", "weight", "weight_unit", "height", "height_unit", "gender"};

    private static class User {
        final String id;
        final JSONObject fields;
        JSONObject plan;
        final Map<String, JSONObject> measurements = new LinkedHashMap<>();
        final List<String> pushTokens = new ArrayList<>();

        User(String id, JSONObject fields) throws JSONException {
            this.id = id;
            this.fields = fields;
            plan = new JSONObject().put("plan", -1).put("entries", new JSONArray());
        }
    }

    private static class Reply {
        final int status;
        final Object body; // JSONObject, JSONArray, byte[] (a file) or null (no body)

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer mServer;
    private final File mFirmwareFolder;
    private final String mToken = System.getProperty("token", "local-dev-token");
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final List<String> mPasswordResets = new ArrayList<>();
    private int mNextUserId = 1;

    public StandInServer(int port, File firmwareFolder) throws IOException {
        mFirmwareFolder = firmwareFolder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Arguments or system properties: port (default 8080), firmware folder (default "firmware"). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        File firmware = new File(args.length > 1 ? args[1] : System.getProperty("firmware", "firmware"));
        new StandInServer(port, firmware).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + ", firmware from " + firmware.getAbsolutePath());
    }

    // Seeding and reading, for tests and examples.

    public synchronized String addUser(JSONObject fields) throws JSONException {
        // Ten characters, as the app sends the AIM the first ten of the id.
        User user = new User(String.format("%010d", mNextUserId++), new JSONObject(fields.toString()));
        mUsers.put(user.id, user);
        return user.id;
    }

    public synchronized void setPlan(String userId, JSONObject plan) {
        mUsers.get(userId).plan = plan;
    }

    public synchronized int addMeasurements(String userId, JSONArray uploaded) throws JSONException {
        User user = mUsers.get(userId);
        for (int i = 0; i < uploaded.length(); i++) {
            JSONObject sent = uploaded.getJSONObject(i);
            // Stored in the shape the app downloads: "muscle" with spaces, "right"/"left", "created_at".
            JSONObject kept = new JSONObject()
                    .put("aim_measurement_id", sent.optString("aim_measurement_id", UUID.randomUUID().toString()))
                    .put("muscle", sent.getString("muscle_name").replace('_', ' '))
                    .put("side", "r".equals(sent.optString("side")) ? "right" : "left")
                    .put("mq", sent.getDouble("mq"))
                    .put("fat", sent.getDouble("fat"))
                    .put("created_at", sent.getString("datetime"));
            user.measurements.put(kept.getString("aim_measurement_id"), kept);
        }
        return uploaded.length();
    }

    public synchronized JSONObject user(String userId) throws JSONException {
        return view(mUsers.get(userId));
    }

    public synchronized String userIdFor(String email) {
        User user = byEmail(email);
        return user == null ? null : user.id;
    }

    public synchronized JSONArray measurements(String userId) {
        return new JSONArray(mUsers.get(userId).measurements.values());
    }

    public synchronized List<String> pushTokens(String userId) {
        return new ArrayList<>(mUsers.get(userId).pushTokens);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(mPasswordResets);
    }

    // Requests.

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // Read from the raw target, since a path starting with "//" would parse as a host.
            String[] target = exchange.getRequestURI().toString().split("\\?", 2);
            String path = target[0].replaceAll("/+", "/");
            Map<String, String> query = query(target.length > 1 ? target[1] : null);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("Token token=" + mToken).equals(authorization) && !mToken.equals(query.get("access_token"))) {
                reply = error(401, "Invalid token");
            } else {
                synchronized (this) {
                    reply = route(exchange.getRequestMethod(), path.split("/"), query, body);
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        send(exchange, reply);
    }

    private Reply route(String method, String[] parts, Map<String, String> query, String body) throws JSONException, IOException {
        String route = method + " " + (parts.length > 1 ? parts[1] : "") + (parts.length > 2 ? "/" + parts[2] : "");
        switch (route) {
            case "POST registrations":
                return register(new JSONObject(body));
            case "POST registrations/authentications": {
                JSONObject credentials = new JSONObject(body);
                User user = byEmail(credentials.optString("email"));
                if (user == null || !credentials.optString("password").equals(user.fields.optString("password", null))) {
                    // The app takes an object with a single key as a refusal.
                    return new Reply(200, new JSONObject().put("error", "Invalid credentials"));
                }
                return new Reply(200, view(user));
            }
            case "GET registrations/emails":
                return new Reply(200, new JSONObject().put("email_exists", byEmail(query.get("email")) == null ? 0 : 1));
            case "POST password_resets": {
                String email = new JSONObject(body).optString("email");
                if (byEmail(email) == null) {
                    return error(404, "No account with this e-mail");
                }
                // The address is only recorded here and no message goes out, though the reply says
                // reset instructions were sent.
                mPasswordResets.add(email);
                return new Reply(201, new JSONObject().put("email", email).put("message", "Reset instructions sent"));
            }
            case "GET firmwares/btota":
                return firmware("btota", query);
        }
        if (parts.length < 3 || !parts[1].equals("users") || !mUsers.containsKey(parts[2])) {
            return error(404, "Not found");
        }
        User user = mUsers.get(parts[2]);
        String userRoute = method + " " + (parts.length > 3 ? parts[3] : "");
        switch (userRoute) {
            case "GET ":
                return new Reply(200, view(user));
            case "PUT ": {
                JSONObject changes = new JSONObject(body);
                for (String key : keys(changes)) {
                    user.fields.put(key, changes.get(key));
                }
                return new Reply(200, view(user));
            }
            case "GET plan":
                return new Reply(200, user.plan);
            case "GET measurements":
                return new Reply(200, new JSONArray(user.measurements.values()));
            case "POST measurements": {
                int saved = addMeasurements(user.id, new JSONObject(body).getJSONArray("measurements"));
                return new Reply(201, new JSONObject().put("message", "OK, " + saved + " measurements saved"));
            }
            case "DELETE measurements": {
                JSONArray ids = body.isEmpty() ? null : new JSONObject(body).optJSONArray("aim_measurement_ids");
                if (ids == null || ids.length() == 0) {
                    return error(400, "No aim_measurement_ids given");
                }
                for (int i = 0; i < ids.length(); i++) {
                    user.measurements.remove(ids.getString(i));
                }
                return new Reply(200, null);
            }
            case "GET firmware":
                return firmware(query.get("product"), query);
            case "POST push_notifications": {
                JSONObject device = new JSONObject(body);
                user.pushTokens.remove(device.getString("device_id"));
                user.pushTokens.add(device.getString("device_id"));
                return new Reply(201, device);
            }
        }
        return error(404, "Not found");
    }

    private Reply register(JSONObject fields) throws JSONException {
        String email = fields.optString("email");
        if (email.isEmpty() || fields.optString("password").isEmpty()) {
            return error(422, "E-mail and password are required");
        }
        if (byEmail(email) != null) {
            return error(422, "E-mail has already been taken");
        }
        return new Reply(201, view(mUsers.get(addUser(fields))));
    }

    /** The newest file for the product, or a short message when the asked version is not older. */
    private Reply firmware(String product, Map<String, String> query) throws IOException, JSONException {
        File newest = null;
        String newestVersion = null;
        File[] files = mFirmwareFolder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.startsWith(product + "-") && name.lastIndexOf('.') > product.length()) {
                String version = name.substring(product.length() + 1, name.lastIndexOf('.'));
                if (newest == null || compareVersions(version, newestVersion) > 0) {
                    newest = file;
                    newestVersion = version;
                }
            }
        }
        if (newest == null || ("t".equals(query.get("ifnewer")) && compareVersions(newestVersion, query.get("version")) <= 0)) {
            return new Reply(200, new JSONObject().put("message", "Firmware is up to date"));
        }
        return new Reply(200, Files.readAllBytes(newest.toPath()));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /** A user as the app reads it: typed flags, the id and profile as strings, no password. */
    private static JSONObject view(User user) throws JSONException {
        JSONObject view = new JSONObject(user.fields.toString());
        view.remove("password");
        view.put("id", user.id);
        for (String key : STRING_FIELDS) {
            view.put(key, view.optString(key));
        }
        view.put("finished_mandatory_firmware_upgrade", view.optBoolean("finished_mandatory_firmware_upgrade"));
        view.put("finished_onboarding", view.optBoolean("finished_onboarding"));
        view.put("feature_release", view.optInt("feature_release"));
        if (view.has("profile")) {
            view.put("profile", view.optString("profile"));
        }
        return view;
    }

    private User byEmail(String email) {
        for (User user : mUsers.values()) {
            if (user.fields.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Reply error(int status, String message) {
        return new Reply(status, new JSONObject(Map.of("error", message)));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            boolean file = reply.body instanceof byte[];
            byte[] bytes = file ? (byte[]) reply.body : reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
