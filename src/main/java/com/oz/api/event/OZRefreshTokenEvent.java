package com.oz.api.event;

/**
 * Posted on the app's EventBus when the API answers that the access token has expired; the app
 * then asks for a new one.
 */
public class OZRefreshTokenEvent {

    public OZRefreshTokenEvent() {
    }
}
