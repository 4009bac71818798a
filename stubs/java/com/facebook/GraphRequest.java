package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. There is no Facebook service here: a request
 * made with the current access token (one a test signed in, see login.LoginManager) succeeds, and
 * /me answers that account's fields from {@link #me}; any other request answers an error. The
 * answer arrives on the main thread.
 */
public class GraphRequest {

    /** The Graph /me fields of the account a test signs in; tests set it. */
    public static JSONObject me;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response;
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            response = new GraphResponse(null, new FacebookRequestError("No Facebook session on this device."));
        } else if ("me".equals(graphPath)) {
            response = new GraphResponse(me != null ? me : new JSONObject(), null);
        } else {
            response = new GraphResponse(new JSONObject(), null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}
