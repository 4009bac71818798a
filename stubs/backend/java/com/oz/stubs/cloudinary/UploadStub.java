package com.oz.stubs.cloudinary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Cloudinary's image upload endpoint, which can't be reached from here: a small
 * server on loopback that takes the Cloudinary client's unsigned multipart upload
 * (POST /v1_1/{cloud}/image/upload with "file" and "upload_preset"), keeps the bytes and answers
 * with the stored image's secure_url, which it serves back, also at its transformed addresses
 * (.../image/upload/{transformation}/{file}). The app's upload_prefix setting
 * (oz.cloudinary.upload_prefix) points the client at it.
 */
public class UploadStub {

    private final HttpServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private UploadStub(HttpServer server) {
        this.server = server;
    }

    public static UploadStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        UploadStub stub = new UploadStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    /** The value for the client's upload_prefix, e.g. http://127.0.0.1:port */
    public String getUploadPrefix() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public int getImageCount() {
        return images.size();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // A transformation segment (e.g. w_600,q_90,f_auto) before the file name serves the stored
        // image as it is: the app's image views scale it.
        String stored = path.replaceFirst("(/image/upload/)[^/]+/([^/]+)$", "$1$2");
        if (exchange.getRequestMethod().equals("GET") && images.containsKey(stored)) {
            send(exchange, 200, "image/jpeg", images.get(stored));
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!exchange.getRequestMethod().equals("POST") || !path.matches("/v1_1/[^/]+/image/upload")
                || contentType == null || !contentType.contains("boundary=")) {
            send(exchange, 404, "application/json", error("Not found").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] file = part(body, boundary, "file");
        byte[] preset = part(body, boundary, "upload_preset");
        if (file == null || file.length == 0 || preset == null) {
            send(exchange, 400, "application/json", error("Upload preset and file are required").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String publicId = new String(preset, StandardCharsets.UTF_8).trim() + "_" + (images.size() + 1);
        String imagePath = path.replace("/v1_1/", "/").replace("/image/upload", "/image/upload/" + publicId + ".jpg");
        images.put(imagePath, file);
        String url = getUploadPrefix() + imagePath;
        JSONObject answer = new JSONObject();
        try {
            answer.put("public_id", publicId).put("bytes", file.length).put("format", "jpg")
                    .put("url", url).put("secure_url", url);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the multipart part with the given name, or null. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = "name=\"" + name + "\"";
        int at = text.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return end < start ? null : text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":\"" + message + "\"}}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
