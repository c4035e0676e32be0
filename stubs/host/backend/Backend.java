// Stand-in for the app's backend server: an HTTP server on 127.0.0.1:8642 (R.string.baseURL) that
// answers the app's posts with zlib-deflated JSON and serves the web view's pages as plain HTML.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Backend {

    private static final int PORT = 8642;
    /** Data files, and the folder that receives what the app sends, relative to the project folder. */
    private static final String DATA = "stubs/host/backend/";
    private static final String STORE = "target/backend/";
    private static final List<String> APP_SCREENS = Arrays.asList("home", "pendingUploads", "reloadSettings", "language", "logout");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static HttpServer server;
    private static ExecutorService executor;
    private static JSONArray users;
    private static JSONObject settings;
    /** Live sessions: sessionId to loginId. */
    private static final Map<String, String> sessions = new HashMap<>();

    /**
     * Serves on 127.0.0.1:8642 unless this copy already does, or the port is taken (then another copy
     * of this class, from another class loader of the same JVM, serves it).
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            if (users == null) {
                users = new JSONArray(read(DATA + "users.json"));
                settings = new JSONObject(read(DATA + "settings.json"));
            }
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", Backend::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (BindException e) {
            // already served
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops this copy; accounts and sessions stay for the next start. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> cookies = cookies(ex);
        try {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), fields, files);
            } else {
                fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            String action = query.containsKey("action") ? query.get("action") : "";
            boolean post = ex.getRequestMethod().equals("POST");
            if (!post || action.equals("register") || action.equals("forgotPassword")) {
                String html;
                synchronized (Backend.class) {
                    html = page(action, query, cookies, fields, post);
                }
                if (html == null) {
                    send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Page not found</h1></body></html>".getBytes(StandardCharsets.UTF_8), cookies);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), cookies);
                }
            } else {
                JSONObject reply;
                synchronized (Backend.class) {
                    reply = api(action, fields, files);
                }
                send(ex, 200, "application/octet-stream", deflate(reply.toString()), cookies);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/octet-stream", deflate("{\"status\":\"failed\",\"message\":" + JSONObject.quote(e.toString()) + "}"), cookies);
        }
    }

    //------------------------------------------------API------------------------------------------------

    private static JSONObject api(String action, Map<String, String> f, Map<String, byte[]> files) throws Exception {
        if (action.equals("login")) {
            return login(f.get("email"), f.get("password"));
        }
        // The capture and SQL uploads carry the ids inside their "data" JSON; errorLog names the login id "login".
        Object data = f.containsKey("data") ? json(f.get("data")) : null;
        JSONObject d = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        String loginId = first(f.get("loginId"), f.get("login"), d.optString("loginId", null));
        String sessionId = first(f.get("sessionId"), d.optString("sessionId", null));
        if (action.equals("logout")) {
            // Ends the session; a session already gone is logged out as well.
            if (live(loginId, sessionId)) {
                sessions.remove(sessionId);
            }
            JSONArray logout = new JSONArray().put(new JSONObject().put("status", "success"));
            return new JSONObject().put("jsonObject1", new JSONObject().put("logout", logout));
        }
        if (!live(loginId, sessionId)) {
            return status("failed", "Invalid session, please log in again");
        }
        switch (action) {
            case "settings":
                return settings;
            case "locationInfo":
                return status("success", "Location found")
                        .put("cityName", nearestCity(Double.parseDouble(f.get("lat")), Double.parseDouble(f.get("lon"))));
            case "upload":
                return status("success", "Upload received").put("id", String.valueOf(store(action, f, files)));
            case "sql":
            case "userLocation":
            case "errorLog":
            case "registerFcm":
            case "fcmLog":
            case "imageRecall":
            case "dbRecall":
                store(action, f, files);
                return status("success", action + " received");
            case "registerGcm":
            case "gpsData":
            case "cats":
            case "list":
                return status("success", action + " received");
            default:
                return status("failed", "Unknown action " + action);
        }
    }

    private static JSONObject login(String email, String password) throws JSONException {
        JSONObject user = user(email);
        JSONObject login = new JSONObject();
        if (user != null && password != null && !password.isEmpty() && password.equals(user.getString("password"))) {
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, user.getString("loginId"));
            login.put("status", "success").put("loginId", user.getString("loginId")).put("sessionId", sessionId)
                    .put("message", "Login successful").put("email", user.getString("email"));
        } else {
            login.put("status", "failed").put("loginId", "").put("sessionId", "")
                    .put("message", "Invalid email or password").put("email", "");
        }
        return new JSONObject().put("login", login);
    }

    private static boolean live(String loginId, String sessionId) {
        return loginId != null && sessionId != null && loginId.equals(sessions.get(sessionId));
    }

    private static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    /**
     * Stores a request in target/backend/ACTION/: N.json with its fields (JSON text embedded as JSON)
     * and beside it N_NAME for every file part and every Base64 field ("image", "db"). Returns N, a
     * running number.
     */
    private static int store(String action, Map<String, String> f, Map<String, byte[]> files) throws IOException, JSONException {
        File dir = new File(STORE + action);
        dir.mkdirs();
        int n = dir.list((folder, name) -> name.endsWith(".json")).length + 1;
        JSONObject record = new JSONObject();
        for (Map.Entry<String, String> e : f.entrySet()) {
            String key = e.getKey();
            byte[] bytes = files.get(key);
            String name = e.getValue();
            if (bytes == null && (key.equals("image") || key.equals("db"))) {
                bytes = Base64.getMimeDecoder().decode(e.getValue());
                name = first(f.get("id"), f.get("name"), key);
            }
            if (bytes != null) {
                name = n + "_" + new File(name.isEmpty() ? key : name).getName();
                write(new File(dir, name), bytes);
                record.put(key, name);
            } else {
                record.put(key, json(e.getValue()));
            }
        }
        write(new File(dir, n + ".json"), record.toString(2).getBytes(StandardCharsets.UTF_8));
        return n;
    }

    private static String nearestCity(double lat, double lon) throws JSONException {
        JSONArray cities = settings.getJSONArray("cities");
        String nearest = "";
        double best = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double lat2 = Double.parseDouble(city.getString("lat"));
            double lon2 = Double.parseDouble(city.getString("lon"));
            // haversine: the central angle between the two points
            double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
            double distance = 2 * Math.asin(Math.sqrt(a));
            if (distance < best) {
                best = distance;
                nearest = city.getString("name");
            }
        }
        return nearest;
    }

    //------------------------------------------------PAGES------------------------------------------------

    private static String page(String action, Map<String, String> q, Map<String, String> cookies, Map<String, String> f, boolean post) throws JSONException {
        String title;
        StringBuilder body = new StringBuilder();
        if (action.equals("register")) {
            title = "Register";
            if (post) {
                body.append("<p>").append(esc(register(f.get("email"), f.get("password")))).append("</p>");
            }
            body.append(form(action, true));
        } else if (action.equals("forgotPassword")) {
            title = "Forgot Password";
            if (post) {
                String email = f.get("email") == null ? "" : f.get("email");
                body.append("<p>").append(esc(email)).append(user(email) != null ? " is registered." : " is not registered.").append("</p>");
            }
            body.append(form(action, false));
        } else if (action.equals("notification")) {
            title = "Notification";
            String url = q.get("notifyUrl");
            if (url == null || url.isEmpty() || url.equals("null")) {
                body.append("<p>No notification link.</p>");
            } else {
                body.append("<p><a href=\"").append(esc(url)).append("\">").append(esc(url)).append("</a></p>");
            }
        } else {
            title = pageName(action);
            if (title == null) {
                return null;
            }
        }
        String email = first(email(cookies.get("loginId"), cookies.get("sessionId")), email(q.get("loginId"), q.get("sessionId")));
        String greeting = email == null ? "<p>You are not logged in.</p>" : "<p>Welcome, " + esc(email) + "</p>";
        String language = q.get("language") == null ? "en" : q.get("language");
        return "<!DOCTYPE html><html lang=\"" + esc(language) + "\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + greeting + body + "</body></html>";
    }

    /** The name of a web page among webviewCats and sideMenuCats, null when none has this action. */
    private static String pageName(String action) throws JSONException {
        for (String list : new String[]{"webviewCats", "sideMenuCats"}) {
            JSONArray cats = settings.getJSONArray(list);
            for (int i = 0; i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                if (cat.getString("action").equals(action) && !APP_SCREENS.contains(action)) {
                    return cat.getString("name");
                }
            }
        }
        return null;
    }

    private static String form(String action, boolean password) {
        return "<form method=\"post\" action=\"/?action=" + action + "\">"
                + "<input name=\"email\" type=\"email\" placeholder=\"Email\">"
                + (password ? "<input name=\"password\" type=\"password\" placeholder=\"Password\">" : "")
                + "<button type=\"submit\">Submit</button></form>";
    }

    private static String register(String email, String password) throws JSONException {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return "Email and password are required.";
        }
        if (user(email) != null) {
            return email + " is already registered.";
        }
        int loginId = 0;
        for (int i = 0; i < users.length(); i++) {
            loginId = Math.max(loginId, Integer.parseInt(users.getJSONObject(i).getString("loginId")));
        }
        users.put(new JSONObject().put("loginId", String.valueOf(loginId + 1)).put("email", email.trim()).put("password", password));
        return "Account created for " + email.trim() + ", you can log in now.";
    }

    private static JSONObject user(String email) throws JSONException {
        for (int i = 0; email != null && !email.trim().isEmpty() && i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim())) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The email of the user whose session this is, null when the session is not live. */
    private static String email(String loginId, String sessionId) throws JSONException {
        for (int i = 0; live(loginId, sessionId) && i < users.length(); i++) {
            if (users.getJSONObject(i).getString("loginId").equals(loginId)) {
                return users.getJSONObject(i).getString("email");
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    //------------------------------------------------HTTP------------------------------------------------

    private static void send(HttpExchange ex, int code, String type, byte[] bytes, Map<String, String> cookies) throws IOException {
        String session = cookies.containsKey("BACKEND_SESSION") ? cookies.get("BACKEND_SESSION") : UUID.randomUUID().toString();
        ex.getResponseHeaders().add("Set-Cookie", "BACKEND_SESSION=" + session + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] deflate(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(s.getBytes(StandardCharsets.UTF_8));
        out.close();
        return bytes.toByteArray();
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (int i = 0; headers != null && i < headers.size(); i++) {
            for (String cookie : headers.get(i).split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    /** Decodes a query string or a form-encoded body. */
    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /**
     * Splits a multipart/form-data body at its boundary: a part with a filename goes to files (and its
     * filename to fields), any other part to fields as UTF-8 text.
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with the delimiter minus its CRLF.
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(b, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headersEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    fields.put(name.group(1), filename.group(1));
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        for (int i = from; i <= b.length - what.length; i++) {
            int j = 0;
            while (j < what.length && b[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** Text holding a JSON object or array becomes that JSON, anything else stays text. */
    private static Object json(String s) {
        try {
            return s.startsWith("{") || s.startsWith("[") ? new JSONTokener(s).nextValue() : s;
        } catch (JSONException e) {
            return s;
        }
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
