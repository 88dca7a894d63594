/*
 * Stand-in for the two outside servers the app talks to, which no machine here has: the portal
 * (RESTClient, /ApiController/<endpoint> and the files under its upload folder) and the crash
 * endpoint (CrashREST, /wp-json/<endpoint>). One small HTTP server on 127.0.0.1 answers every
 * endpoint from its data file (stubs/server/portal-data.json), computed from each request; what is
 * posted is kept and shows on later reads. start() points RESTClient and CrashREST at it through
 * the portal.url and crash.url system properties.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    private static final String DIR = "stubs/server/";
    private static HttpServer server;
    private static JSONObject data;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<Map<String, String>> crashReports = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();

    /**
     * Starts the server once per class loader, with fresh data each call, and returns its base URL.
     */
    public static synchronized String start() throws IOException {
        reset();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", PortalServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("portal.url", base);
        System.setProperty("crash.url", base + "wp-json/");
        return base;
    }

    public static synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "portal-data.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        files.clear();
        crashReports.clear();
        requests.clear();
    }

    /**
     * The live data, for a run that wants to change what the portal holds.
     */
    public static synchronized JSONObject data() {
        return data;
    }

    public static synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /**
     * Each request's method and URI, as the server received them.
     */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> params = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            } else {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String folder = data.getString("upload_folder");
            if (path.startsWith("/" + folder)) {
                String name = path.substring(folder.length() + 1);
                byte[] file = files.containsKey(name) ? files.get(name)
                        : Files.exists(Paths.get(DIR + folder + name)) ? Files.readAllBytes(Paths.get(DIR + folder + name)) : null;
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/png");
                return;
            }
            JSONObject answer = path.startsWith("/ApiController/") ? portal(path.substring(15), params, upload, host)
                    : path.equals("/wp-json/listInfo/v2/all") ? crashReport(params) : null;
            if (answer == null) send(exchange, 404, "{\"error\":true,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            else send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (JSONException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static JSONObject portal(String endpoint, Map<String, String> params, byte[] upload, String host) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (endpoint) {
            case "login": {
                JSONObject user = find(data.getJSONArray("users"), "user", params.get("user"));
                if (user == null || !user.getString("pass").equals(params.get("pass")))
                    return answer.put("error", true).put("message", "Invalid username/password");
                return answer.put("error", false).put("user_token", user.getString("token")).put("user", new JSONObject()
                        .put("name", user.getString("name")).put("email", user.getString("email")).put("mobile", user.getString("mobile")));
            }
            case "settings":
                return answer.put("app_version", data.getString("app_version")).put("pages", data.getJSONObject("pages"));
            case "searchParam":
                for (String key : new String[]{"project_status", "upload_folder", "schemes", "jurisdictions", "financial_years", "constituencies"})
                    answer.put(key, data.get(key));
                return answer;
            case "dashboardQuery":
                return answer.put("project_search_details", params.containsKey("latitude") ? nearby(params) : matching(params));
            case "transactionQuery": {
                JSONArray transactions = filter(data.getJSONArray("transactions"), "project_code", params.get("project_code"));
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject transaction = new JSONObject(transactions.getJSONObject(i).toString());
                    if (transaction.has("link")) transaction.put("link", host + transaction.getString("link"));
                    transactions.put(i, transaction);
                }
                return answer.put("transactions", transactions);
            }
            case "schemeWiseAcPc":
                return answer.put("constituencies_lists", filter(data.getJSONArray("districts"), "scheme_id", params.get("schemeId")));
            case "jurisdictionWiseDepartment":
                return answer.put("department_lists", filter(data.getJSONArray("departments"), "jurisdiction_id", params.get("jurisdictionId")));
            case "userProfileViewUpdate/v2/user": {
                JSONObject user = find(data.getJSONArray("users"), "mobile", params.get("mobilenumber"));
                if (user == null) return null;
                if (params.containsKey("first_name")) {
                    for (String key : new String[]{"first_name", "last_name", "email"}) user.put(key, params.get(key));
                    user.put("name", params.get("first_name") + " " + params.get("last_name"));
                }
                return answer.put("user_meta_data", new JSONObject().put("first_name", user.getString("first_name"))
                        .put("last_name", user.getString("last_name")).put("email", user.getString("email")));
            }
            case "addPhysicalProgress": {
                JSONObject project = find(data.getJSONArray("projects"), "project_code", params.get("project_code"));
                if (project == null) return null;
                JSONArray progress = project.getJSONArray("project_progress");
                JSONObject entry = new JSONObject().put("id", String.valueOf(progress.length() + 1))
                        .put("created", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
                for (String key : new String[]{"comment", "physical_progress", "completion_date", "latitude", "longitude"})
                    entry.put(key, params.get(key));
                if (upload != null) {
                    String name = "progress_" + project.getString("id") + "_" + entry.getString("id") + ".jpg";
                    files.put(name, upload);
                    entry.put("image", name);
                }
                progress.put(entry);
                return answer.put("success_message", "Physical progress added successfully");
            }
            default:
                return null;
        }
    }

    /**
     * Projects within search_radius km of latitude and longitude, by great-circle distance.
     */
    private static JSONArray nearby(Map<String, String> params) throws JSONException {
        double lat = Double.parseDouble(params.get("latitude")), lng = Double.parseDouble(params.get("longitude"));
        double radius = Double.parseDouble(params.get("search_radius"));
        JSONArray projects = data.getJSONArray("projects"), result = new JSONArray();
        for (int i = 0; i < projects.length(); i++) {
            JSONObject project = projects.getJSONObject(i);
            double pLat = Math.toRadians(project.getDouble("latitude")), pLng = Math.toRadians(project.getDouble("longitude"));
            double a = Math.pow(Math.sin((pLat - Math.toRadians(lat)) / 2), 2)
                    + Math.cos(pLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((pLng - Math.toRadians(lng)) / 2), 2);
            if (2 * 6371 * Math.asin(Math.sqrt(a)) <= radius) result.put(project);
        }
        return result;
    }

    /**
     * Projects matching every report filter that is given and not empty.
     */
    private static JSONArray matching(Map<String, String> params) throws JSONException {
        String[][] filters = {{"scheme", "scheme_id"}, {"jurisdiction", "jurisdiction_id"}, {"financial_year", "financial_year_id"},
                {"status", "ppstatus"}, {"district", "district_id"}, {"constituency", "constituency_id"},
                {"department", "department_id"}, {"project_code", "project_code"}};
        JSONArray projects = data.getJSONArray("projects"), result = new JSONArray();
        next:
        for (int i = 0; i < projects.length(); i++) {
            for (String[] filter : filters) {
                String wanted = params.get(filter[0]);
                if (wanted != null && !wanted.isEmpty() && !wanted.equalsIgnoreCase(projects.getJSONObject(i).optString(filter[1])))
                    continue next;
            }
            result.put(projects.getJSONObject(i));
        }
        return result;
    }

    private static JSONObject crashReport(Map<String, String> params) throws JSONException {
        crashReports.add(params);
        return new JSONObject().put("success", true).put("id", crashReports.size());
    }

    private static JSONArray filter(JSONArray array, String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++)
            if (array.getJSONObject(i).optString(key).equals(value)) result.put(array.getJSONObject(i));
        return result;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        JSONArray found = filter(array, key, value);
        return found.length() > 0 ? found.getJSONObject(0) : null;
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Puts the text parts into params and returns the bytes of the file part, if any.
     */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (headers.contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else params.put(headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
