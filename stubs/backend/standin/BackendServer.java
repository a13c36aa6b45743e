package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's back end: the REST API that GPAttachmentDBManager calls under
 * /system/api/sdk/ (paths and parameters in GPAttachmentDBStatic) and the host that serves the
 * firmware images named in firmware/get replies. It is an HTTP server on 127.0.0.1 at a free port
 * whose users, notices, logs, DRS tokens and newest versions live in memory.
 *
 * Every request must carry the Basic credentials GPAttachmentDBManager sends. Replies are JSON in
 * the back end's form: result_code (0 = success), endpoint (the API path with escaped slashes, which
 * GumSigninUtils routes on), on failure error_id, and the data of the endpoint. Only
 * user/more/get nests its data in "result"; the other data keys are top-level.
 *
 * Tests point the app at it with GPAttachmentDBManager.baseURL = baseUrl() and
 * URLs.initURLs(baseUrl()), and play the web sign-in with signInCookies(idUser).
 */
public class BackendServer {

    private static final String API = "/system/api/sdk/";
    private static final String FIRMWARE_PATH = "/firmware/";

    // GPAttachmentDBStatic.BASIC_ID and BASIC_PASS, as GPAttachmentDBManager sends them.
    private static final String BASIC_ID = "YOUR_BASIC_AUTH_ID";
    private static final String BASIC_PASS = "YOUR_BASIC_AUTH_PASSWORD";

    // result_code values other than 0, each with its error_id.
    private static final int ERROR_AUTH = 1;          // "unauthorized": wrong or missing Basic header
    private static final int ERROR_TOKEN = 2;         // "invalid_token": id__user and gp_token do not match a session
    private static final int ERROR_REQUEST = 3;       // "bad_request": missing or unknown parameter, unknown path
    private static final int ERROR_NO_DRS_TOKEN = 4;  // "drs_not_linked": drs/token/get before any drs/token/post

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final List<String> notices = new ArrayList<String>();
    private int nextUserId = 1;
    private int nextDeviceLogId = 1;
    private String appVersion = "0";
    private String firmwareVersion = "0";
    private byte[] firmwareImage;

    private static class User {
        int id;
        String name;
        User parent;
        List<User> families = new ArrayList<User>();
        List<String> bluetoothIds = new ArrayList<String>();
        String icon = "";
        String exchangeAt;
        String useItems = "";
        String toothStatuses = "";
        int additionBrushingTime = 0;
        int isAddOptionBrushingTime = 1;
        boolean drsCooperation;
        boolean drsPopupToothbrushCnt;
        boolean drsPopupToothbrushExchange;
        String infoImportantUrl = "";
        // Parents only: the session token (null while signed out) and the web access token.
        String gpToken;
        String userAccessToken;
        Map<String, String> drsTokens;
        List<Map<String, String>> deviceLogs = new ArrayList<Map<String, String>>();
        List<String[]> offlineLogs = new ArrayList<String[]>();
    }

    /**
     * Starts serving at once on 127.0.0.1 with a port the system picks.
     */
    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * "http://127.0.0.1:port", without a trailing slash like GPAttachmentDBStatic's base URLs.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Goes offline: every later request fails to connect.
     */
    public void stop() {
        server.stop(0);
    }

    //////////////////////////////////////////////////////////////////////////
    ////                          State for tests                          ////
    //////////////////////////////////////////////////////////////////////////

    /**
     * The newest app version: application/ver/get says is_newest 1 for this version or a later one.
     */
    public synchronized void setAppVersion(String newest) {
        appVersion = newest;
    }

    /**
     * The newest firmware and its image: firmware/get says is_newest 1 for this version or a later
     * one, and gives the url of the image, whose name ends in its XOR checksum (…_XX.bin).
     */
    public synchronized void setFirmware(String newest, byte[] image) {
        firmwareVersion = newest;
        firmwareImage = image.clone();
    }

    /**
     * Registers a parent account with the attachments it has registered. It is signed out until
     * signInCookies is called for it. Returns its id__user.
     */
    public synchronized int addUser(String name, String... bluetoothIds) {
        User user = newUser(name);
        for (String bluetoothId : bluetoothIds) {
            user.bluetoothIds.add(bluetoothId);
        }
        user.userAccessToken = newToken();
        return user.id;
    }

