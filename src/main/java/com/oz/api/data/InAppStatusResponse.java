package com.oz.api.data;

import com.oz.api.OZResponseData;

/**
 * The answer to a reported in-app purchase: the HTTP code, whether the purchase is active, and the
 * server's message when it failed.
 */
public class InAppStatusResponse {

    private int code;
    private boolean status;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Reads {"data": {"status": true}} on success; on failure the error message of the body.
     */
    public static InAppStatusResponse parse(OZResponseData responseData) {
        InAppStatusResponse response = new InAppStatusResponse();
        response.code = responseData.getStatus().getCode();
        if (responseData.isSuccessResponse()) {
            try {
                response.status = responseData.getJsonData().getJSONObject("data").optBoolean("status", false);
            } catch (Exception e) {
            }
        } else {
            response.errorMessage = responseData.getErrorMessage();
        }
        return response;
    }
}
