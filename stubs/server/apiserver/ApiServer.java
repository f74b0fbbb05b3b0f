/*
 * Stand-in for the vendor's API server, which can't be had here. A JDK HttpServer on
 * 127.0.0.1:8080 (the hosts file beside this folder maps service.example and
 * service.vendor.example to it) that answers from the apps of a JSON file:
 *   GET  /api/getRecommendAppList?pkgId=P&loc=L  {"appList": [every app whose pkgId is not P]}
 *   GET  /api/getPopupApp?pkgId=P&loc=L          {"appvo": the first app whose pkgId is not P}, or {}
 *   POST /api/saveRequestInfo                    keeps the form fields in records, answers 200
 *   GET  /images/NAME                            the file NAME of the images folder
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /** Every request as "METHOD path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The form fields of each saveRequestInfo call. */
    public final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final JsonArray apps;
    private final File images;
    private final HttpServer server;

    public ApiServer(File appsFile, File imagesFolder) throws IOException {
        apps = JsonParser.parseString(new String(Files.readAllBytes(appsFile.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        images = imagesFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = form(query);
        if (path.equals("/api/getRecommendAppList")) {
            JsonObject body = new JsonObject();
            body.add("appList", others(params.get("pkgId")));
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/getPopupApp")) {
            JsonObject body = new JsonObject();
            JsonArray others = others(params.get("pkgId"));
            if (others.size() > 0) {
                body.add("appvo", others.get(0));
            }
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/saveRequestInfo") && exchange.getRequestMethod().equals("POST")) {
            records.add(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(exchange, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/") && new File(images, path.substring(8)).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(images, path.substring(8)).toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonArray others(String pkgId) {
        JsonArray list = new JsonArray();
        for (JsonElement app : apps) {
            if (!app.getAsJsonObject().get("pkgId").getAsString().equals(pkgId)) {
                list.add(app);
            }
        }
        return list;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
