/*
 * Holds the playback addresses and cookie details for a stream, or an error message, read from a
 * JSON object by parse. A JSON "message" key switches parse into error mode, where only
 * errorMessage is set and every URL field keeps its earlier value.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

public class StreamUrl extends OZObject2 {

    private static final String TAG = StreamUrl.class.getSimpleName();

    private String url;

    private String token;

    private String cookieName;

    private String cookieUrl;

    private String errorMessage;

    private String cdnUrl;

    private String chromecastUrl;

    private String airplayUrl;


    public String getAirplayUrl() {
        return airplayUrl;
    }


    public String getCdnUrl() {
        return cdnUrl;
    }


    public String getChromecastUrl() {
        return chromecastUrl;
    }


    public String getCookieName() {
        return cookieName;
    }


    public String getCookieUrl() {
        return cookieUrl;
    }


    public String getErrorMessage() {
        return errorMessage;
    }


    public String getToken() {
        return token;
    }


    public String getUrl() {
        return url;
    }

    /**
     * Returns this instance, filled in place. With has_data true, fields are read from json's
     * "data" object; with false they are read from json itself, as when Slot passes an embedded
     * object.
     */
    public StreamUrl parse(JSONObject json, boolean has_data) {
        try {

            // isNull is true for a missing key or an explicit null, so only a real message value
            // selects this branch. For example, {"message": "expired"} sets errorMessage to
            // "expired" and sets no URLs.
            if (json.isNull("message") == false) {
                setErrorMessage(json.optString("message", ""));
            } else {
                // A missing "data" throws here; the exception is swallowed and every field keeps
                // its earlier value.
                json = has_data ? (JSONObject) json.get("data") : json;
                setUrl(OZUtil.jsonNullableOptString(json, "url"));
                setToken(OZUtil.jsonNullableOptString(json, "token"));
                setCdnUrl(OZUtil.jsonNullableOptString(json, "cdnUrl"));
                setCookieName(OZUtil.jsonNullableOptString(json, "cookieName"));
                setCookieUrl(OZUtil.jsonNullableOptString(json, "cookieUrl"));
                setChromecastUrl(OZUtil.jsonNullableOptString(json, "chromecastUrl"));
                setAirplayUrl(OZUtil.jsonNullableOptString(json, "airplayUrl"));
            }
        } catch (Exception e) {
        }
        return this;
    }
    /**
     * @param airplayUrl The airplayUrl
     */
    public void setAirplayUrl(String airplayUrl) {
        this.airplayUrl = airplayUrl;
    }

    /**
     * @param cdnUrl The cdnUrl
     */
    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    /**
     * @param chromecastUrl The chromecastUrl
     */
    public void setChromecastUrl(String chromecastUrl) {
        this.chromecastUrl = chromecastUrl;
    }

    /**
     * @param cookieName The cookieName
     */
    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    /**
     * @param cookieUrl The cookieUrl
     */
    public void setCookieUrl(String cookieUrl) {
        this.cookieUrl = cookieUrl;
    }

    /**
     * @param errorMessage The errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @param token The token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @param url The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
