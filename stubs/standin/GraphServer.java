/*
 * Answers HTTPS requests from memory. handle drops empty path parts and version prefixes, reads
 * query and body parameters, and serves raw bytes for file and picture paths. Any other path goes
 * to answer, keyed by a route string built from the method, user or other id, and the rest of the
 * path. A GraphError or any other exception becomes a JSON error body. The upload, list and delete
 * routes share the videos, photos and albums maps under the object's lock, and one counter gives
 * ids to all three. start must run before base or stop, which use the server it creates.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Facebook's Graph API server (v3.2), for what the app and the SDK ask of it. It
 * serves one user ("me"), keeps the videos and photos uploaded to it in memory while it runs,
 * lists and deletes them, and serves their bytes at their source and picture URLs. It listens
 * over HTTPS on a free port of this machine; FacebookSdk.setFacebookDomain("localhost:" + port)
 * points the SDK at it (graph.localhost and graph-video.localhost resolve here through the
 * tests' hosts file, and the certificate in the build's keystore covers them).
 */
public class GraphServer {

    /** One stored video or photo. */
    public static class Item {
        public final String id;
        final byte[] bytes;
        final String albumId;
        final String updatedTime;

        Item(String id, byte[] bytes, String albumId) {
            this.id = id;
            this.bytes = bytes;
            this.albumId = albumId;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.updatedTime = format.format(new Date());
        }
    }

    /** A Graph error: its HTTP status and the code in its JSON body. */
    static class GraphError extends Exception {
        final int status, code;

        GraphError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public final String userId = "100001";
    public final String userName = "Stand-in User";
    final String appId;
    final String appName;
    final Map<String, Item> videos = new LinkedHashMap<>();
    final Map<String, Item> photos = new LinkedHashMap<>();
    final Map<String, String> albums = new LinkedHashMap<>();
    long lastId = 200000;
    HttpsServer server;

