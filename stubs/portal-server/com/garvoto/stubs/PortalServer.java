/*
 * Stand-in for the member portal server, which can't be had here: it serves the files of one
 * folder over HTTP on 127.0.0.1 (web-content versions and bundles, documents, card images) and
 * records each push registration (a request under /push/) with its query. The app's
 * config.json points at it.
 */
package com.garvoto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {
    /** The port that the app's config.json names. */
    public static final int PORT = 18765;

    private final File mRoot;
    private final HttpServer mServer;
    private final List<String> mRegistrations = new CopyOnWriteArrayList<>();

    public PortalServer(File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/", this::serveFile);
        mServer.createContext("/push/", this::register);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The queries of the push registrations received so far. */
    public List<String> registrations() {
        return mRegistrations;
    }

    private void register(HttpExchange exchange) throws IOException {
        mRegistrations.add(exchange.getRequestURI().getRawQuery());
        send(exchange, 200, "application/json", "{\"status\":\"registered\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(mRoot, exchange.getRequestURI().getPath());
        if (!file.getCanonicalPath().startsWith(mRoot.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json": return "application/json";
            case "html": return "text/html";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
