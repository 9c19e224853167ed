// Stand-in for the app's REST back ends (plates-server, functions, storage and logs hosts): one
// in-memory HTTP server on 127.0.0.1 whose data is loaded from stubs/data (read relative to the
// working directory, the project folder under Maven). ApiClient and PlatesAdapter send their calls
// here when the system property letoile.server holds its base URL.
package letoile.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class StandInServer {
    private static final File DATA = new File("stubs/data").getAbsoluteFile();
    private static final Map<String, JsonObject> PLATES = new LinkedHashMap<>();
    private static final List<Map<String, String>> TICKETS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> UPLOADS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> FIELDS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static JsonObject dummy;
    private static String baseUrl;

    private StandInServer() {
    }

    /** Starts the server once per process on a free port, sets letoile.server and returns the base URL. */
    public static synchronized String start() {
        if (baseUrl != null) return baseUrl;
        try {
            JsonObject catalogue = new JsonParser().parse(new String(
                    Files.readAllBytes(new File(DATA, "plates.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            catalogue.getAsJsonArray("plates").forEach(p ->
                    PLATES.put(p.getAsJsonObject().get("PlateId").getAsString(), p.getAsJsonObject()));
            dummy = catalogue.getAsJsonObject("dummy");
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.setProperty("letoile.server", baseUrl);
        return baseUrl;
    }

    /** Query parameters of each POST /sync/generateticket, in order. */
    public static List<Map<String, String>> tickets() {
        return TICKETS;
    }

    /** Text of each file POSTed to /upload_log_data.php, by its file name. */
    public static Map<String, String> uploads() {
        return UPLOADS;
    }

    /** Text of each other form field POSTed to /upload_log_data.php, by its name, as last sent. */
    public static Map<String, String> fields() {
        return FIELDS;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/sync/getPlateDetailsBluetooth")) {
                JsonObject reply = new JsonObject();
                JsonObject plate = PLATES.get(query.get("PlateImageId"));
                if (plate != null) {
                    JsonArray data = new JsonArray();
                    data.add(plate);
                    reply.add("Data", data);
                    reply.addProperty("ErrorDescription", "");
                } else {
                    reply.addProperty("ErrorDescription", "No plate found for PlateImageId " + query.get("PlateImageId"));
                }
                json(exchange, 200, reply.toString());
            } else if (path.equals("/services")) {
                services(exchange, query);
            } else if (path.equals("/sync/generateticket")) {
                TICKETS.add(query);
                json(exchange, 200, message("success"));
            } else if (path.equals("/upload_log_data.php")) {
                keepUpload(exchange);
                json(exchange, 200, message("success"));
            } else if (path.matches("/(bgimage|platethumbs)/[^/]+\\.jpg")) {
                String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
                file(exchange, PLATES.containsKey(id) ? new File(DATA, "plates/" + id + ".jpg") : null);
            } else {
                File file = new File(DATA, path).getCanonicalFile();
                file(exchange, file.toPath().startsWith(DATA.getCanonicalFile().toPath()) ? file : null);
            }
        } finally {
            exchange.close();
        }
    }

    /** qrcodescan/addUser grant (addUser only to a number with a profile) and removeUserAccess takes the number's access; qrcode gives the dummy plate. */
    private static void services(HttpExchange exchange, Map<String, String> query) throws IOException {
        String action = String.valueOf(query.get("action"));
        if (action.equals("qrcode")) {
            boolean known = dummy.get("PlateImageId").getAsString().equals(query.get("PlateImageId"));
            JsonObject reply = known ? dummy.deepCopy() : new JsonObject();
            reply.addProperty("action", "qrcode");
            reply.addProperty("Message", known ? "success" : "Record not found");
            json(exchange, 200, reply.toString());
            return;
        }
        boolean grant = action.equals("qrcodescan") || action.equals("addUser");
        if (!grant && !action.equals("removeUserAccess")) {
            json(exchange, 400, message("Unknown action " + action));
            return;
        }
        String plateId = query.get("PlateId");
        // The number exactly as sent: the app reads users/<that number> for the row it adds.
        String number = query.getOrDefault("MobNo", "");
        if (!PLATES.containsKey(plateId) || number.isEmpty()) {
            json(exchange, 200, message("Invalid PlateId or MobNo"));
            return;
        }
        if (action.equals("addUser") && !hasProfile(number)) {
            json(exchange, 200, message("User not found"));
            return;
        }
        // The database stand-in is thread-safe and posts its events to the main looper itself.
        FirebaseDatabase.getInstance().getReference("users/" + number + "/plates/" + plateId)
                .setValue(grant ? Boolean.TRUE : null);
        json(exchange, 200, message("success"));
    }

    /** Whether users/<number> holds a profile; the answer comes on the main looper, as to the app. */
    private static boolean hasProfile(String number) {
        final boolean[] known = new boolean[1];
        final CountDownLatch answered = new CountDownLatch(1);
        FirebaseDatabase.getInstance().getReference("users/" + number + "/fname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                known[0] = snapshot.exists();
                answered.countDown();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                answered.countDown();
            }
        });
        try {
            answered.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return known[0];
    }

    private static void keepUpload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return;
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text.
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            int name = headers.indexOf("filename=\"");
            if (name < 0) {
                int field = headers.indexOf("name=\"");
                if (field >= 0) FIELDS.put(headers.substring(field + 6, headers.indexOf('"', field + 6)), content);
                continue;
            }
            String fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
            UPLOADS.put(fileName, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String message(String text) {
        Map<String, String> reply = new HashMap<>();
        reply.put("Message", text);
        return new Gson().toJson(reply);
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            json(exchange, 404, message("Not found"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }
}
