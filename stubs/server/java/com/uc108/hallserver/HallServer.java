/*
 * Stands in for the game hall's web server, which cannot be reached here: the home card, game
 * catalogue, menus, news, cities (location, local games, area intervention), splash image, sign-in,
 * play-together rooms, icon images, H5 pages and game package downloads. It listens on 127.0.0.1
 * only. Every answer is computed from the request and the data file (stubs/server/hall-data.json),
 * held as a live JsonObject that tests may change. Relative URLs in the data ("icons/ddz.png") are
 * answered as absolute URLs on the base the request came in on (its Host header).
 */
package com.uc108.hallserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public class HallServer implements HttpHandler {
    public static final int DEFAULT_PORT = 18765;
    public static final String DEFAULT_DATA = "stubs/server/hall-data.json";
    // keys whose values are URLs (comma separated in imgList); relative ones are put on the request's base
    private static final List<String> URL_KEYS = Arrays.asList("iconUrl", "downloadUrl", "appIcon", "imgList", "ImageUrl", "h5Url");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Set<String> installed = new HashSet<>(); // packages the app last reported installed
    private final Map<String, JsonObject> rooms = new HashMap<>(); // userId -> room created or entered
    private int nextRoomNo;

    private HallServer(int port, JsonObject data) throws IOException {
        this.data = data;
        nextRoomNo = data.get("firstRoomNo").getAsInt();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on 127.0.0.1:port with stubs/server/hall-data.json of the working directory. */
    public static HallServer start(int port) {
        return start(port, new File(DEFAULT_DATA));
    }

    public static HallServer start(int port, File dataFile) {
        try (InputStream in = new FileInputStream(dataFile)) {
            return new HallServer(port, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Arguments: [port] [data file]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        start(port, file);
        System.out.println("hall server on http://127.0.0.1:" + port + "/ with " + file);
    }

    /** The live data; changes show in the next answers. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Faults of the request (bad JSON, header, query, missing field) answer HTTP 400. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = ex.getRequestMethod() + " " + path;
            JsonObject answer = route.startsWith("GET /api/") || route.startsWith("POST /api/") ? api(ex, route) : null;
            if (answer != null) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : server.getAddress().getHostString() + ":" + server.getAddress().getPort()) + "/";
                send(ex, 200, "application/json; charset=utf-8", absolute(answer, base, null).toString());
            } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(7)));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                download(ex, path.substring(10, path.length() - 4));
            } else if (path.startsWith("/h5/")) {
                h5(ex, path.substring(1));
            } else {
                send(ex, 404, "text/plain", "not found: " + route);
            }
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** The JSON answer of an /api/ route, or null for an unknown one. */
    private JsonObject api(HttpExchange ex, String route) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (route) {
            case "POST /api/card/loadforcollect": // only the card's own app code has a card
                return required(body(ex), "AppCode").equals(data.getAsJsonObject("card").get("appCode").getAsString())
                        ? ok(card(header(ex, "City"))) : fail(1, "未知应用");
            case "GET /api/NewsLetter/GetNews":
                return ok(json("newsList", data.get("news")));
            case "GET /api/game/list":
                return ok(data.get("games"));
            case "GET /api/menu/list":
                return ok(json("Menus", data.get("menus"), "Version", data.get("menuVersion")));
            case "GET /api/area/intervention": {
                String name = query.containsKey("city") ? query.get("city") : header(ex, "City");
                if (name == null) {
                    throw new IllegalArgumentException("no city");
                }
                JsonObject city = city(name);
                return json("Status", true, "Data", city != null && city.get("intervention").getAsBoolean());
            }
            case "GET /api/location":
                return location(Double.parseDouble(required(query, "lat")), Double.parseDouble(required(query, "lng")));
            case "GET /api/city/list": {
                JsonArray names = new JsonArray();
                for (String name : data.getAsJsonObject("cities").keySet()) {
                    names.add(name);
                }
                return ok(names);
            }
            case "GET /api/splash":
                return ok(json("ImageUrl", data.get("splash")));
            case "POST /api/game/uploadinstalled": {
                JsonElement packages = body(ex).get("packages");
                if (packages == null || !packages.isJsonArray()) {
                    throw new IllegalArgumentException("no packages");
                }
                synchronized (this) {
                    installed.clear();
                    for (JsonElement p : packages.getAsJsonArray()) {
                        installed.add(p.getAsString());
                    }
                }
                return json("Code", 0);
            }
            case "POST /api/login":
                return login(body(ex));
            case "POST /api/room/create":
            case "POST /api/room/enter":
                return room(route.endsWith("create"), body(ex));
            case "GET /api/room/info": {
                String userId = required(query, "userId");
                synchronized (this) {
                    return rooms.containsKey(userId) ? ok(rooms.get(userId)) : fail(1, "没有房间");
                }
            }
            default:
                return null;
        }
    }

    /** The home card: the configured games and folders, and the local folder of the city. */
    private JsonObject card(String cityName) {
        JsonObject card = data.getAsJsonObject("card");
        JsonArray folders = new JsonArray();
        for (JsonElement f : card.getAsJsonArray("folders")) {
            folders.add(folder(f.getAsJsonObject().get("folderName").getAsString(), f.getAsJsonObject().getAsJsonArray("apps")));
        }
        // the card shows the first recommended folder as the local-games folder
        JsonArray local = new JsonArray();
        JsonObject city = cityName == null ? null : city(cityName);
        if (city != null) {
            local.add(folder(card.get("localFolderName").getAsString(), city.getAsJsonArray("games")));
        }
        JsonObject extra = json("collectApps", apps(card.getAsJsonArray("apps")), "collectionFolderList", folders,
                "showMoreGames", card.get("showMoreGames"), "collectionRecommend", local);
        JsonArray rows = new JsonArray();
        JsonArray items = new JsonArray();
        items.add(json("extraContent", extra));
        rows.add(json("showType", 601, "cardContentList", items));
        JsonArray bgs = new JsonArray();
        for (JsonElement url : card.getAsJsonArray("backgrounds")) {
            bgs.add(json("ImageUrl", url));
        }
        return json("CardData", rows, "AdvData", card.get("adverts"), "BgData", bgs);
    }

    private JsonObject folder(String name, JsonArray abbreviations) {
        return json("folderName", name, "folderApps", apps(abbreviations));
    }

    /** Card apps for the given abbreviations; ones missing from the catalogue are left out. */
    private synchronized JsonArray apps(JsonArray abbreviations) {
        JsonArray apps = new JsonArray();
        for (JsonElement abbr : abbreviations) {
            JsonObject game = game("gameAbbreviation", abbr.getAsString());
            if (game != null) {
                apps.add(json("appCode", game.get("gameAbbreviation"), "id", game.get("appId"), "packageName", game.get("gamePackageName"),
                        "iconUrl", game.get("iconUrl"), "isInstalled", installed.contains(game.get("gamePackageName").getAsString())));
            }
        }
        return apps;
    }

    private JsonObject game(String key, String value) {
        for (JsonElement g : data.getAsJsonArray("games")) {
            JsonElement v = g.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject city(String name) {
        JsonElement city = data.getAsJsonObject("cities").get(name);
        return city == null ? null : city.getAsJsonObject();
    }

    /** The data's city nearest to the point, with its first district. */
    private JsonObject location(double lat, double lng) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("cities").entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            double d = Math.pow(c.get("lat").getAsDouble() - lat, 2) + Math.pow(c.get("lng").getAsDouble() - lng, 2);
            if (d < best) {
                best = d;
                nearest = e.getKey();
            }
        }
        if (nearest == null) {
            return fail(1, "无法定位");
        }
        JsonArray districts = city(nearest).getAsJsonArray("districts");
        return ok(json("City", nearest, "District", districts.size() > 0 ? districts.get(0).getAsString() : ""));
    }

    /** Checks name and password against the account table; a locked account answers Code 2. */
    private JsonObject login(JsonObject body) {
        String name = required(body, "name");
        String password = required(body, "password");
        JsonObject messages = data.getAsJsonObject("loginMessages");
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("name").getAsString().equals(name)) {
                if (!account.get("password").getAsString().equals(password)) {
                    return fail(1, messages.get("1").getAsString());
                }
                if (account.has("locked") && account.get("locked").getAsBoolean()) {
                    return fail(2, messages.get("2").getAsString());
                }
                return ok(json("UserId", account.get("UserId"), "Name", name));
            }
        }
        return fail(3, messages.get("3").getAsString());
    }

    /** Creates a room for a catalogue game, or enters an existing room of that game. */
    private synchronized JsonObject room(boolean create, JsonObject body) {
        String userId = required(body, "userId");
        String appId = required(body, "appId");
        JsonObject room = null;
        if (create) {
            required(body, "abbreviation");
            if (game("appId", appId) == null) {
                return fail(1, "游戏不存在");
            }
            room = json("RoomNo", nextRoomNo++, "appId", appId);
        } else {
            String roomNo = required(body, "roomNo");
            for (JsonObject r : rooms.values()) {
                if (r.get("RoomNo").getAsString().equals(roomNo) && r.get("appId").getAsString().equals(appId)) {
                    room = r;
                }
            }
            if (room == null) {
                return fail(1, "房间不存在");
            }
        }
        rooms.put(userId, room);
        return ok(room);
    }

    /**
     * Placeholder package bytes, gameSize long; a package listed in "broken" stops half way, one in
     * "slow" comes 8 KB per 20 ms (so a test can tap while it loads).
     */
    private void download(HttpExchange ex, String packageName) throws IOException {
        JsonObject game = game("gamePackageName", packageName);
        long size = game == null || !game.has("gameSize") ? 0 : game.get("gameSize").getAsLong();
        if (size <= 0) {
            send(ex, 404, "text/plain", "no package " + packageName);
            return;
        }
        // "Range: bytes=N-" answers the rest with 206; other forms are ignored (whole body)
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
        boolean partial = range.matches();
        long start = partial ? Long.parseLong(range.group(1)) : 0;
        if (start >= size) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
            send(ex, 416, "text/plain", "");
            return;
        }
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
        }
        boolean broken = data.getAsJsonArray("broken").contains(new JsonPrimitive(packageName));
        long end = broken ? start + (size - start) / 2 : size;
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, size - start);
        OutputStream out = ex.getResponseBody();
        byte[] buffer = new byte[8192];
        int seed = packageName.hashCode();
        for (long pos = start; pos < end; ) {
            int n = (int) Math.min(buffer.length, end - pos);
            for (int i = 0; i < n; i++) {
                buffer[i] = (byte) ((pos + i) * 31 + seed);
            }
            out.write(buffer, 0, n);
            pos += n;
            if (data.getAsJsonArray("slow").contains(new JsonPrimitive(packageName))) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
        out.flush();
        if (broken) {
            throw new IOException("broken package " + packageName); // the server then drops the connection
        }
    }

    /** A plain page for an H5 game (its downloadUrl) or a web menu (its h5Url), titled with its name. */
    private void h5(HttpExchange ex, String url) throws IOException {
        JsonObject game = game("downloadUrl", url);
        String title = game != null ? game.get("gameName").getAsString() : null;
        for (JsonElement m : data.getAsJsonArray("menus")) {
            if (title == null && url.equals(m.getAsJsonObject().get("h5Url").getAsString())) {
                title = m.getAsJsonObject().get("menuName").getAsString();
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain", "no page " + url);
        } else {
            send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        }
    }

    /** A 48x48 PNG of one colour taken from the name's hash. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xffffff | 0x303030;
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // no filter
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    /** A copy of the answer with the relative URLs under URL_KEYS put on the base. */
    private static JsonElement absolute(JsonElement e, String base, String key) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base, entry.getKey()));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(absolute(item, base, key));
            }
            return copy;
        }
        if (!URL_KEYS.contains(key) || !e.isJsonPrimitive() || e.getAsString().isEmpty()) {
            return e;
        }
        StringBuilder urls = new StringBuilder();
        for (String url : e.getAsString().split(",")) {
            urls.append(urls.length() > 0 ? "," : "").append(url.contains("://") ? url : base + url);
        }
        return new JsonPrimitive(urls.toString());
    }

    /** A JSON object from key, value pairs (JsonElement, String, Number or Boolean values). */
    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return json("Code", 0, "Data", data);
    }

    private static JsonObject fail(int code, String message) {
        return json("Code", code, "Message", message);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!body.isJsonObject()) {
                throw new IllegalArgumentException("body is not a JSON object");
            }
            return body.getAsJsonObject();
        }
    }

    /** A field of the body or a query parameter that the request must hold. */
    private static String required(Object from, String key) {
        Object value = from instanceof JsonObject ? ((JsonObject) from).get(key) : ((Map<?, ?>) from).get(key);
        if (!(value instanceof String || value instanceof JsonPrimitive)) {
            throw new IllegalArgumentException("no " + key);
        }
        return value instanceof String ? (String) value : ((JsonPrimitive) value).getAsString();
    }

    /** A request header, URL-decoded as UTF-8; null when absent or empty. */
    private static String header(HttpExchange ex, String name) throws IOException {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null || value.isEmpty() ? null : URLDecoder.decode(value, "UTF-8");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
