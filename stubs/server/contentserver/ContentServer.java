package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's content server, which can't be had here. It answers over HTTPS for every
 * host name the app uses (the hosts file beside it points them at 127.0.0.1): the API of
 * ApiService from the catalogue data/catalogue.tsv, and the files under data/MCMAPS (images and
 * worlds). Counter changes live in memory until it stops.
 *
 * Start it from the project's root: java stubs/server/contentserver/ContentServer.java [port]
 */
public class ContentServer {

    private static final String PASSWORD = "changeit";

    private final Path base;
    private final HttpsServer server;
    private final List<Map<String, String>> items = new ArrayList<>();
    private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    /**
     * base is the folder holding data/ and tls/server.p12.
     */
    public static ContentServer start(Path base, int port) throws Exception {
        return new ContentServer(base, port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(Paths.get("stubs/server"), port);
        System.out.println("Content server stand-in on https://127.0.0.1:" + port);
    }

    private ContentServer(Path base, int port) throws Exception {
        this.base = base;
        List<String> lines = Files.readAllLines(base.resolve("data/catalogue.tsv"), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> item = new HashMap<>();
            for (int i = 0; i < header.length; i++) item.put(header[i], cells[i]);
            items.add(item);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(base.resolve("tls/server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * While a host, or one path on it given as "host/api/items", is down, it answers every
     * request there with 503.
     */
    public void setDown(String host, boolean down) {
        if (down) downHosts.add(host);
        else downHosts.remove(host);
    }

    /**
     * How many requests reached this host and path, given as "www.content-host.example/api/count".
     */
    public int hits(String hostAndPath) {
        return hits.getOrDefault(hostAndPath, 0);
    }

    /**
     * An item's current counter, "likes" or "installs".
     */
    public synchronized int counter(int id, String counter) {
        return Integer.parseInt(find("maps", id).get(counter));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            hits.merge(host + path, 1, Integer::sum);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (downHosts.contains(host) || downHosts.contains(host + path)) {
                send(exchange, 503, "down");
            } else if (path.equals("/api/status")) {
                send(exchange, 200, "OK");
            } else if (path.equals("/api/count")) {
                send(exchange, 200, String.valueOf(select(query).size()));
            } else if (path.equals("/api/items")) {
                send(exchange, 200, items(query));
            } else if (path.equals("/api/counter") && exchange.getRequestMethod().equals("POST")) {
                String value = changeCounter(query);
                send(exchange, value == null ? 404 : 200, value == null ? "no such item" : value);
            } else if (path.startsWith("/MCMAPS/")) {
                sendFile(exchange, path);
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The items of the asked type and pack that the asked game version opens ("0.0": all), in the
     * asked order, highest first.
     */
    private synchronized List<Map<String, String>> select(Map<String, String> query) {
        String version = query.getOrDefault("version", "0.0");
        int maxVersion = version.equals("0.0") ? Integer.MAX_VALUE : versionToInt(version);
        List<Map<String, String>> selected = new ArrayList<>();
        for (Map<String, String> item : items) {
            if (item.get("type").equals(query.get("type")) && item.get("pack").equals(query.get("pack"))
                    && versionToInt(item.get("support_version")) <= maxVersion) {
                selected.add(item);
            }
        }
        Comparator<Map<String, String>> likes = Comparator.comparingInt(i -> num(i, "likes"));
        Comparator<Map<String, String>> order;
        switch (query.getOrDefault("order", "d")) {
            case "l": order = likes; break;
            case "i": order = Comparator.comparingInt(i -> num(i, "installs")); break;
            case "t": order = Comparator.comparingInt(i -> num(i, "timestamp")); break;
            default: order = Comparator.<Map<String, String>>comparingInt(i -> num(i, "priority")).thenComparing(likes);
        }
        selected.sort(order.reversed());
        return selected;
    }

    /**
     * Positions from up to, not including, to of the selection; with counters=1 only each item's
     * id and counters.
     */
    private String items(Map<String, String> query) {
        List<Map<String, String>> selected = select(query);
        int from = Math.max(0, Integer.parseInt(query.get("from")));
        int to = Math.min(selected.size(), Integer.parseInt(query.get("to")));
        boolean countersOnly = "1".equals(query.get("counters"));
        StringBuilder json = new StringBuilder("[");
        for (int i = from; i < to; i++) {
            Map<String, String> item = selected.get(i);
            if (i > from) json.append(',');
            json.append("{\"id\":").append(item.get("id"))
                    .append(",\"likes\":").append(item.get("likes"))
                    .append(",\"installs\":").append(item.get("installs"));
            if (!countersOnly) {
                for (String key : new String[]{"pack", "position", "priority", "deeping", "timestamp", "price", "filesize"}) {
                    json.append(",\"").append(key).append("\":").append(item.get(key));
                }
                json.append(",\"size\":[").append(item.get("size")).append(']');
                for (String key : new String[]{"name", "description", "support_version"}) {
                    json.append(",\"").append(key).append("\":\"").append(escape(item.get(key))).append('"');
                }
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    /**
     * Adds one to or takes one from an item's likes or installs; the new value, or null when
     * there is no such item or counter.
     */
    private synchronized String changeCounter(Map<String, String> query) {
        Map<String, String> item = find(query.get("type"), Integer.parseInt(query.get("id")));
        String counter = query.get("counter");
        if (item == null || !(counter.equals("likes") || counter.equals("installs"))) return null;
        int value = num(item, counter) + ("del".equals(query.get("action")) ? -1 : 1);
        item.put(counter, String.valueOf(Math.max(0, value)));
        return item.get(counter);
    }

    private Map<String, String> find(String type, int id) {
        for (Map<String, String> item : items) {
            if (item.get("type").equals(type) && num(item, "id") == id) return item;
        }
        return null;
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        Path data = base.resolve("data").toAbsolutePath().normalize();
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found");
            return;
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(file)));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("[") ? "application/json" : "text/plain");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * "1.16" as 1016; "" or "0" as 0.
     */
    private static int versionToInt(String version) {
        if (version.isEmpty()) return 0;
        String[] parts = version.split("\\.");
        return Integer.parseInt(parts[0]) * 1000 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private static int num(Map<String, String> item, String key) {
        return Integer.parseInt(item.get(key));
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}
