package com.oz.api.data;

import java.io.Serializable;

/**
 * A failed API call: the HTTP status code and the "code" of the error body, such as
 * "ClientOutOfDate" or "MaintenanceMode".
 */
public class OZError implements Serializable {

    private int statusCode;
    private String errorCode;

    public OZError() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
