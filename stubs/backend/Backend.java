// Working replacement of the app's backend, which can't be had here. It serves under /app-backend/
// the calls that cn.solsatix.net.HttpConstants names, on 127.0.0.1, from data.json beside this
// file; favourites are kept in memory per userId header, feedback in one list.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {
    public static final String PREFIX = "/app-backend/";
    public static final int PAGE_SIZE = 5;

    private final HttpServer mServer;
    private final JsonArray mCategories;
    /** All summaries, newest publishTime first. */
    private final List<JsonObject> mSummaries = new ArrayList<>();
    private final Map<String, Set<String>> mFavorites = new HashMap<>();
    private final List<String> mFeedback = new ArrayList<>();

    /** Starts serving on 127.0.0.1 at this port, or at a free one for 0. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    private Backend(int port) throws IOException {
        JsonObject data;
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        mCategories = data.getAsJsonArray("categories");
        for (JsonElement summary : data.getAsJsonArray("summaries")) {
            mSummaries.add(summary.getAsJsonObject());
        }
        mSummaries.sort(Comparator.comparingLong((JsonObject s) -> s.get("publishTime").getAsLong()).reversed());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(PREFIX, this::handle);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<String> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The detail URL comes with a double slash after app-backend.
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length()).replaceFirst("^/+", "");
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String user = String.valueOf(exchange.getRequestHeaders().getFirst("userId"));
        Set<String> favorites = mFavorites.computeIfAbsent(user, k -> new LinkedHashSet<>());

        if (path.startsWith("img/")) {
            try (InputStream in = Backend.class.getResourceAsStream(path)) {
                if (in == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", in.readAllBytes());
                }
            }
            return;
        }
        if (path.startsWith("offer/")) {
            JsonObject summary = find(path.substring("offer/".length()));
            String title = summary == null ? "Not found" : summary.get("summaryTitle").getAsString();
            send(exchange, summary == null ? 404 : 200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        if (path.equals("catagorys")) {
            answer.add("data", mCategories);
        } else if (path.startsWith("summaries/detail/")) {
            JsonObject summary = find(path.substring("summaries/detail/".length()));
            if (summary == null) {
                answer.addProperty("status", 1);
            } else {
                JsonObject detail = new JsonObject();
                detail.add("summaryInfoId", summary.get("id"));
                detail.add("categoryId", summary.get("categoryId"));
                detail.add("summaryTitle", summary.get("summaryTitle"));
                detail.addProperty("summaryContentUrl", absolute(summary.get("summaryContentUrl").getAsString()));
                detail.addProperty("isCollected", favorites.contains(summary.get("id").getAsString()) ? 1 : 0);
                answer.add("data", detail);
            }
        } else if (path.startsWith("summaries/")) {
            String categoryId = path.substring("summaries/".length());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject summary : mSummaries) {
                if (summary.get("categoryId").getAsString().equals(categoryId)) {
                    list.add(summary);
                }
            }
            JsonObject data = new JsonObject();
            data.add("summary", page(list, params, favorites));
            answer.add("data", data);
        } else if (path.equals("getFavorites")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject summary : mSummaries) {
                if (favorites.contains(summary.get("id").getAsString())) {
                    list.add(summary);
                }
            }
            answer.add("data", page(list, params, favorites));
        } else if (path.equals("addFavorite") || path.equals("removeFavorite")) {
            String id = jsonParam(params, "summaryId");
            if (find(id) == null) {
                answer.addProperty("status", 1);
                answer.addProperty("msg", "unknown summary");
            } else if (path.equals("addFavorite")) {
                favorites.add(id);
            } else {
                favorites.remove(id);
            }
        } else if (path.equals("feedback/add")) {
            String detail = jsonParam(params, "detail");
            if (detail == null || detail.isEmpty()) {
                answer.addProperty("status", 1);
                answer.addProperty("msg", "empty feedback");
            } else {
                mFeedback.add(detail);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8",
                new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first page, or with nextPage=1 the page after currentId (or, if that id is not in the
     * list, after publishTime).
     */
    private JsonArray page(List<JsonObject> list, Map<String, String> params, Set<String> favorites) {
        int start = 0;
        if ("1".equals(params.get("nextPage"))) {
            long publishTime = Long.parseLong(params.getOrDefault("publishTime", "0"));
            while (start < list.size() && !list.get(start).get("id").getAsString().equals(params.get("currentId"))
                    && list.get(start).get("publishTime").getAsLong() >= publishTime) {
                start++;
            }
            if (start < list.size() && list.get(start).get("id").getAsString().equals(params.get("currentId"))) {
                start++;
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject summary : list.subList(start, Math.min(start + PAGE_SIZE, list.size()))) {
            JsonObject copy = summary.deepCopy();
            copy.addProperty("summaryImgUrl", absolute(summary.get("summaryImgUrl").getAsString()));
            copy.addProperty("bigSummaryImgUrl", absolute(summary.get("bigSummaryImgUrl").getAsString()));
            copy.addProperty("summaryContentUrl", absolute(summary.get("summaryContentUrl").getAsString()));
            copy.addProperty("isCollected", favorites.contains(summary.get("id").getAsString()) ? 1 : 0);
            page.add(copy);
        }
        return page;
    }

    private JsonObject find(String id) {
        for (JsonObject summary : mSummaries) {
            if (summary.get("id").getAsString().equals(id)) {
                return summary;
            }
        }
        return null;
    }

    private String absolute(String relative) {
        return getBaseUrl() + relative;
    }

    /** A field of the form parameter json={...}, or null. */
    private static String jsonParam(Map<String, String> params, String field) {
        try {
            JsonElement value = JsonParser.parseString(params.get("json")).getAsJsonObject().get(field);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the backend by itself: prints its base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend serving at " + backend.getBaseUrl());
    }
}
