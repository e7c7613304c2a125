/*
 * Stand-in for the servers the app talks to (they can't be had here): one HTTP server on
 * 127.0.0.1 that answers the order platform's gateway (/router/rest, see Gateway), the app's main
 * server (/TTKService/<method>, see MainServer), the tracking and print service
 * (/InterfacePlatform/ApiService, see Tracking) and the files they name (/download/<name>). Its
 * state is kept in memory, seeded from seed.json beside this file. Tests and the app's start run it
 * in-process at a free port and point the system property api.host at it; it also runs on its
 * own: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.TreeMap;

public class BackendServer {
    private final HttpServer server;
    public final Gateway gateway;
    public final MainServer main;
    public final Tracking tracking;

    public BackendServer(int port) throws IOException {
        JSONObject seed = JSON.parseObject(new String(read(BackendServer.class.getResourceAsStream("seed.json")), "UTF-8"));
        gateway = new Gateway(seed.getJSONObject("gateway"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        main = new MainServer(seed.getJSONObject("main"), url());
        tracking = new Tracking(seed.getJSONObject("tracking"), main);
        server.createContext("/TTKService/", exchange -> {
            String method = exchange.getRequestURI().getPath().substring("/TTKService/".length());
            byte[] body = read(exchange.getRequestBody());
            if ("UploadPhoto".equals(method)) {
                reply(exchange, main.photo(query(exchange.getRequestURI().getRawQuery()), body).toJSONString());
            } else {
                JSONObject request = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, "UTF-8"));
                reply(exchange, main.handle(method, request).toJSONString());
            }
        });
        server.createContext("/InterfacePlatform/ApiService", exchange -> {
            read(exchange.getRequestBody());
            TreeMap<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String page = tracking.page(query);
            if (page != null) {
                reply(exchange, "text/html", page);
            } else {
                reply(exchange, tracking.handle(query).toJSONString());
            }
        });
        server.createContext("/download/", exchange -> {
            byte[] file = main.file(exchange.getRequestURI().getPath().substring("/download/".length()));
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
        });
        server.createContext("/router/rest", exchange -> {
            TreeMap<String, String> params = query(exchange.getRequestURI().getRawQuery());
            params.putAll(query(new String(read(exchange.getRequestBody()), "UTF-8")));
            reply(exchange, gateway.handle(params).toJSONString());
        });
        server.start();
    }

    /** Starts a server at a free port and points api.host at it. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer(0);
        System.setProperty("api.host", backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static TreeMap<String, String> query(String raw) throws IOException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        reply(exchange, "application/json", json);
    }

    static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println("Backend stand-in at " + backend.url());
    }
}
