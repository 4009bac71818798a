/*
 * Keeps only a JSON body and an error; the SDK's response also carries its request and raw text.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph answer (see GraphRequest).
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
