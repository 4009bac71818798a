/*
 * Performs one blocking HTTP request per call and turns its outcome into an OZResponseData. The
 * constructor fixes the app version that goes into the User-Agent. request opens the connection,
 * sets the method, timeouts and headers (adding the bearer token only when it is non-empty),
 * writes the optional JSON body, then reads whichever stream matches the status code. The
 * connection is disconnected on every path, and any exception becomes code 0 with an empty body.
 */
package com.oz.api;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One synchronous HTTP exchange with the backend: sends the app's user agent, the user's bearer
 * token when there is one, and a JSON body, and hands back the status code and the body.
 */
public class OZConnection2 {

    /**
     * Used for both the connect timeout and the read timeout; each limit applies on its own, so
     * one call can take longer than 20 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    private final String appVersion;

    public OZConnection2(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserAgentHeader() {
        return "OZ-Android/" + appVersion + " (drsports; Android " + Build.VERSION.RELEASE + "; "
                + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * A failure to connect gives code 0 and an empty body.
     */
    public OZResponseData request(String method, String url, String accessToken, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection has no PATCH, so it goes as a POST that names the real method.
            if ("PATCH".equals(method)) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                connection.setRequestMethod(method);
            }
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", getUserAgentHeader());
            connection.setRequestProperty("Accept", "application/json");
            if (accessToken != null && !accessToken.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            // Output is turned on only when there is a body. Fixed-length streaming sends the
            // UTF-8 byte count, not the character count, so "é" counts as 2.
            if (jsonBody != null) {
                byte[] bytes = jsonBody.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream; calling getInputStream
            // there would throw and end as code 0, losing the server's error body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new OZResponseData(code, read(in));
        } catch (Exception e) {
            // Timeouts, bad URLs and I/O errors all land here; code 0 is outside 200–299, so
            // isSuccessResponse reports failure.
            return new OZResponseData(0, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null stream, such as an error answer with no body, reads as "". The bytes are decoded once
     * at the end, so a UTF-8 character split across two 4096-byte chunks is still decoded whole.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
