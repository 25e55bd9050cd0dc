// Stand-in for the three image services (Pixabay, Unsplash and Pexels), whose hosts can't be
// reached here. It answers their search APIs as the app's providers read them, over a generated
// catalogue of tagged images that it filters by the query's words and pages, refuses a request
// without a key as the services do, answers Unsplash's download-location call, and serves the
// images themselves as plain pictures of the listed sizes.
// The app reaches it through the setting freepicsearch.api (see README). By hand:
//   java stubs/services/imageservices/ImageServices.java 8099
package imageservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class ImageServices {
    static final String[] SUBJECTS = {"nature", "city", "animal", "people"};
    static final String[] COLOURS = {"red", "green", "blue"};
    static final String[] AUTHORS = {"Ann Lee", "Bo Chen", "Carla Diaz", "Dev Patel", "Eve Novak"};
    /** Images 1..SIZE; image i is tagged with SUBJECTS[i % 4] and COLOURS[i % 3]. */
    static final int SIZE = 500;

    /** The path and query of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String root;

    private ImageServices(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the port given, or on a free one for 0. */
    public static ImageServices start(int port) throws IOException {
        return new ImageServices(port);
    }

    public String root() {
        return root;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ImageServices services = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Image services stand-in at " + services.root()
                + "; start the app with -Dfreepicsearch.api=" + services.root());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/img/")) {
                image(exchange, path);
            } else if (path.equals("/pixabay.com/api/")) {
                // Any non-empty key passes here; the real Pixabay API also rejects keys it does
                // not know.
                if (params.getOrDefault("key", "").isEmpty()) {
                    send(exchange, 400, "text/plain", "[ERROR 400] \"key\" is missing.");
                } else {
                    pixabay(exchange, params);
                }
            } else if (path.startsWith("/api.unsplash.com/")) {
                // Any non-empty client_id passes here; Unsplash itself also refuses access keys it
                // does not know.
                if (params.getOrDefault("client_id", "").isEmpty()) {
                    send(exchange, 401, "application/json", "{\"errors\":[\"OAuth error: The access token is invalid\"]}");
                } else if (path.equals("/api.unsplash.com/search/photos/") || path.equals("/api.unsplash.com/search/photos")) {
                    unsplash(exchange, params);
                } else if (path.matches("/api\\.unsplash\\.com/photos/\\d+/download")) {
                    String id = path.split("/")[3];
                    // The answer points at a generated local picture, whereas Unsplash answers
                    // with the file URL of the real photo.
                    send(exchange, 200, "application/json", "{\"url\":" + q(root + "/img/" + size(Integer.parseInt(id)) + "/unsplash-" + id) + "}");
                } else {
                    send(exchange, 404, "application/json", "{\"errors\":[\"Not found\"]}");
                }
            } else if (path.equals("/api.pexels.com/v1/search")) {
                String key = exchange.getRequestHeaders().getFirst("Authorization");
                // Any non-empty Authorization value is taken as a key, unlike Pexels, which checks
                // that the key is valid.
                if (key == null || key.isEmpty()) {
                    send(exchange, 401, "application/json", "{\"error\":\"Authorization field missing\"}");
                } else {
                    pexels(exchange, params);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e);
        }
    }

    /** The images whose tags hold every word of the query; an empty query matches all. */
    static List<Integer> search(String query) {
        List<Integer> found = new ArrayList<>();
        // Matching is exact word against tag, with every word required, and each image has only
        // one subject and one colour; the real services run free-text search over their own
        // libraries, so here a query word outside these seven finds nothing.
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s,+]+");
        for (int i = 1; i <= SIZE; i++) {
            boolean all = true;
            for (String word : words) {
                all &= word.isEmpty() || word.equals(SUBJECTS[i % 4]) || word.equals(COLOURS[i % 3]);
            }
            if (all) {
                found.add(i);
            }
        }
        return found;
    }

    /** The images of one page (numbered from 1) of the results. */
    static List<Integer> page(List<Integer> found, Map<String, String> params) {
        // Page and per_page are used as given with no bounds, while the real APIs limit how many
        // results one page may hold.
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
        int from = Math.min(found.size(), (page - 1) * perPage);
        return found.subList(from, Math.min(found.size(), from + perPage));
    }

    static int width(int i) {
        return 400 + i % 5 * 80;
    }

    static int height(int i) {
        return 300 + i % 4 * 50;
    }

    static String size(int i) {
        return width(i) + "x" + height(i);
    }

    private String thumb(int i) {
        return root + "/img/150x" + height(i) * 150 / width(i) + "/thumb-" + i;
    }

    private void pixabay(HttpExchange exchange, Map<String, String> params) throws IOException {
        List<Integer> found = search(params.getOrDefault("q", ""));
        StringBuilder hits = new StringBuilder();
        for (int i : page(found, params)) {
            String ext = i % 3 == 0 ? ".png" : ".jpg";
            hits.append(hits.length() == 0 ? "" : ",").append("{\"id\":").append(i)
                    .append(",\"pageURL\":").append(q("https://pixabay.com/photos/" + SUBJECTS[i % 4] + "-" + i + "/"))
                    .append(",\"previewURL\":").append(q(thumb(i) + ext))
                    .append(",\"largeImageURL\":").append(q(root + "/img/" + size(i) + "/pixabay-" + i + ext))
                    .append(",\"imageWidth\":").append(width(i)).append(",\"imageHeight\":").append(height(i))
                    .append(",\"tags\":").append(q(SUBJECTS[i % 4] + ", " + COLOURS[i % 3]))
                    .append(",\"user\":").append(q(AUTHORS[i % 5])).append("}");
        }
        send(exchange, 200, "application/json", "{\"total\":" + found.size() + ",\"totalHits\":" + found.size()
                + ",\"hits\":[" + hits + "]}");
    }

    private void unsplash(HttpExchange exchange, Map<String, String> params) throws IOException {
        List<Integer> found = search(params.getOrDefault("query", ""));
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "10"));
        StringBuilder results = new StringBuilder();
        for (int i : page(found, params)) {
            String author = AUTHORS[i % 5];
            results.append(results.length() == 0 ? "" : ",").append("{\"id\":").append(q("" + i))
                    .append(",\"width\":").append(width(i)).append(",\"height\":").append(height(i))
                    .append(",\"user\":{\"name\":").append(q(author))
                    .append(",\"username\":").append(q(author.toLowerCase(Locale.ROOT).replace(" ", ""))).append("}")
                    .append(",\"urls\":{\"regular\":").append(q(root + "/img/" + size(i) + "/unsplash-" + i))
                    .append(",\"thumb\":").append(q(thumb(i))).append("}")
                    .append(",\"links\":{\"html\":").append(q("https://unsplash.com/photos/" + i))
                    .append(",\"download_location\":").append(q("https://api.unsplash.com/photos/" + i + "/download"))
                    .append("}}");
        }
        send(exchange, 200, "application/json", "{\"total\":" + found.size() + ",\"total_pages\":"
                + (found.size() + perPage - 1) / perPage + ",\"results\":[" + results + "]}");
    }

    private void pexels(HttpExchange exchange, Map<String, String> params) throws IOException {
        List<Integer> found = search(params.getOrDefault("query", ""));
        StringBuilder photos = new StringBuilder();
        for (int i : page(found, params)) {
            photos.append(photos.length() == 0 ? "" : ",").append("{\"id\":").append(i)
                    .append(",\"width\":").append(width(i)).append(",\"height\":").append(height(i))
                    .append(",\"url\":").append(q("https://www.pexels.com/photo/" + SUBJECTS[i % 4] + "-" + i + "/"))
                    .append(",\"photographer\":").append(q(AUTHORS[i % 5]))
                    .append(",\"src\":{\"large2x\":").append(q(root + "/img/" + size(i) + "/pexels-" + i + ".jpg"))
                    .append(",\"tiny\":").append(q(thumb(i) + ".jpg")).append("}}");
        }
        send(exchange, 200, "application/json", "{\"total_results\":" + found.size() + ",\"page\":"
                + params.getOrDefault("page", "1") + ",\"per_page\":" + params.getOrDefault("per_page", "15")
                + ",\"photos\":[" + photos + "]}");
    }

    /** /img/WxH/NAME[.png|.jpg]: a picture of that size, PNG for .png and JPEG otherwise. */
    private void image(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String[] size = parts[2].split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Each picture is a flat colour chosen from the hash of its name, with a dark oval, not a
        // photograph; only its size and format follow the request.
        g.setColor(new Color(Color.HSBtoRGB(Math.abs(parts[3].hashCode() % 360) / 360f, 0.5f, 0.9f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        g.fillOval(image.getWidth() / 4, image.getHeight() / 4, image.getWidth() / 2, image.getHeight() / 2);
        g.dispose();
        boolean png = parts[3].endsWith(".png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, png ? "png" : "jpg", bytes);
        send(exchange, 200, png ? "image/png" : "image/jpeg", bytes.toByteArray());
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
