package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the online search site, which runs and tests cannot reach. It serves, on
 * 127.0.0.1, the pages the app fetches, from the catalogue in stubs/data/searchsite/catalogue.json:
 * <ul>
 * <li>/results?search_query=Q[&amp;page=N]: tracks, then playlists, whose title or channel holds
 * every word of Q; a Q ending in ", playlist" (the "%2C+playlist" variant) finds playlists only.
 * PAGE_SIZE items a page, about as many as the site's own pages hold; nextPage holds the next page's absolute URL while more remain.</li>
 * <li>/playlist?list=ID: the playlist's title and channel and all its tracks; 404 for an unknown
 * id.</li>
 * <li>/vi/ID/default.png: a small artwork image for a track.</li>
 * </ul>
 * Each page is HTML that carries its data as one JSON blob in
 * {@code <script id="initial-data" type="application/json">}: {"query", "items": [...],
 * "nextPage"?} for results, {"playlist": {"id", "title", "channel"}, "items": [...]} for a
 * playlist. A track item is {"type": "track", "id", "title", "channel", "lengthSeconds",
 * "thumbnail"}, a playlist item {"type": "playlist", "id", "title", "channel", "trackCount",
 * "thumbnail"}.
 * <p>
 * Use: {@code SearchSiteServer site = SearchSiteServer.start();} then
 * {@code Preferences.putString("SearchSiteUrl", site.url());} and {@code site.stop()} at the end.
 */
public class SearchSiteServer {
    public static final int PAGE_SIZE = 20;
    private static final String PLAYLIST_SUFFIX = ", playlist";

    private final HttpServer server;
    private final Map<String, JsonObject> tracks = new HashMap<>();
    private final List<JsonObject> trackList = new ArrayList<>();
    private final List<JsonObject> playlistList = new ArrayList<>();

    private SearchSiteServer() throws IOException {
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                SearchSiteServer.class.getResourceAsStream("/searchsite/catalogue.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("tracks")) {
            trackList.add(e.getAsJsonObject());
            tracks.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("playlists")) {
            playlistList.add(e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SearchSiteServer start() throws IOException {
        return new SearchSiteServer();
    }

    /** The base address to store as "SearchSiteUrl", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/results") && params.containsKey("search_query")) {
                int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
                send(exchange, 200, "text/html; charset=utf-8", results(params.get("search_query"), page));
            } else if (path.equals("/playlist") && findPlaylist(params.get("list")) != null) {
                send(exchange, 200, "text/html; charset=utf-8", playlist(findPlaylist(params.get("list"))));
            } else if (path.startsWith("/vi/") && path.endsWith("/default.png")) {
                send(exchange, 200, "image/png", artwork(path));
            } else {
                send(exchange, 404, "text/html; charset=utf-8",
                        "<!DOCTYPE html><html><head><title>404 Not Found</title></head><body>Not Found</body></html>"
                                .getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The results page: matching tracks then playlists, one page of them. */
    private byte[] results(String query, int page) throws IOException {
        boolean playlistsOnly = query.toLowerCase(Locale.ROOT).endsWith(PLAYLIST_SUFFIX);
        String terms = playlistsOnly ? query.substring(0, query.length() - PLAYLIST_SUFFIX.length()) : query;
        List<JsonObject> found = new ArrayList<>();
        if (!playlistsOnly) {
            for (JsonObject track : trackList) {
                if (matches(terms, track)) {
                    found.add(trackItem(track));
                }
            }
        }
        for (JsonObject playlist : playlistList) {
            if (matches(terms, playlist)) {
                found.add(playlistItem(playlist));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("query", query);
        JsonArray items = new JsonArray();
        int from = Math.min(found.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        int to = Math.min(found.size(), from + PAGE_SIZE);
        for (JsonObject item : found.subList(from, to)) {
            items.add(item);
        }
        data.add("items", items);
        if (to < found.size()) {
            data.addProperty("nextPage", url() + "/results?search_query="
                    + URLEncoder.encode(query, "UTF-8") + "&page=" + (Math.max(page, 1) + 1));
        }
        return html(query + " - Search", data);
    }

    /** The playlist page: its title and channel and every track in order. */
    private byte[] playlist(JsonObject playlist) {
        JsonObject head = new JsonObject();
        head.addProperty("id", playlist.get("id").getAsString());
        head.addProperty("title", playlist.get("title").getAsString());
        head.addProperty("channel", playlist.get("channel").getAsString());
        JsonArray items = new JsonArray();
        for (JsonElement id : playlist.getAsJsonArray("tracks")) {
            items.add(trackItem(tracks.get(id.getAsString())));
        }
        JsonObject data = new JsonObject();
        data.add("playlist", head);
        data.add("items", items);
        return html(playlist.get("title").getAsString(), data);
    }

    /** True when the title or channel holds every word of the terms, and there is one. */
    private static boolean matches(String terms, JsonObject entry) {
        String text = (entry.get("title").getAsString() + " " + entry.get("channel").getAsString())
                .toLowerCase(Locale.ROOT);
        String[] words = terms.toLowerCase(Locale.ROOT).trim().split("[^\\p{L}\\p{N}]+");
        boolean any = false;
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!text.contains(word)) {
                return false;
            }
            any = true;
        }
        return any;
    }

    private JsonObject trackItem(JsonObject track) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "track");
        item.addProperty("id", track.get("id").getAsString());
        item.addProperty("title", track.get("title").getAsString());
        item.addProperty("channel", track.get("channel").getAsString());
        item.addProperty("lengthSeconds", track.get("seconds").getAsLong());
        item.addProperty("thumbnail", url() + "/vi/" + track.get("id").getAsString() + "/default.png");
        return item;
    }

    private JsonObject playlistItem(JsonObject playlist) {
        JsonArray ids = playlist.getAsJsonArray("tracks");
        JsonObject item = new JsonObject();
        item.addProperty("type", "playlist");
        item.addProperty("id", playlist.get("id").getAsString());
        item.addProperty("title", playlist.get("title").getAsString());
        item.addProperty("channel", playlist.get("channel").getAsString());
        item.addProperty("trackCount", ids.size());
        item.addProperty("thumbnail", ids.size() > 0 ? url() + "/vi/" + ids.get(0).getAsString() + "/default.png" : "");
        return item;
    }

    private JsonObject findPlaylist(String id) {
        for (JsonObject playlist : playlistList) {
            if (playlist.get("id").getAsString().equals(id)) {
                return playlist;
            }
        }
        return null;
    }

    /** Gson escapes &lt; and &gt; in strings, so the blob cannot close its script element early. */
    private static byte[] html(String title, JsonObject data) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><div id=\"content\"></div>\n"
                + "<script id=\"initial-data\" type=\"application/json\">" + new Gson().toJson(data)
                + "</script>\n</body></html>\n";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 16x16 image in a colour taken from the track id. */
    private static byte[] artwork(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() | 0x404040;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
