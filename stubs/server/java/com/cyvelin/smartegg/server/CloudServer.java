/*
 * Stand-in for the maker's cloud server, which cannot be reached here: the REST API the app calls
 * under /api/v4/ (form or query parameters in, a flat JSON object with rescode out, 0 = success),
 * the files its replies point to (IR rule script, blacklist, firmware, app package, key icons) and
 * the IFTTT socket (CableServer), all on 127.0.0.1 in the test's JVM. Accounts, sessions, captchas
 * and each user's remotes, copied remotes, custom keys, scenes, timers, automations, revision,
 * feedback and logs are kept in memory; the remote library comes from Catalogue. Request signs are
 * accepted whatever they are.
 *
 * CloudServer.start() starts it on free ports and points the app at it (system properties
 * smartegg.api and smartegg.ws); stop() ends it. The other public methods are for tests.
 */
package com.cyvelin.smartegg.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.utils.AES256;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class CloudServer {

    private static final String API = "/api/v4/";
    /** Timers an egg holds (their slots are the timers' local_id) and automations a user may set on one egg. */
    private static final int TIMER_SLOTS = 20, BEACONS_PER_EGG = 3;
    private static final String[] KINDS = {"remoters", "copy_remoters", "scenes", "timers", "beacons", "custom_keys"};

    private final Catalogue catalogue = new Catalogue();
    private final HttpServer http;
    private final ExecutorService threads;
    private final CableServer cable = new CableServer();
    private final String base, api, cableUrl;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** By login: the last code sent and whether it was verified. */
    private final Map<String, JSONObject> captchas = new HashMap<>();
    /** By egg serial: name and temperature checksum. */
    private final Map<String, JSONObject> products = new HashMap<>();
    private final List<String> blackSn = new ArrayList<>(), blackAcc = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUser = 1001, nextId = 1, lastStamp;
    /** Published firmware; until a test sets one, the version an egg last reported counts as the latest. */
    private String firmware, reportedFirmware = "";
    private String appVersion, appForce, temperature, humidity;

    private CloudServer() throws IOException, InterruptedException {
        notices.addAll(catalogue.list("notifications"));
        JSONObject app = catalogue.data.getJSONObject("app");
        appVersion = app.getString("version");
        appForce = app.getString("force");
        JSONObject weather = catalogue.data.getJSONObject("weather");
        temperature = weather.getString("temperature");
        humidity = weather.getString("humidity");
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        api = base + API;
        cableUrl = "ws://127.0.0.1:" + cable.open() + "/cable";
    }

    /** Starts the server and points the app at it (smartegg.api, smartegg.ws). */
    public static CloudServer start() {
        try {
            CloudServer server = new CloudServer();
            System.setProperty("smartegg.api", server.api);
            System.setProperty("smartegg.ws", server.cableUrl);
            return server;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
        try {
            cable.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (api.equals(System.getProperty("smartegg.api"))) {
            System.clearProperty("smartegg.api");
            System.clearProperty("smartegg.ws");
        }
    }

    // ---- for tests ----

    public String apiUrl() {
        return api;
    }

    public String cableUrl() {
        return cableUrl;
    }

    /** The code users/send_captcha last made for the login (it is not sent anywhere), or null. */
    public synchronized String lastCaptcha(String login) {
        JSONObject c = captchas.get(login);
        return c == null ? null : c.getString("code");
    }

    /** Creates an account as users/register does (password in plain text) and returns its id. */
    public synchronized String createAccount(String login, String nation, String password) {
        return newUser(login, nation, base64(password)).getString("id");
    }

    public synchronized String userId(String login) {
        JSONObject user = byLogin(login);
        return user == null ? null : user.getString("id");
    }

    /** Opens a session as users/login does (password in plain text) and returns its token, or null. */
    public synchronized String login(String login, String password) {
        Map<String, String> p = new HashMap<>();
        p.put("login", login);
        p.put("password", base64(password));
        return login(p, new JSONObject(), false).getString("token");
    }

    /** A copy of everything kept for the user: account, tokens, revision, remoters, copy_remoters, scenes, timers, beacons, custom_keys, feedback, logs. */
    public synchronized JSONObject state(String userId) {
        JSONObject user = users.get(userId);
        return user == null ? null : JSON.parseObject(user.toJSONString());
    }

    /** Ends every session of the user: its next request gets 40002. */
    public synchronized void expireSessions(String userId) {
        users.get(userId).getJSONArray("tokens").clear();
    }

    public synchronized void blacklistSerial(String serial) {
        blackSn.add(serial);
    }

    public synchronized void blacklistUser(String userId) {
        blackAcc.add(userId);
    }

    /** Publishes firmware of this version (the egg's version without dots, e.g. "130"). */
    public synchronized void setFirmwareVersion(String version) {
        firmware = version;
    }

    /** What products/access gives for the egg (as products/update stores it): name and checksum. */
    public synchronized void setProduct(String serial, String name, String checksum) {
        product(serial).fluentPut("name", name).fluentPut("checksum", checksum);
    }

    /** A copy of what is kept for the egg: name, checksum. */
    public synchronized JSONObject productOf(String serial) {
        return products.containsKey(serial) ? JSON.parseObject(products.get(serial).toJSONString()) : null;
    }

    public synchronized void setAppVersion(String versionCode, boolean force) {
        appVersion = versionCode;
        appForce = force ? "1" : "0";
    }

    public synchronized void setWeather(String temperature, String humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
    }

    /** Adds a notice for every user, dated now. */
    public synchronized void addNotification(String title, String body) {
        notices.add(new JSONObject(true).fluentPut("id", "" + (notices.size() + 1)).fluentPut("title", title)
                .fluentPut("body", body).fluentPut("created_at", "" + now()));
    }

    /** Sends an IFTTT command such as {"remoter":"12","key":"24"} or {"scene":"31"} to the user's room; returns how many subscriptions got it. */
    public int sendToRoom(String userId, String json) {
        return cable.sendToRoom(userId, json);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out = null;
            String type = "application/json; charset=utf-8";
            if (path.startsWith(API)) {
                Map<String, String> p = params(ex);
                synchronized (this) {
                    JSONObject reply = api(path.substring(API.length()), p);
                    out = reply == null ? null : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                synchronized (this) {
                    out = file(path);
                }
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and body parameters: form, JSON object (values as text) or multipart (parts as text). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            for (String key : json.keySet()) {
                p.put(key, json.getString(key));
            }
        } else if (type != null && type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head > 0 && name > 0 && name < head) {
                    String value = part.substring(head + 4, part.length() - 2);
                    p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            decode(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException notEncoded) {
                // global_tag_list sends its keyword as typed
            }
            p.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- API ----

    private JSONObject api(String path, Map<String, String> p) {
        JSONObject r = new JSONObject(true).fluentPut("rescode", 0);
        switch (path) {
            case "users/login": return login(p, r, false);
            case "users/switch_verify": return login(p, r, true);
            case "users/oauth_login": return oauthLogin(p, r);
            case "users/available": return byLogin(p.get("login")) == null ? r : r.fluentPut("rescode", 41001);
            case "users/send_captcha": return sendCaptcha(p, r);
            case "users/verify_captcha": return verifyCaptcha(p, r);
            case "users/register": return register(p, r);
            case "users/forget_password": return forgetPassword(p, r);
            case "users/get_login": return getLogin(p, r);
            case "users/file_checklist": return r.fluentPut("snb_file", base + "/files/ak_sn.bse").fluentPut("ir_file", irFile())
                    .fluentPut("icon_url", base + "/icons/");
            case "device_categories": return catalogue.categories(p, r);
            case "brands": return catalogue.brands(p, r, now());
            case "remoters/tag_list": return catalogue.tagList(p, r, now());
            case "remoters/search": return catalogue.search(p, r);
            case "remoters/global_tag_list": return catalogue.globalTagList(p, r);
            case "remoters/download": return catalogue.download(p, r);
            case "remoters/batch_download": return catalogue.batchDownload(p, r);
            case "remoters/pair": return catalogue.pair(p, r, false);
            case "remoters/smart_match": return catalogue.pair(p, r, true);
            case "remoters/download_by_protocol": return catalogue.byProtocol(p, r);
            case "users/get_common_key": return catalogue.commonKeys(p, r);
            case "products/access": return access(p, r);
            case "products/firmware_update":
                String version = firmware != null ? firmware : reportedFirmware;
                return r.fluentPut("latest_ver", version).fluentPut("firmware_url", base + "/files/firmware_" + version + ".bin");
            case "check_version": return r.fluentPut("version", appVersion).fluentPut("address", base + "/files/app_" + appVersion + ".apk")
                    .fluentPut("force", appForce);
            case "get_temperature": return r.fluentPut("temperature", temperature).fluentPut("humidity", humidity);
            case "users/reset_password":
                if (!users.containsKey(p.get("user_id"))) {
                    return r.fluentPut("rescode", 41002);
                }
                break;
            default:
                if (!path.startsWith("users/") && !path.startsWith("custom_remoters/") && !path.equals("notifications")
                        && !path.equals("products/update") && !path.equals("log_upload")) {
                    return null;
                }
        }
        JSONObject user = users.get(p.get("user_id"));
        if (user == null || !user.getJSONArray("tokens").contains(p.get("token"))) {
            return r.fluentPut("rescode", 40002);
        }
        switch (path) {
            case "users/reset_password":
                user.put("password", p.get("password"));
                return r;
            case "users/logout":
                user.getJSONArray("tokens").remove(p.get("token"));
                return r;
            case "users/init":
                copy(user, p, "platform", "sys_info");
                return r.fluentPut("need_sync", !("" + user.getIntValue("revision")).equals(p.get("revision")))
                        .fluentPut("ir_file", irFile());
            case "users/check_revision":
                return r.fluentPut("need_sync", "" + !("" + user.getIntValue("revision")).equals(p.get("revision")));
            case "users/sync_download": return syncDownload(user, p, r);
            case "users/sync_upload": return syncUpload(user, p, r);
            case "users/upload_user_info":
                copy(user, p, "platform", "sys_info");
                return r;
            case "users/feedback":
                user.getJSONArray("feedback").add(new JSONObject(true).fluentPut("remoter_id", p.get("remoter_id"))
                        .fluentPut("body", p.get("body")).fluentPut("created_at", "" + now()));
                return r;
            case "log_upload":
                user.getJSONArray("logs").add(p.get("file"));
                return r;
            case "notifications": return notifications(user, p, r);
            case "products/update":
                copy(product(p.get("sn")), p, "name", "checksum");
                return r;
            case "users/add_remoter":
                if (catalogue.find("remoters", p.get("remoter_id")) == null) {
                    return r.fluentPut("rescode", 43001);
                }
                for (Object o : user.getJSONObject("remoters").values()) {
                    JSONObject rec = (JSONObject) o;
                    if ("1".equals(rec.getString("status")) && rec.getString("remoter_id").equals(p.get("remoter_id"))) {
                        return r.fluentPut("rescode", 43006);
                    }
                }
                JSONObject remoter = create(user, "remoters", p, "remoter_id", "name", "color=icon_color", "used_code_base_ids")
                        .fluentPut("user_keys", new JSONArray());
                return r.fluentPut("user_remoter_id", remoter.getString("id")).fluentPut("updated_at", remoter.getString("updated_at"))
                        .fluentPut("revision", changed(user));
            case "users/update_remoter": return update(user, "remoters", "user_remoter_id", 43001, p, r, "name", "color=icon_color", "used_code_base_ids");
            case "users/delete_remoter": return deleteRemoter(user, "remoters", "user_remoter_id", p, r);
            case "users/add_custom_key": return addCustomKey(user, p, r);
            case "users/add_copy_remoter": return addCopyRemoter(user, p, r);
            case "users/update_copy_remoter": return updateCopyRemoter(user, p, r);
            case "users/delete_copy_remoter": return deleteRemoter(user, "copy_remoters", "user_copy_remoter_id", p, r);
            case "users/add_scene":
                JSONObject scene = create(user, "scenes", p, "name", "icon", "color").fluentPut("scene_items", JSON.parseArray(p.get("scene_items")));
                return r.fluentPut("user_scene_id", scene.getString("id")).fluentPut("updated_at", scene.getString("updated_at"))
                        .fluentPut("revision", changed(user));
            case "users/update_scene":
                JSONObject updated = update(user, "scenes", "user_scene_id", 43002, p, r, "name", "icon", "color");
                if (updated.getIntValue("rescode") == 0 && p.get("scene_items") != null) {
                    record(user, "scenes", p.get("user_scene_id")).put("scene_items", JSON.parseArray(p.get("scene_items")));
                }
                return updated;
            case "users/delete_scene": return delete(user, "scenes", "user_scene_id", 43002, p, r);
            case "users/add_timer": return addTimer(user, p, r);
            case "users/update_timer":
                return update(user, "timers", "user_timer_id", 43001, p, r, "name", "relation_id", "relation_type", "user_remoter_id",
                        "loop_type", "exec_time", "exec_day", "color").fluentPut("user_timer_id", p.get("user_timer_id"));
            case "users/delete_timer": return delete(user, "timers", "user_timer_id", 43001, p, r);
            case "users/add_beacon": return addBeacon(user, p, r);
            case "users/update_beacon":
                return update(user, "beacons", "user_beacon_id", 43001, p, r, "distance", "start_at", "end_at", "gap", "sensitivity")
                        .fluentPut("user_beacon_id", p.get("user_beacon_id"));
            case "users/delete_beacon": return delete(user, "beacons", "user_beacon_id", 43001, p, r);
            case "custom_remoters/update_custom_remoters": return updateCustomKeys(user, p, r);
            default: return null;
        }
    }

    // ---- accounts ----

    private JSONObject byLogin(String login) {
        for (JSONObject user : users.values()) {
            if (login != null && login.equals(user.getString("login"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject newUser(String login, String nation, String password) {
        JSONObject user = new JSONObject(true).fluentPut("id", "" + nextUser++).fluentPut("login", login).fluentPut("nation", nation)
                .fluentPut("password", password).fluentPut("tokens", new JSONArray()).fluentPut("revision", 0)
                .fluentPut("custom_updated_at", "0").fluentPut("feedback", new JSONArray()).fluentPut("logs", new JSONArray());
        for (String kind : KINDS) {
            user.put(kind, new JSONObject(true));
        }
        users.put(user.getString("id"), user);
        return user;
    }

    private static String base64(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject session(JSONObject user, JSONObject r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.getJSONArray("tokens").add(token);
        return r.fluentPut("id", user.getString("id")).fluentPut("token", token);
    }

    /** users/login (a new session) and users/switch_verify (the password check only). */
    private JSONObject login(Map<String, String> p, JSONObject r, boolean checkOnly) {
        JSONObject user = byLogin(p.get("login"));
        if (user == null) {
            return r.fluentPut("rescode", 41002);
        }
        if (!user.getString("password").equals(p.get("password"))) {
            return r.fluentPut("rescode", 41003);
        }
        return checkOnly ? r.fluentPut("id", user.getString("id")) : session(user, r);
    }

    private JSONObject oauthLogin(Map<String, String> p, JSONObject r) {
        JSONObject found = null;
        for (JSONObject user : users.values()) {
            if (p.get("oauth_id") != null && p.get("oauth_id").equals(user.getString("oauth_id"))
                    && p.get("oauth_type").equals(user.getString("oauth_type"))) {
                found = user;
            }
        }
        if (found == null) {
            found = newUser(null, p.get("nation"), null).fluentPut("oauth_id", p.get("oauth_id")).fluentPut("oauth_type", p.get("oauth_type"));
        }
        copy(found, p, "nick");
        return session(found, r);
    }

    /** ui_type 0 (registration) needs a free login, 1 (forgotten password) an existing one. */
    private JSONObject sendCaptcha(Map<String, String> p, JSONObject r) {
        boolean exists = byLogin(p.get("login")) != null;
        if ("0".equals(p.get("ui_type")) && exists) {
            return r.fluentPut("rescode", 41001);
        }
        if ("1".equals(p.get("ui_type")) && !exists) {
            return r.fluentPut("rescode", 41002);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(p.get("login"), new JSONObject().fluentPut("code", code).fluentPut("verified", false));
        return r;
    }

    private JSONObject verifyCaptcha(Map<String, String> p, JSONObject r) {
        JSONObject captcha = captchas.get(p.get("login"));
        if (captcha == null || !captcha.getString("code").equals(p.get("captcha"))) {
            return r.fluentPut("rescode", 41005);
        }
        captcha.put("verified", true);
        return r;
    }

    private boolean verified(String login) {
        JSONObject captcha = captchas.get(login);
        return captcha != null && captcha.getBooleanValue("verified");
    }

    private JSONObject register(Map<String, String> p, JSONObject r) {
        if (byLogin(p.get("login")) != null) {
            return r.fluentPut("rescode", 41001);
        }
        if (!verified(p.get("login"))) {
            return r.fluentPut("rescode", 41005);
        }
        captchas.remove(p.get("login"));
        return session(newUser(p.get("login"), p.get("nation"), p.get("password")), r);
    }

    private JSONObject forgetPassword(Map<String, String> p, JSONObject r) {
        JSONObject user = byLogin(p.get("login"));
        if (user == null) {
            return r.fluentPut("rescode", 41002);
        }
        if (!verified(p.get("login"))) {
            return r.fluentPut("rescode", 41005);
        }
        captchas.remove(p.get("login"));
        user.put("password", p.get("password"));
        return r;
    }

    private JSONObject getLogin(Map<String, String> p, JSONObject r) {
        JSONObject user = users.get(p.get("user_id"));
        if (user == null) {
            return r.fluentPut("rescode", 41002);
        }
        return r.fluentPut("login", user.getString("login") != null ? user.getString("login") : "");
    }

    // ---- user data ----

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** updated_at values: seconds, but never twice the same, so a changed record always shows a new value. */
    private String stamp() {
        lastStamp = Math.max(now(), lastStamp + 1);
        return "" + lastStamp;
    }

    private static String changed(JSONObject user) {
        user.put("revision", user.getIntValue("revision") + 1);
        return "" + user.getIntValue("revision");
    }

    /** Copies the given parameters that were sent; "field=param" stores param under another name. */
    private static void copy(JSONObject rec, Map<String, String> p, String... fields) {
        for (String field : fields) {
            String[] names = field.split("=");
            String value = p.get(names[names.length - 1]);
            if (value != null) {
                rec.put(names[0], value);
            }
        }
    }

    private static JSONObject record(JSONObject user, String kind, String id) {
        JSONObject rec = id == null ? null : user.getJSONObject(kind).getJSONObject(id);
        return rec != null && "1".equals(rec.getString("status")) ? rec : null;
    }

    private JSONObject create(JSONObject user, String kind, Map<String, String> p, String... fields) {
        JSONObject rec = new JSONObject(true).fluentPut("id", "" + nextId++);
        copy(rec, p, fields);
        rec.fluentPut("status", "1").fluentPut("updated_at", stamp());
        user.getJSONObject(kind).put(rec.getString("id"), rec);
        return rec;
    }

    private JSONObject update(JSONObject user, String kind, String idParam, int missing, Map<String, String> p, JSONObject r, String... fields) {
        JSONObject rec = record(user, kind, p.get(idParam));
        if (rec == null) {
            return r.fluentPut("rescode", missing);
        }
        copy(rec, p, fields);
        rec.put("updated_at", stamp());
        return r.fluentPut("updated_at", rec.getString("updated_at")).fluentPut("revision", changed(user));
    }

    /** Deleted records stay, with status 4, so that sync_download can tell other phones. */
    private JSONObject delete(JSONObject user, String kind, String idParam, int missing, Map<String, String> p, JSONObject r) {
        JSONObject rec = record(user, kind, p.get(idParam));
        if (rec == null) {
            return r.fluentPut("rescode", missing);
        }
        rec.fluentPut("status", "4").fluentPut("updated_at", stamp());
        return r.fluentPut("revision", changed(user));
    }

    /**
     * The app sends no deletes for what it drops with a remote, so they go here too, in the same
     * revision: scenes with one of its keys, timers on it or on those scenes, those scenes' automations.
     */
    private JSONObject deleteRemoter(JSONObject user, String kind, String idParam, Map<String, String> p, JSONObject r) {
        String id = p.get(idParam);
        boolean found = record(user, kind, id) != null;
        delete(user, kind, idParam, 43001, p, r);
        if (!found) {
            return r;
        }
        List<String> scenes = new ArrayList<>();
        for (Object o : user.getJSONObject("scenes").values()) {
            JSONObject scene = (JSONObject) o;
            if ("1".equals(scene.getString("status")) && scene.getJSONArray("scene_items").stream()
                    .anyMatch(item -> id.equals(((JSONObject) item).getString("relation_remoter_id")))) {
                scenes.add(scene.getString("id"));
                scene.fluentPut("status", "4").fluentPut("updated_at", stamp());
            }
        }
        for (Object o : user.getJSONObject("timers").values()) {
            JSONObject timer = (JSONObject) o;
            if ("1".equals(timer.getString("status")) && (id.equals(timer.getString("user_remoter_id"))
                    || "2".equals(timer.getString("relation_type")) && scenes.contains(timer.getString("relation_id")))) {
                timer.fluentPut("status", "4").fluentPut("updated_at", stamp());
            }
        }
        for (Object o : user.getJSONObject("beacons").values()) {
            JSONObject beacon = (JSONObject) o;
            if ("1".equals(beacon.getString("status")) && scenes.contains(beacon.getString("user_scene_id"))) {
                beacon.fluentPut("status", "4").fluentPut("updated_at", stamp());
            }
        }
        return r;
    }

    /** users/add_custom_key: learned codes that replace keys of a library remote (key_data [{key_id, code}]). */
    private JSONObject addCustomKey(JSONObject user, Map<String, String> p, JSONObject r) {
        JSONObject remoter = record(user, "remoters", p.get("user_remoter_id"));
        if (remoter == null) {
            return r.fluentPut("rescode", 43001);
        }
        JSONArray keys = remoter.getJSONArray("user_keys");
        for (JSONObject key : JSON.parseArray(p.get("key_data"), JSONObject.class)) {
            keys.removeIf(k -> ((JSONObject) k).getString("key_id").equals(key.getString("key_id")));
            keys.add(new JSONObject(true).fluentPut("key_id", key.getString("key_id")).fluentPut("code", key.getString("code")));
        }
        remoter.put("updated_at", stamp());
        return r.fluentPut("revision", changed(user));
    }

    private static final String[] COPY_KEY = {"name", "code", "index", "code_default_icon", "code_order", "code_group"};

    /** Stores a copied remote's key under a new id; returns {local_id, id}. */
    private JSONObject copyKey(JSONArray keys, JSONObject sent) {
        JSONObject key = new JSONObject(true).fluentPut("id", "" + nextId++);
        for (String field : COPY_KEY) {
            key.put(field, sent.getString(field));
        }
        keys.add(key);
        return new JSONObject(true).fluentPut("local_id", sent.getString("id")).fluentPut("id", key.getString("id"));
    }

    private JSONObject addCopyRemoter(JSONObject user, Map<String, String> p, JSONObject r) {
        JSONObject remoter = create(user, "copy_remoters", p, "name", "color", "device_category_id", "brand_id", "model");
        JSONArray keys = new JSONArray(), ids = new JSONArray();
        remoter.put("keys", keys);
        for (JSONObject sent : JSON.parseArray(p.get("key_data"), JSONObject.class)) {
            ids.add(copyKey(keys, sent));
        }
        return r.fluentPut("keys", ids).fluentPut("user_copy_remoter", new JSONObject(true).fluentPut("id", remoter.getString("id"))
                .fluentPut("updated_at", remoter.getString("updated_at"))).fluentPut("revision", changed(user));
    }

    /** key_data {"create":[key], "update":[key with its id], "delete":"id,id"}. */
    private JSONObject updateCopyRemoter(JSONObject user, Map<String, String> p, JSONObject r) {
        JSONObject remoter = record(user, "copy_remoters", p.get("user_copy_remoter_id"));
        if (remoter == null) {
            return r.fluentPut("rescode", 43001);
        }
        copy(remoter, p, "name", "color");
        JSONArray keys = remoter.getJSONArray("keys"), created = new JSONArray();
        if (p.get("key_data") != null) {
            JSONObject data = JSON.parseObject(p.get("key_data"));
            for (JSONObject sent : data.getJSONArray("create").toJavaList(JSONObject.class)) {
                created.add(copyKey(keys, sent));
            }
            for (JSONObject sent : data.getJSONArray("update").toJavaList(JSONObject.class)) {
                for (Object o : keys) {
                    if (((JSONObject) o).getString("id").equals(sent.getString("id"))) {
                        for (String field : COPY_KEY) {
                            ((JSONObject) o).put(field, sent.getString(field));
                        }
                    }
                }
            }
            List<String> deleted = Catalogue.split(data.getString("delete"));
            keys.removeIf(k -> deleted.contains(((JSONObject) k).getString("id")));
        }
        remoter.put("updated_at", stamp());
        return r.fluentPut("revision", changed(user)).fluentPut("id", remoter.getString("id"))
                .fluentPut("updated_at", remoter.getString("updated_at")).fluentPut("create_keys", created);
    }

    /** The egg's timer slots are shared by everyone using it: local_id is the lowest free one. */
    private JSONObject addTimer(JSONObject user, Map<String, String> p, JSONObject r) {
        List<String> taken = new ArrayList<>();
        for (JSONObject u : users.values()) {
            for (Object o : u.getJSONObject("timers").values()) {
                JSONObject timer = (JSONObject) o;
                if ("1".equals(timer.getString("status")) && timer.getString("product_sn").equals(p.get("sn"))) {
                    taken.add(timer.getString("local_id"));
                }
            }
        }
        int slot = 1;
        while (taken.contains("" + slot)) {
            slot++;
        }
        if (slot > TIMER_SLOTS) {
            return r.fluentPut("rescode", 43005);
        }
        JSONObject timer = create(user, "timers", p, "name", "product_sn=sn", "loop_type", "relation_type", "relation_id",
                "user_remoter_id", "color", "exec_time", "exec_day").fluentPut("local_id", "" + slot);
        return r.fluentPut("local_id", "" + slot).fluentPut("user_timer_id", timer.getString("id")).fluentPut("revision", changed(user))
                .fluentPut("updated_at", timer.getString("updated_at"));
    }

    private JSONObject addBeacon(JSONObject user, Map<String, String> p, JSONObject r) {
        if (record(user, "scenes", p.get("user_scene_id")) == null) {
            return r.fluentPut("rescode", 43002);
        }
        int count = 0;
        for (Object o : user.getJSONObject("beacons").values()) {
            JSONObject beacon = (JSONObject) o;
            if ("1".equals(beacon.getString("status")) && beacon.getString("product_sn").equals(p.get("sn"))) {
                count++;
            }
        }
        if (count >= BEACONS_PER_EGG) {
            return r.fluentPut("rescode", 43008);
        }
        JSONObject beacon = create(user, "beacons", p, "product_sn=sn", "user_scene_id", "distance", "start_at", "end_at", "gap", "sensitivity");
        return r.fluentPut("user_beacon_id", beacon.getString("id")).fluentPut("revision", changed(user))
                .fluentPut("updated_at", beacon.getString("updated_at"));
    }

    /**
     * The combination remote: a negative id is a new key (create_keys maps it to its new id),
     * another id updates its group and order; group 99 marks a removed key, which is kept so that
     * sync_download removes it on other phones. Ids the user does not have go to failed_keys.
     */
    private JSONObject updateCustomKeys(JSONObject user, Map<String, String> p, JSONObject r) {
        JSONObject custom = user.getJSONObject("custom_keys");
        JSONArray created = new JSONArray();
        List<String> failed = new ArrayList<>();
        String at = stamp();
        for (JSONObject sent : JSON.parseArray(p.get("key_data"), JSONObject.class)) {
            String id = sent.getString("id");
            try {
                JSONObject key = custom.getJSONObject(id);
                if (Long.parseLong(id) < 0) {
                    key = new JSONObject(true).fluentPut("id", nextId++).fluentPut("user_id", Long.parseLong(user.getString("id")))
                            .fluentPut("key_id", Long.parseLong(sent.getString("key_id"))).fluentPut("key_type", sent.getString("key_type"))
                            .fluentPut("remoter_id", Long.parseLong(sent.getString("remoter_id"))).fluentPut("created_at", at);
                    custom.put(key.getString("id"), key);
                    created.add(new JSONObject(true).fluentPut("id", key.getString("id")).fluentPut("local_id", id));
                } else if (key == null) {
                    failed.add(id);
                    continue;
                }
                key.fluentPut("group", Integer.parseInt(sent.getString("group"))).fluentPut("order", Integer.parseInt(sent.getString("order")))
                        .fluentPut("updated_at", at);
            } catch (NumberFormatException e) {
                failed.add(id);
            }
        }
        user.put("custom_updated_at", at);
        return r.fluentPut("revision", changed(user)).fluentPut("updated_at", at).fluentPut("failed_keys", String.join(",", failed))
                .fluentPut("create_keys", created);
    }

    /**
     * users/sync_download: data lists what the phone holds ("id:updated_at,…" per kind). The reply
     * carries the records it lacks or holds in an older state, deleted ones (status 4) only when
     * the phone still holds them, and all combination-remote keys.
     */
    private JSONObject syncDownload(JSONObject user, Map<String, String> p, JSONObject r) {
        JSONObject held = p.get("data") == null ? new JSONObject() : JSON.parseObject(p.get("data"));
        r.fluentPut("revision", "" + user.getIntValue("revision"))
                .fluentPut("user_remoters", changes(user, "remoters", held.getString("user_remoter")))
                .fluentPut("user_copy_remoters", changes(user, "copy_remoters", held.getString("user_copy_remoter")))
                .fluentPut("user_scenes", changes(user, "scenes", held.getString("user_scene")))
                .fluentPut("user_timers", changes(user, "timers", held.getString("user_timer")))
                .fluentPut("user_beacons", changes(user, "beacons", held.getString("user_beacon")));
        return r.fluentPut("custom_remoters", new JSONObject(true).fluentPut("updated_at", user.getString("custom_updated_at"))
                .fluentPut("data", new JSONArray(new ArrayList<Object>(user.getJSONObject("custom_keys").values()))));
    }

    private static JSONArray changes(JSONObject user, String kind, String held) {
        Map<String, String> phone = new HashMap<>();
        for (String item : Catalogue.split(held)) {
            int colon = item.lastIndexOf(':');
            if (colon > 0) {
                phone.put(item.substring(0, colon), item.substring(colon + 1));
            }
        }
        JSONArray out = new JSONArray();
        for (Object o : user.getJSONObject(kind).values()) {
            JSONObject rec = (JSONObject) o;
            String at = phone.get(rec.getString("id"));
            if ("4".equals(rec.getString("status")) ? at != null : !rec.getString("updated_at").equals(at)) {
                out.add(rec);
            }
        }
        return out;
    }

    /** users/sync_upload: a visitor's remotes and copied remotes, sent once an account exists. */
    private JSONObject syncUpload(JSONObject user, Map<String, String> p, JSONObject r) {
        JSONObject data = p.get("data") == null ? new JSONObject() : JSON.parseObject(p.get("data"));
        JSONArray remoters = new JSONArray(), copies = new JSONArray();
        for (JSONObject sent : listOf(data, "user_remoters")) {
            JSONObject rec = create(user, "remoters", strings(sent), "remoter_id", "name", "color=icon_color", "used_code_base_ids")
                    .fluentPut("user_keys", new JSONArray());
            remoters.add(new JSONObject(true).fluentPut("id", rec.getString("id")).fluentPut("local_id", sent.getString("id"))
                    .fluentPut("updated_at", rec.getString("updated_at")));
        }
        for (JSONObject sent : listOf(data, "user_copy_remoters")) {
            JSONObject rec = create(user, "copy_remoters", strings(sent), "name", "color", "device_category_id", "brand_id", "model");
            JSONArray keys = new JSONArray(), ids = new JSONArray();
            rec.put("keys", keys);
            for (JSONObject key : listOf(sent, "keys")) {
                ids.add(copyKey(keys, key));
            }
            copies.add(new JSONObject(true).fluentPut("id", rec.getString("id")).fluentPut("local_id", sent.getString("id"))
                    .fluentPut("updated_at", rec.getString("updated_at")).fluentPut("keys", ids));
        }
        return r.fluentPut("revision", changed(user)).fluentPut("user_remoters", remoters).fluentPut("user_copy_remoter", copies);
    }

    private static Map<String, String> strings(JSONObject o) {
        Map<String, String> p = new HashMap<>();
        for (String key : o.keySet()) {
            p.put(key, o.getString(key));
        }
        return p;
    }

    private static List<JSONObject> listOf(JSONObject o, String key) {
        JSONArray list = o.getJSONArray(key);
        return list == null ? new ArrayList<JSONObject>() : list.toJavaList(JSONObject.class);
    }

    private JSONObject notifications(JSONObject user, Map<String, String> p, JSONObject r) {
        long since = p.get("last_timestamp") == null ? 0 : (long) Double.parseDouble(p.get("last_timestamp"));
        JSONArray notis = new JSONArray();
        for (JSONObject n : notices) {
            if (n.getLongValue("created_at") >= since) {
                notis.add(new JSONObject(true).fluentPut("id", n.getString("id")).fluentPut("title", n.getString("title"))
                        .fluentPut("body", n.getString("body")).fluentPut("user_id", user.getString("id"))
                        .fluentPut("created_at", n.getString("created_at")));
            }
        }
        // The phone asks next time from time_stamp + 1: a second early, so a notice added later in
        // this same second still reaches it (one it has already is stored again under its id).
        return r.fluentPut("time_stamp", "" + (now() - 1)).fluentPut("notis", notis);
    }

    // ---- eggs and files ----

    private JSONObject product(String serial) {
        if (!products.containsKey(serial)) {
            products.put(serial, new JSONObject(true).fluentPut("name", "").fluentPut("checksum", "0"));
        }
        return products.get(serial);
    }

    /** products/access: the egg's name and temperature offset; the egg's firmware version is noted. */
    private JSONObject access(Map<String, String> p, JSONObject r) {
        if (p.get("version") != null && !p.get("version").isEmpty()) {
            reportedFirmware = p.get("version");
        }
        return r.fluentPut("product", product(p.get("sn")));
    }

    private JSONObject irFile() {
        return new JSONObject(true).fluentPut("url", base + "/files/ir.js")
                .fluentPut("latest_ver", catalogue.data.getJSONObject("ir_script").getString("version"));
    }

    private byte[] file(String path) throws IOException {
        if (path.equals("/files/ir.js")) {
            return AES256.aes_encrypt_256(catalogue.script).getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/files/ak_sn.bse")) {
            String list = new JSONObject(true).fluentPut("sn", blackSn).fluentPut("acc", blackAcc).toJSONString();
            return Base64.getEncoder().encode(list.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/files/firmware_") && path.endsWith(".bin")) {
            byte[] image = new byte[4096];
            new Random(path.hashCode()).nextBytes(image);
            return image;
        }
        if (path.startsWith("/files/app_") && path.endsWith(".apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(path.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        }
        String icon = path.startsWith("/icons/") && path.endsWith(".png") ? path.substring(7, path.length() - 4) : null;
        if (icon != null && catalogue.icons().contains(icon)) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            int color = 0xFF000000 | (icon.hashCode() & 0x7F7F7F);
            for (int y = 8; y < 88; y++) {
                for (int x = 8; x < 88; x++) {
                    image.setRGB(x, y, color);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        return null;
    }
}
