package com.oz.api;

import org.json.JSONObject;

/**
 * One HTTP answer of the API: the status code and the body. A body that is a JSON object is kept
 * parsed: {"data": ..., "_links": {...}} on success, {"code": "...", "message": "..."} on failure.
 */
public class OZResponseData {

    private final Status status;
    private JSONObject jsonData;

    public OZResponseData(int code, String body) {
        this.status = new Status(code, body);
        try {
            this.jsonData = body != null && body.trim().startsWith("{") ? new JSONObject(body) : null;
        } catch (Exception e) {
            this.jsonData = null;
        }
    }

    /**
     * The "message" of a JSON body, or the body itself when it has none.
     */
    public String getErrorMessage() {
        if (jsonData != null && !jsonData.isNull("message")) {
            return jsonData.optString("message");
        }
        return status.getBody();
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    public JSONObject getJsonData() {
        return jsonData;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Any 2xx code.
     */
    public boolean isSuccessResponse() {
        return status.getCode() >= 200 && status.getCode() < 300;
    }

    public class Status {

        private final int code;
        private final String body;

        Status(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return getErrorMessage();
        }

        public int getStatusCode() {
            return code;
        }
    }
}
