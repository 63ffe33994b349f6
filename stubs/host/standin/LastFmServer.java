package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Last.fm web service, for runs and tests: a local HTTP server on 127.0.0.1
 * that answers artist.getinfo in the service's JSON shape from stubs/data/lastfm_artists.json
 * (artist name → picture file names, listed small to mega) and serves those pictures as small
 * solid-colour PNGs made at runtime. An artist with fewer pictures than sizes gets empty urls for
 * the rest, as the service does; an unknown artist gets the service's error 6 answer.
 */
public class LastFmServer {
    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};

    private final Map<String, List<String>> artists;
    private HttpServer server;

    public LastFmServer() {
        try (Reader reader = new InputStreamReader(
                LastFmServer.class.getResourceAsStream("/lastfm_artists.json"), StandardCharsets.UTF_8)) {
            artists = new Gson().fromJson(reader, new TypeToken<Map<String, List<String>>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public LastFmServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2.0/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                picture(exchange);
            }
        });
        server.start();
        return this;
    }

    /** The API root to put under the "LastFmUrl" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/2.0/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = null;
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        // Only method and artist are read; api_key and format are ignored. Last.fm answers XML
        // unless format=json and refuses calls without a valid api_key, but this server always
        // answers JSON and needs no key.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("method")) {
                method = value;
            } else if (key.equals("artist")) {
                name = value;
            }
        }

        JsonObject body = new JsonObject();
        String known = find(name);
        if (!"artist.getinfo".equalsIgnoreCase(method)) {
            body.addProperty("error", 3);
            body.addProperty("message", "Invalid Method - No method with that name in this package");
            body.add("links", new JsonArray());
        } else if (known == null) {
            body.addProperty("error", 6);
            body.addProperty("message", "The artist you supplied could not be found");
            body.add("links", new JsonArray());
        } else {
            String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/";
            List<String> files = artists.get(known);
            JsonArray images = new JsonArray();
            for (int i = 0; i < SIZES.length; i++) {
                JsonObject image = new JsonObject();
                image.addProperty("#text", i < files.size() ? root + files.get(i) : "");
                image.addProperty("size", SIZES[i]);
                images.add(image);
            }
            // The artist object carries only name, url and image. The service's artist.getinfo
            // also returns fields such as mbid, stats, similar artists, tags and bio, which the
            // app never receives here.
            JsonObject artist = new JsonObject();
            artist.addProperty("name", known);
            artist.addProperty("url", "https://www.last.fm/music/" + known.replace(' ', '+'));
            artist.add("image", images);
            body.add("artist", artist);
        }
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/images/".length());
        for (List<String> files : artists.values()) {
            if (files.contains(file)) {
                // Every picture is 64×64 pixels whatever size it is listed under, filled with one
                // colour taken from the low 24 bits of the file name's hash. The service's sizes
                // differ in pixels and show real photos.
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int colour = file.hashCode() & 0xFFFFFF;
                for (int y = 0; y < 64; y++) {
                    for (int x = 0; x < 64; x++) {
                        image.setRGB(x, y, colour);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Names match without regard to case, as on the service. */
    private String find(String name) {
        if (name != null) {
            for (String known : artists.keySet()) {
                if (known.equalsIgnoreCase(name.trim())) {
                    return known;
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