    /**
     * Adds a family member to a parent. Returns its id__user.
     */
    public synchronized int addFamily(int parentId, String name) {
        User parent = users.get(parentId);
        User user = newUser(name);
        user.parent = parent;
        parent.families.add(user);
        return user.id;
    }

    /**
     * The DRS flags user/more/get gives for this user.
     */
    public synchronized void setDrs(int idUser, boolean cooperation, boolean popupToothbrushCnt, boolean popupToothbrushExchange) {
        User user = users.get(idUser);
        user.drsCooperation = cooperation;
        user.drsPopupToothbrushCnt = popupToothbrushCnt;
        user.drsPopupToothbrushExchange = popupToothbrushExchange;
    }

    /**
     * Links the parent to DRS as drs/token/post does: drs/token/get then answers these tokens.
     */
    public synchronized void linkDrs(int parentId, String accessToken, String refreshToken) {
        User parent = users.get(parentId);
        parent.drsTokens = new LinkedHashMap<String, String>();
        parent.drsTokens.put("access_token", accessToken);
        parent.drsTokens.put("refresh_token", refreshToken);
        parent.drsCooperation = true;
    }

    /**
     * The important notice page the next user/more/get gives to this parent, once ("" for none).
     */
    public synchronized void setInfoImportantUrl(int parentId, String url) {
        users.get(parentId).infoImportantUrl = url;
    }

    /**
     * A notice for every user: info/get lists it and info/get/unread counts it (no API call marks
     * notices read; the notice pages do that).
     */
    public synchronized void addNotice(String message) {
        notices.add(message);
    }

    /**
     * The sessions devicelog/post/offline has stored for this parent, each {start_at, end_at}.
     */
    public synchronized List<String[]> offlineLogs(int parentId) {
        return new ArrayList<String[]>(users.get(parentId).offlineLogs);
    }

    /**
     * The user as user/more/get gives it, with what update/post stored for it.
     */
    public synchronized Map<String, Object> user(int idUser) {
        return userJson(users.get(idUser));
    }

    /**
     * The brushing logs devicelog/post stored for this user, each as the parameters it came with.
     */
    public synchronized List<Map<String, String>> deviceLogs(int idUser) {
        return new ArrayList<Map<String, String>>(users.get(idUser).deviceLogs);
    }

    /**
     * Signs the parent in as the web sign-in pages do and returns the three cookies they set
     * (parent_id, parent_gpToken, parent_userAccessToken, each "name=value") for the base URL;
     * MyWebViewClient copies them to the preferences GumSigninUtils reads. A parent that is
     * signed out gets a new gp_token.
     */
    public synchronized List<String> signInCookies(int parentId) {
        User user = users.get(parentId);
        if (user.gpToken == null) {
            user.gpToken = newToken();
        }
        List<String> cookies = new ArrayList<String>();
        cookies.add("parent_id=" + user.id);
        cookies.add("parent_gpToken=" + user.gpToken);
        cookies.add("parent_userAccessToken=" + user.userAccessToken);
        return cookies;
    }