    /** appName is what Facebook calls the app: photos posted by it go to "<appName> Photos". */
    public GraphServer(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    /** Starts on a free port, with the key in the keystore that the property graph.keystore names. */
    public int start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("graph.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    String base() {
        return "https://graph.localhost:" + server.getAddress().getPort();
    }

    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** Keeps a video of the user's, as an upload does, and gives its id. Null bytes: one that Facebook still processes, with no source yet. */
    public synchronized String addVideo(byte[] bytes) {
        Item video = new Item(nextId(), bytes, null);
        videos.put(video.id, video);
        return video.id;
    }

    /** Keeps a photo in the user's album of that name, made if it is new, and gives its id. */
    public synchronized String addPhoto(String albumName, byte[] bytes) {
        String albumId = null;
        for (Map.Entry<String, String> album : albums.entrySet()) {
            if (album.getValue().equals(albumName)) albumId = album.getKey();
        }
        if (albumId == null) {
            albumId = nextId();
            albums.put(albumId, albumName);
        }
        Item photo = new Item(nextId(), bytes, albumId);
        photos.put(photo.id, photo);
        return photo.id;
    }

    /** Deletes a video or a photo; false when there is none of that id. */
    public synchronized boolean delete(String id) {
        return videos.remove(id) != null | photos.remove(id) != null;
    }

    public synchronized List<String> videoIds() {
        return new ArrayList<>(videos.keySet());
    }

    public synchronized List<String> photoIds() {
        return new ArrayList<>(photos.keySet());
    }

    public synchronized byte[] bytes(String id) {
        Item item = videos.containsKey(id) ? videos.get(id) : photos.get(id);
        return item == null ? null : item.bytes;
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            List<String> path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getPath().split("/")) {
                if (!part.isEmpty() && !part.matches("v\\d+\\.\\d+")) path.add(part);
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (exchange.getRequestMethod().equals("POST")) readBody(exchange, params, files);

            if (path.size() == 2 && (path.get(0).equals("file") || path.get(0).equals("picture"))) {
                body = path.get(0).equals("file") ? bytes(path.get(1)) : placeholderPicture();
                if (body == null) throw new GraphError(404, 100, "No such file");
                type = "application/octet-stream";
            } else {
                body = answer(exchange.getRequestMethod(), path, params, files).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (GraphError e) {
            status = e.status;
            body = ("{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + ",\"type\":\"GraphMethodException\",\"code\":"
                    + e.code + "}}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = ("{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + ",\"code\":1}}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * No access_token is read here, unlike the Graph API, which refuses a request without a valid
     * token with an OAuthException error.
     */
    synchronized JSONObject answer(String method, List<String> path, Map<String, String> params, Map<String, byte[]> files)
            throws GraphError, JSONException {
        String first = path.isEmpty() ? "" : path.get(0);
        boolean user = first.equals("me") || first.equals(userId);
        List<String> fields = new ArrayList<>();
        if (params.containsKey("fields")) {
            for (String field : params.get("fields").split(",")) fields.add(field.trim());
        }
        String route = method + " " + (user ? "{user}" : "{id}") + path.subList(Math.min(1, path.size()), path.size());
        switch (route) {
            case "GET {user}[]":
                return new JSONObject().put("id", userId).put("name", userName);
            case "GET {id}[]":
                if (first.equals(appId)) return new JSONObject(); // the app's settings: none
                break;
            case "GET {user}[videos, uploaded]": {
                JSONArray data = new JSONArray();
                for (Item video : videos.values()) {
                    data.put(select(new JSONObject().put("id", video.id)
                            .put("source", video.bytes == null ? null : base() + "/file/" + video.id)
                            .put("picture", base() + "/picture/" + video.id)
                            .put("updated_time", video.updatedTime), fields));
                }
                // The list comes back whole with no paging object, unlike the Graph API, which
                // splits edges into pages with cursors.
                return new JSONObject().put("data", data);
            }
            case "POST {user}[videos]":
            case "POST {user}[photos]": {
                byte[] file = files.isEmpty() ? null : files.values().iterator().next();
                if (file == null || file.length == 0) {
                    throw new GraphError(400, 390, "There was a problem uploading your file: it is empty or missing.");
                }
                if (route.endsWith("[videos]")) return new JSONObject().put("id", addVideo(file));
                String id = addPhoto(appName + " Photos", file);
                return new JSONObject().put("id", id).put("post_id", userId + "_" + id);
            }
            case "GET {user}[albums]": {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> album : albums.entrySet()) {
                    data.put(new JSONObject().put("id", album.getKey()).put("name", album.getValue()));
                }
                return new JSONObject().put("data", data);
            }
            case "GET {id}[photos]": {
                if (!albums.containsKey(first)) break;
                JSONArray data = new JSONArray();
                for (Item photo : photos.values()) {
                    if (!photo.albumId.equals(first)) continue;
                    String source = base() + "/file/" + photo.id;
                    // The link here is the file URL itself, unlike the Graph API, where a photo's
                    // link is its page on Facebook.
                    data.put(select(new JSONObject().put("id", photo.id).put("link", source)
                            .put("picture", source).put("source", source), fields));
                }
                return new JSONObject().put("data", data);
            }
            case "DELETE {id}[]":
                if (delete(first)) return new JSONObject().put("success", true);
                break;
        }
        throw new GraphError(400, 100, "Unsupported " + method.toLowerCase(Locale.US) + " request: /" + String.join("/", path));
    }

    /** Keeps the id and the fields asked for; all when none are. */
    static JSONObject select(JSONObject item, List<String> fields) throws JSONException {
        if (fields.isEmpty()) return item;
        JSONObject selected = new JSONObject().put("id", item.get("id"));
        for (String field : fields) {
            // A field the item lacks is dropped silently here, while the Graph API answers a
            // request for a nonexistent field with an error.
            if (item.has(field)) selected.put(field, item.get(field));
        }
        return selected;
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Reads a POST body, multipart or URL-encoded, gzipped or not: fields into params, files into files. */
    static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        byte[] body = in.readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0 && start + delimiter.length + 2 <= body.length && body[start + delimiter.length] != '-') {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), content);
                else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) j++;
            if (j == part.length) return i;
        }
        return -1;
    }

    /** A video's picture: the stand-in decodes no video, so a plain grey square. */
    static byte[] placeholderPicture() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, 0x808080);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
