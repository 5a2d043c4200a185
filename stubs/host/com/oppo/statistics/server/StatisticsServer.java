/*
 * Stand-in for the statistics server that com.oppo.statistics.response.Uploader posts to. It runs
 * on 127.0.0.1 on a free port and is reached through the JVM's http.proxyHost/http.proxyPort,
 * which start() sets and stop() sets back. It keeps every upload it receives. A JSON object body
 * ({"head","body":{...}}) is answered {"code":1001,"msg":"ok"}; a body whose "body" is a list is
 * answered <response><size>N</size></response> with the number of entries taken. When told to
 * refuse it answers code 500 and size 0 and keeps nothing.
 */
package com.oppo.statistics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import sts.game.LocalProxy;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StatisticsServer {

    /** One upload: the path it was posted to, its Ext-USER header and its JSON body. */
    public static class Upload {
        public final String path;
        public final String extUser;
        public final JSONObject payload;

        Upload(String path, String extUser, JSONObject payload) {
            this.path = path;
            this.extUser = extUser;
            this.payload = payload;
        }
    }

    private final HttpServer server;
    private LocalProxy proxy;
    private final List<Upload> uploads = new ArrayList<>();
    private int refused;
    public volatile boolean refuse;

    public StatisticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StatisticsServer start() {
        server.start();
        proxy = LocalProxy.take(server.getAddress().getPort());
        return this;
    }

    public void stop() {
        proxy.restore();
        server.stop(0);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized int refused() {
        return refused;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject payload = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            boolean list = payload.optJSONArray("body") != null;
            synchronized (this) {
                if (refuse) {
                    refused++;
                } else {
                    uploads.add(new Upload(exchange.getRequestURI().getPath(),
                            exchange.getRequestHeaders().getFirst("Ext-USER"), payload));
                }
            }
            if (list) {
                reply = "<response><size>" + (refuse ? 0 : payload.getJSONArray("body").length()) + "</size></response>";
            } else {
                reply = refuse ? "{\"code\":500,\"msg\":\"refused\"}" : "{\"code\":1001,\"msg\":\"ok\"}";
            }
        } catch (Exception e) {
            reply = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
