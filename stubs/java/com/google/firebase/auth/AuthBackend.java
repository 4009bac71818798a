package com.google.firebase.auth;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Part of the Firebase Auth stand-in: the HTTP calls to the app's backend (the backend stand-in),
 * which holds the accounts. Its base URL is the app's setting com.oz.api.OZAPI2.hostname, read by
 * name because the stand-ins are compiled before the app's own classes.
 */
final class AuthBackend {

    /** Status code and JSON body of one answer; code 0 when the backend could not be reached. */
    static final class Answer {
        final int code;
        final JSONObject body;

        Answer(int code, JSONObject body) {
            this.code = code;
            this.body = body;
        }

        boolean isSuccess() {
            return code >= 200 && code < 300;
        }

        /** The object under "data", where the backend puts its payload. */
        JSONObject data() {
            return body.optJSONObject("data");
        }
    }

    private AuthBackend() {
    }

    static String hostname() {
        try {
            return (String) Class.forName("com.oz.api.OZAPI2").getField("hostname").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("com.oz.api.OZAPI2.hostname is not available", e);
        }
    }

    /**
     * Any IOException or malformed JSON becomes code 0 with an empty body, so callers never see an
     * exception; a status of 400 or above is read from the error stream, and an empty body becomes
     * an empty object.
     */
    static Answer request(String method, String path, String accessToken, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(hostname() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            return new Answer(code, text.isEmpty() ? new JSONObject() : new JSONObject(text));
        } catch (IOException | JSONException e) {
            return new Answer(0, new JSONObject());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Takes keys and values alternately, as json("email", e, "password", p); an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    static JSONObject json(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String read(InputStream in) throws IOException {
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