    //////////////////////////////////////////////////////////////////////////
    ////                               HTTP                                ////
    //////////////////////////////////////////////////////////////////////////

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (BASIC_ID + ":" + BASIC_PASS).getBytes(StandardCharsets.ISO_8859_1));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
            reply(exchange, 401, error(path, ERROR_AUTH, "unauthorized"));
            return;
        }
        if (path.startsWith(FIRMWARE_PATH)) {
            if (firmwareImage == null || !path.equals(FIRMWARE_PATH + firmwareFileName())) {
                reply(exchange, 404, error(path, ERROR_REQUEST, "bad_request"));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, firmwareImage.length);
            OutputStream out = exchange.getResponseBody();
            out.write(firmwareImage);
            out.close();
            return;
        }
        Map<String, String> params = params(exchange);
        Map<String, Object> answer;
        if (!path.startsWith(API)) {
            answer = error(path, ERROR_REQUEST, "bad_request");
        } else {
            answer = answer(path, path.substring(API.length()), params);
        }
        reply(exchange, 200, answer);
    }

    private Map<String, Object> answer(String path, String endpoint, Map<String, String> params) {
        if (endpoint.equals("application/ver/get")) {
            String ver = params.get("ver");
            if (ver == null) return error(path, ERROR_REQUEST, "bad_request");
            Map<String, Object> answer = ok(path);
            answer.put("is_newest", compareVersions(ver, appVersion) >= 0 ? 1 : 0);
            return answer;
        }
        if (endpoint.equals("firmware/get")) {
            String ver = params.get("ver_firm");
            if (ver == null) return error(path, ERROR_REQUEST, "bad_request");
            Map<String, Object> answer = ok(path);
            answer.put("is_newest", compareVersions(ver, firmwareVersion) >= 0 ? 1 : 0);
            answer.put("url", firmwareImage == null ? "" : baseUrl() + FIRMWARE_PATH + firmwareFileName());
            return answer;
        }

        // Every other endpoint needs the parent's session.
        User parent = users.get(parseId(params.get("id__user")));
        if (parent == null || parent.parent != null || parent.gpToken == null
                || !parent.gpToken.equals(params.get("gp_token"))) {
            return error(path, ERROR_TOKEN, "invalid_token");
        }
        // id__userFamily names the user a request is about: the parent itself or one of its family.
        User user = parent;
        if (params.containsKey("id__userFamily")) {
            user = users.get(parseId(params.get("id__userFamily")));
            if (user == null || (user != parent && user.parent != parent)) {
                return error(path, ERROR_REQUEST, "bad_request");
            }
        }
        Map<String, Object> answer = ok(path);

        if (endpoint.equals("signin/token/get")) {
            answer.put("user_access_token", parent.userAccessToken);
        } else if (endpoint.equals("user/more/get")) {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("users", userJson(parent));
            result.put("infoImportant_url", parent.infoImportantUrl);
            parent.infoImportantUrl = "";
            answer.put("result", result);
        } else if (endpoint.equals("info/get")) {
            List<Object> results = new ArrayList<Object>();
            for (String notice : notices) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("message", notice);
                results.add(item);
            }
            answer.put("results", results);
        } else if (endpoint.equals("info/get/unread")) {
            answer.put("cnt", String.valueOf(notices.size()));
        } else if (endpoint.equals("toothbrush/get")) {
            // Brushings recorded since the brush was last exchanged (all of them: the exchange
            // date is set when the account is made and no API call changes it).
            answer.put("exchange_at", user.exchangeAt);
            answer.put("cnt", String.valueOf(user.deviceLogs.size() + user.offlineLogs.size()));
        } else if (endpoint.equals("signout")) {
            parent.gpToken = null;
        } else if (endpoint.equals("update/post")) {
            String key = params.get("key");
            String value = params.get("value");
            if (value == null) return error(path, ERROR_REQUEST, "bad_request");
            try {
                if ("user.toothStatuses".equals(key)) {
                    user.toothStatuses = value;
                } else if ("user.useItems".equals(key)) {
                    user.useItems = value;
                } else if ("user.additionBrushingTime".equals(key)) {
                    user.additionBrushingTime = Integer.parseInt(value);
                } else if ("user.is_addOptionBrushingTime".equals(key)) {
                    user.isAddOptionBrushingTime = Integer.parseInt(value);
                } else {
                    return error(path, ERROR_REQUEST, "bad_request");
                }
            } catch (NumberFormatException e) {
                return error(path, ERROR_REQUEST, "bad_request");
            }
        } else if (endpoint.equals("devicelog/post")) {
            Map<String, String> log = new LinkedHashMap<String, String>(params);
            log.remove("gp_token");
            user.deviceLogs.add(log);
            answer.put("id__deviceLog", String.valueOf(nextDeviceLogId++));
        } else if (endpoint.equals("devicelog/post/offline")) {
            // Sessions come as start_at_0/end_at_0, start_at_1/end_at_1, ...
            for (int i = 0; params.containsKey("start_at_" + i); i++) {
                parent.offlineLogs.add(new String[]{params.get("start_at_" + i), params.get("end_at_" + i)});
            }
        } else if (endpoint.equals("drs/token/post")) {
            if (params.get("access_token") == null || params.get("refresh_token") == null) {
                return error(path, ERROR_REQUEST, "bad_request");
            }
            parent.drsTokens = new LinkedHashMap<String, String>();
            parent.drsTokens.put("access_token", params.get("access_token"));
            parent.drsTokens.put("refresh_token", params.get("refresh_token"));
            parent.drsTokens.put("client_id", params.get("client_id"));
            parent.drsCooperation = true;
        } else if (endpoint.equals("drs/token/get")) {
            if (parent.drsTokens == null) return error(path, ERROR_NO_DRS_TOKEN, "drs_not_linked");
            answer.putAll(parent.drsTokens);
        } else {
            return error(path, ERROR_REQUEST, "bad_request");
        }
        return answer;
    }

    private Map<String, Object> userJson(User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id__user", user.id);
        json.put("name", user.name);
        json.put("icon", user.icon);
        json.put("exchange_at", user.exchangeAt);
        List<Object> devices = new ArrayList<Object>();
        for (String bluetoothId : user.bluetoothIds) {
            Map<String, Object> device = new LinkedHashMap<String, Object>();
            device.put("bluetooth_id", bluetoothId);
            devices.add(device);
        }
        json.put("devices", devices);
        json.put("useItems", user.useItems);
        json.put("toothStatuses", user.toothStatuses);
        json.put("additionBrushingTime", user.additionBrushingTime);
        json.put("is_addOptionBrushingTime", user.isAddOptionBrushingTime);
        Map<String, Object> drs = new LinkedHashMap<String, Object>();
        drs.put("is_drsCooperation", user.drsCooperation ? 1 : 0);
        drs.put("is_drsPopup_toothbrushCnt", user.drsPopupToothbrushCnt ? 1 : 0);
        drs.put("is_drsPopup_toothbrushExchange", user.drsPopupToothbrushExchange ? 1 : 0);
        json.put("drs", drs);
        if (user.parent == null) {
            List<Object> families = new ArrayList<Object>();
            for (User family : user.families) {
                families.add(userJson(family));
            }
            json.put("families", families);
        }
        return json;
    }

    private Map<String, Object> ok(String path) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result_code", 0);
        answer.put("endpoint", path);
        return answer;
    }

    private Map<String, Object> error(String path, int resultCode, String errorId) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result_code", resultCode);
        answer.put("endpoint", path);
        answer.put("error_id", errorId);
        return answer;
    }

    private void reply(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Query parameters, and for POST the form body too. GET queries come with only spaces escaped
     * (as %20), so a lone '+' is kept as it is.
     */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        addParams(params, exchange.getRequestURI().getRawQuery(), false);
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                body.write(buffer, 0, len);
            }
            addParams(params, new String(body.toByteArray(), StandardCharsets.UTF_8), true);
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String encoded, boolean form) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!form) value = value.replace("+", "%2B");
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private User newUser(String name) {
        User user = new User();
        user.id = nextUserId++;
        user.name = name;
        user.exchangeAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        users.put(user.id, user);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The name GPAttachmentFirmware checks: the two characters before ".bin" are the XOR of every
     * byte of the image in upper-case hex.
     */
    private String firmwareFileName() {
        byte checksum = 0;
        for (byte b : firmwareImage) {
            checksum ^= b;
        }
        return "firmware_" + firmwareVersion + "_" + String.format("%02X", checksum) + ".bin";
    }

    /**
     * Compares dotted versions number by number ("1.10.0" is after "1.9"); missing parts count as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\D+");
        String[] bs = b.split("\\D+");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length && !as[i].isEmpty() ? Long.parseLong(as[i]) : 0;
            long y = i < bs.length && !bs[i].isEmpty() ? Long.parseLong(bs[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * JSON as the back end writes it: slashes escaped as "\/" and characters outside ASCII as
     * \\uXXXX.
     */
    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                out.append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) out.append(',');
                first = false;
                out.append(json(item));
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\' || c == '/') {
                    out.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
        return out.toString();
    }
}
