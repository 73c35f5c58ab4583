// Stand-in for the app's song web service, which cannot be reached here. It serves the seed songs in
// stubs/server/songs.json and the stand-in file stubs/server/song.mp3 on 127.0.0.1, for the tests
// and the start launcher.
package songserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Endpoints:
 * GET /api/songs/recent/:cate_id?limit=:limit&skip=:skip, GET /api/songs/rank/:number?sort=:sort,
 * PUT /api/songs/:id/:attribute and GET /files/:id.mp3. JSON replies are
 * {"status": "success", "result": [songs]} or {"status": "error", "message": "..."}; errors use
 * HTTP 400 for bad input, 404 for an unknown song or path and 405 for a wrong method.
 */
public final class SongServer {
    private static final Path SONGS_FILE = Paths.get("stubs", "server", "songs.json");
    private static final Path MP3_FILE = Paths.get("stubs", "server", "song.mp3");
    private static final List<String> FIELDS = Arrays.asList("_id", "title", "author", "cateId",
            "_created_at", "link_play", "link_download", "playTime", "downloadTime");
    private static final List<String> COUNTERS = Arrays.asList("playTime", "downloadTime");
    private static final int MIN_CATEGORY = 1;
    private static final int MAX_CATEGORY = 7;

    private final Gson gson = new Gson();
    private final List<JsonObject> songs = new ArrayList<>();
    private final byte[] mp3;
    private final int port;
    private final HttpServer server;
    private final ExecutorService executor;

    private SongServer(int port, List<JsonObject> seed, byte[] mp3) throws IOException {
        this.port = port;
        this.songs.addAll(seed);
        this.mp3 = mp3;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/songs/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
    }

    public static SongServer start(int port) throws IOException {
        List<JsonObject> seed = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(SONGS_FILE, StandardCharsets.UTF_8)) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonArray()) {
                seed.add(element.getAsJsonObject());
            }
        }
        byte[] mp3 = Files.readAllBytes(MP3_FILE);
        SongServer songServer = new SongServer(port, seed, mp3);
        songServer.server.start();
        return songServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/api/songs/".length()).split("/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (parts.length != 2) {
                sendError(exchange, 404, "unknown path");
            } else if (parts[0].equals("recent")) {
                if (method.equals("GET")) {
                    recent(exchange, parts[1], query);
                } else {
                    sendError(exchange, 405, "use GET");
                }
            } else if (parts[0].equals("rank")) {
                if (method.equals("GET")) {
                    rank(exchange, parts[1], query);
                } else {
                    sendError(exchange, 405, "use GET");
                }
            } else if (method.equals("PUT")) {
                update(exchange, parts[0], parts[1]);
            } else {
                sendError(exchange, 405, "use PUT");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, "server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void recent(HttpExchange exchange, String category, Map<String, String> query) throws IOException {
        Integer cateId = null;
        if (!category.equals("all")) {
            cateId = parseNumber(category);
            if (cateId == null || cateId < MIN_CATEGORY || cateId > MAX_CATEGORY) {
                sendError(exchange, 400, "unknown category: " + category);
                return;
            }
        }
        Integer limit = parseNumber(query.get("limit"));
        Integer skip = parseNumber(query.get("skip"));
        if (limit == null || skip == null) {
            sendError(exchange, 400, "limit and skip must be numbers of 0 or more");
            return;
        }
        String host = hostOf(exchange);
        JsonArray result = new JsonArray();
        synchronized (songs) {
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject song : songs) {
                if (cateId == null || song.get("cateId").getAsInt() == cateId) {
                    matching.add(song);
                }
            }
            matching.sort(Comparator.comparing(
                    (JsonObject song) -> song.get("_created_at").getAsString()).reversed());
            for (int i = skip; i < matching.size() && i < skip + limit; i++) {
                result.add(withLinks(matching.get(i), host));
            }
        }
        sendSuccess(exchange, result);
    }

    private void rank(HttpExchange exchange, String number, Map<String, String> query) throws IOException {
        Integer count = parseNumber(number);
        if (count == null) {
            sendError(exchange, 400, "bad number: " + number);
            return;
        }
        String sort = query.getOrDefault("sort", "");
        boolean descending = sort.startsWith("-");
        String field = descending ? sort.substring(1) : sort;
        if (!FIELDS.contains(field)) {
            sendError(exchange, 400, "unknown field: " + sort);
            return;
        }
        Comparator<JsonObject> order = (a, b) -> compareField(a, b, field);
        if (descending) {
            order = order.reversed();
        }
        order = order.thenComparing(song -> song.get("_id").getAsString());
        String host = hostOf(exchange);
        JsonArray result = new JsonArray();
        synchronized (songs) {
            List<JsonObject> sorted = new ArrayList<>(songs);
            sorted.sort(order);
            int max = count == 0 ? sorted.size() : Math.min(count, sorted.size());
            for (int i = 0; i < max; i++) {
                result.add(withLinks(sorted.get(i), host));
            }
        }
        sendSuccess(exchange, result);
    }

    private void update(HttpExchange exchange, String id, String attribute) throws IOException {
        if (!COUNTERS.contains(attribute)) {
            sendError(exchange, 400, "unknown attribute: " + attribute);
            return;
        }
        String host = hostOf(exchange);
        JsonArray result = new JsonArray();
        synchronized (songs) {
            JsonObject song = findSong(id);
            if (song != null) {
                song.addProperty(attribute, song.get(attribute).getAsInt() + 1);
                result.add(withLinks(song, host));
            }
        }
        if (result.size() == 0) {
            sendError(exchange, 404, "unknown song: " + id);
            return;
        }
        sendSuccess(exchange, result);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            if (!exchange.getRequestMethod().equals("GET")) {
                sendError(exchange, 405, "use GET");
                return;
            }
            boolean known;
            synchronized (songs) {
                known = name.endsWith(".mp3") && findSong(name.substring(0, name.length() - 4)) != null;
            }
            if (!known) {
                sendError(exchange, 404, "unknown file: " + name);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, mp3.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mp3);
            }
        } finally {
            exchange.close();
        }
    }

    // Callers hold the songs lock.
    private JsonObject findSong(String id) {
        for (JsonObject song : songs) {
            if (song.get("_id").getAsString().equals(id)) {
                return song;
            }
        }
        return null;
    }

    private static int compareField(JsonObject a, JsonObject b, String field) {
        JsonElement x = a.get(field);
        JsonElement y = b.get(field);
        if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
            return Integer.compare(x.getAsInt(), y.getAsInt());
        }
        return x.getAsString().compareTo(y.getAsString());
    }

    private JsonObject withLinks(JsonObject song, String host) {
        JsonObject copy = song.deepCopy();
        copy.addProperty("link_play", "http://" + host + song.get("link_play").getAsString());
        copy.addProperty("link_download", "http://" + host + song.get("link_download").getAsString());
        return copy;
    }

    private String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port : host;
    }

    // Returns null unless the text is a whole number of 0 or more.
    private static Integer parseNumber(String text) {
        if (text == null) {
            return null;
        }
        try {
            int value = Integer.parseInt(text);
            return value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void sendSuccess(HttpExchange exchange, JsonArray result) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("result", result);
        sendJson(exchange, 200, reply);
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("message", message);
        sendJson(exchange, code, reply);
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
