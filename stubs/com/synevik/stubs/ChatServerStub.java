/*
 * Stand-in for the chat server, which can't be had here: serves the library's requests on a
 * loopback port from a JSON data file ({"users": [..], "chats": [..]}) read for each request:
 *   GET /chats?page=N&limit=K  page N of the chats, newest createdAt first (empty past the end)
 *   GET /chats/{id}            one chat, 404 when unknown
 *   GET /users                 the agents: id, name, online
 */
package com.synevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatServerStub implements AutoCloseable {
    private final HttpServer server;
    private final Path data;

    /** Serves {@code data} on {@code port}, or on a free port when it is 0. */
    public ChatServerStub(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Object body = null;
        int status = 200;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
            List<JSONObject> chats = new ArrayList<>();
            for (int i = 0; i < json.getJSONArray("chats").length(); i++) {
                chats.add(json.getJSONArray("chats").getJSONObject(i));
            }
            chats.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
            if (path.equals("/users")) {
                body = json.getJSONArray("users");
            } else if (path.equals("/chats")) {
                int limit = Integer.parseInt(query.replaceAll(".*limit=(\\d+).*", "$1"));
                int from = Math.min(chats.size(), (Integer.parseInt(query.replaceAll(".*page=(\\d+).*", "$1")) - 1) * limit);
                body = new JSONArray(chats.subList(from, Math.min(chats.size(), from + limit)));
            }
            for (JSONObject chat : chats) {
                body = path.equals("/chats/" + chat.getInt("id")) ? chat : body;
            }
        } catch (Exception e) {
            status = 500;
            body = e;
        }
        byte[] bytes = String.valueOf(body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
