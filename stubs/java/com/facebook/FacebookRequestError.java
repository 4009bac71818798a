package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph request error (see GraphRequest).
 */
public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
