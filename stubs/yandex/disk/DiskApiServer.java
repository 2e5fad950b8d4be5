// Stands in for the Yandex Disk REST API's download endpoint for local runs and tests: a loopback HTTP server that answers
// GET /v1/disk/resources/download?path=P with an href to /files/P, and serves the files of a local folder there.
package yandex.disk;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DiskApiServer {

    private final File folder;
    private final String token;
    private HttpServer server;

    public DiskApiServer(File folder, String token) {
        this.folder = folder;
        this.token = token;
    }

    public DiskApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/disk/resources/download", this::handleDownloadLink);
        server.createContext("/files/", this::handleFile);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String downloadApi() {
        return baseUrl() + "/v1/disk/resources/download?path=";
    }

    private String baseUrl() {
        // Plain HTTP on a loopback port, where the Yandex Disk API is served over HTTPS.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void handleDownloadLink(HttpExchange exchange) throws IOException {
        String path = diskPath(exchange.getRequestURI().getRawQuery());
        if (!("OAuth " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, error("UnauthorizedError", "Unauthorized"));
            return;
        }
        if (!new File(folder, path).isFile()) {
            sendJson(exchange, 404, error("DiskNotFoundError", "Resource not found: " + path));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("href", baseUrl() + "/files/" + encodeSegments(path));
        // Only href is returned; the Yandex Disk API's link object also carries method and
        // templated fields.
        sendJson(exchange, 200, body);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // a length of 0 would mean a chunked body to HttpServer; -1 means no body
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static String diskPath(String rawQuery) {
        String path = "";
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("path=")) {
                    path = URLDecoder.decode(pair.substring("path=".length()), StandardCharsets.UTF_8);
                }
            }
        }
        if (path.startsWith("disk:")) {
            path = path.substring("disk:".length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private static String encodeSegments(String path) {
        String[] segments = path.split("/", -1);
        for (int k = 0; k < segments.length; k++) {
            segments[k] = URLEncoder.encode(segments[k], StandardCharsets.UTF_8).replace("+", "%20");
        }
        return String.join("/", segments);
    }

    /**
     * Yandex Disk error bodies also carry a message field, which this one lacks.
     */
    private static JsonObject error(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("description", description);
        return body;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
