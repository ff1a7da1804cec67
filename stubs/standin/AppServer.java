// Stand-in for the app's HTTP server (every http(s)://...example/... host): JDK HttpServer on loopback, data from server-data.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class AppServer {
    private final JsonObject data;
    private final File filesDir;
    private final String base;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Set<String>>> levels = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    private final AtomicInteger nextAvatar = new AtomicInteger(1);

    private AppServer(JsonObject data, File filesDir, String base) {
        this.data = data;
        this.filesDir = filesDir;
        this.base = base;
    }

    public static HttpServer start(int port, File dataFile) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
            final AppServer app = new AppServer(JsonParser.parseString(text).getAsJsonObject(),
                    new File(dataFile.getAbsoluteFile().getParentFile(), "files"), base);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        app.handle(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    } finally {
                        ex.close();
                    }
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/standin/server-data.json");
        HttpServer server = start(port, file);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String yid = cookie(ex, "yid");
        System.out.println("[standin] " + method + " " + path + " " + query + " yid=" + yid);
        JsonObject user = yid == null ? null : users.get(yid);
        if (path.startsWith("/files/") || path.startsWith("/avatar/")) {
            if (!"GET".equals(method)) { send(ex, 405, "text/plain", new byte[0]); return; }
            serveFile(ex, path);
            return;
        }
        boolean get;
        switch (path) {
            case "/game/index": case "/game/detail": case "/game/rank": case "/user/info": case "/wx/home/index":
                get = true; break;
            case "/user/login": case "/user/logout": case "/user/modify": case "/game/level_award_list": case "/user/black_box": case "/game/log":
                get = false; break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        if (!method.equals(get ? "GET" : "POST")) { send(ex, 405, "text/plain", new byte[0]); return; }
        byte[] body = readAll(ex.getRequestBody());
        JsonObject reply;
        switch (path) {
            case "/game/index": reply = gameIndex(query); break;
            case "/game/detail": reply = gameDetail(query.get("game_id")); break;
            case "/game/rank": reply = gameRank(query.get("game_id")); break;
            case "/user/info": reply = user == null ? fail("unknown yid") : ok(userData(user)); break;
            case "/wx/home/index": reply = ok(new JsonObject()); break;
            case "/user/login": reply = login(jsonBody(body)); break;
            case "/user/logout": reply = user == null ? fail("unknown yid") : ok(null); break;
            case "/user/modify":
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (user == null) reply = fail("unknown yid");
                else if (type != null && type.startsWith("multipart/form-data")) reply = modifyAvatar(user, type, body);
                else reply = modifyNickname(user, jsonBody(body));
                break;
            case "/game/level_award_list": reply = user == null ? fail("unknown yid") : uploadLevels(yid, jsonBody(body)); break;
            default: reply = ok(null); break; // /user/black_box, /game/log: only logged
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject gameIndex(Map<String, String> query) {
        int page = positive(query.get("page"));
        int size = positive(query.get("page_size"));
        if (page <= 0 || size <= 0) return fail("bad page");
        JsonArray games = data.getAsJsonArray("games");
        JsonArray all = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(games.size(), page * size); i++) all.add(games.get(i));
        JsonArray mine = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("mine")) {
            JsonObject g = game(id.getAsString());
            if (g != null) mine.add(g);
        }
        JsonObject d = new JsonObject();
        d.addProperty("has_next", (long) page * size < games.size());
        d.add("mine", mine);
        d.add("all", all);
        return ok(d);
    }

    private JsonObject gameDetail(String id) {
        if (id == null || id.isEmpty()) return fail("missing game_id");
        JsonObject g = game(id);
        if (g == null) return fail("unknown game_id");
        JsonObject d = new JsonObject();
        d.add("game", g);
        d.add("promoter", member("promoters", id));
        JsonElement videos = member("videos", id);
        d.add("videos", videos == null ? new JsonArray() : videos);
        return ok(d);
    }

    private JsonObject gameRank(String id) {
        JsonObject r;
        if (id == null || id.isEmpty()) r = fail("missing game_id");
        else if (game(id) == null) r = fail("unknown game_id");
        else {
            JsonElement rank = member("ranks", id);
            r = ok(rank == null ? new JsonArray() : rank.getAsJsonObject().get("players"));
            r.addProperty("unit", rank == null ? "" : rank.getAsJsonObject().get("unit").getAsString());
            return r;
        }
        r.addProperty("unit", "");
        return r;
    }

    private synchronized JsonObject login(JsonObject req) {
        String code = str(req, "code");
        if (code == null || code.isEmpty()) return fail("missing code");
        String device = str(req, "device_id");
        JsonObject user = null;
        if (device != null && !device.isEmpty()) {
            for (JsonObject u : users.values()) if (device.equals(u.get("device_id").getAsString())) user = u;
        }
        if (user == null) {
            JsonObject def = data.getAsJsonObject("defaultUser");
            user = new JsonObject();
            user.addProperty("yid", "y" + UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("user_id", String.valueOf(nextUserId.getAndIncrement()));
            user.add("nick_name", def.get("nick_name"));
            user.add("avatar_image", def.get("avatar_image"));
            user.addProperty("device_id", device == null ? "" : device);
            users.put(user.get("yid").getAsString(), user);
        }
        JsonObject d = userData(user);
        d.addProperty("has_invite_code", false);
        return ok(d);
    }

    private JsonObject modifyAvatar(JsonObject user, String type, byte[] body) {
        byte[] image = imagePart(type, body);
        if (image == null) return fail("missing image_file");
        String name = user.get("user_id").getAsString() + "-" + nextAvatar.getAndIncrement() + ".jpg";
        avatars.put(name, image);
        user.addProperty("avatar_image", base + "/avatar/" + name);
        JsonObject d = new JsonObject();
        d.add("yid", user.get("yid"));
        d.add("avatar_image", user.get("avatar_image"));
        return ok(d);
    }

    private JsonObject modifyNickname(JsonObject user, JsonObject req) {
        String nick = str(req, "nick_name");
        nick = nick == null ? "" : nick.trim();
        if (nick.isEmpty()) return fail("missing nick_name");
        if (nick.length() > 15) return fail("nick_name longer than 15 chars");
        user.addProperty("nick_name", nick);
        JsonObject d = new JsonObject();
        d.add("yid", user.get("yid"));
        d.add("nick_name", user.get("nick_name"));
        return ok(d);
    }

    private JsonObject uploadLevels(String yid, JsonObject req) {
        JsonElement d = req.get("data");
        if (d == null || !d.isJsonObject()) return fail("missing data");
        Gson gson = new Gson();
        Map<String, List<String>> sent = gson.fromJson(d, new TypeToken<TreeMap<String, List<String>>>() {}.getType());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : sent.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(e.getKey()).append("=").append(gson.toJson(e.getValue()));
        }
        if (!md5(sb + "SIGN_SALT_PLACEHOLDER").equals(str(req, "sign"))) return fail("wrong sign");
        Map<String, Set<String>> mine = levels.computeIfAbsent(yid, new Function<String, Map<String, Set<String>>>() {
            @Override
            public Map<String, Set<String>> apply(String k) {
                return new ConcurrentHashMap<>();
            }
        });
        for (Map.Entry<String, List<String>> e : sent.entrySet()) {
            mine.computeIfAbsent(e.getKey(), new Function<String, Set<String>>() {
                @Override
                public Set<String> apply(String k) {
                    return ConcurrentHashMap.newKeySet();
                }
            }).addAll(e.getValue());
        }
        return ok(null);
    }

    private byte[] imagePart(String type, byte[] body) {
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"image_file\"")) continue;
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = null;
        String type = "image/jpeg";
        if (path.startsWith("/avatar/")) {
            if (path.equals("/avatar/" + name)) bytes = avatars.get(name);
        } else if (path.equals("/files/" + name) && name.matches("[A-Za-z0-9._-]+")) {
            File f = new File(filesDir, name);
            if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
        }
        if (bytes == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, type, bytes);
    }

    private JsonObject game(String id) {
        for (JsonElement g : data.getAsJsonArray("games")) {
            if (id.equals(g.getAsJsonObject().get("_id").getAsString())) return g.getAsJsonObject();
        }
        return null;
    }

    private JsonElement member(String table, String id) {
        JsonObject t = data.getAsJsonObject(table);
        return t == null ? null : t.get(id);
    }

    private static JsonObject userData(JsonObject user) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"yid", "nick_name", "user_id", "avatar_image"}) d.add(k, user.get(k));
        return d;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("msg", "ok");
        if (d != null) r.add("data", d);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", msg);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject jsonBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static int positive(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String pair : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) return pair.substring(eq + 1).trim();
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
