package com.oz.api.data;

import com.oz.api.OZResponseData;
import com.oz.api.util.OZUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of the paged lists. The URLs of the next and previous pages come from the "_links" of the
 * list response: {"_links": {"next": {"href": url}, "previous": {"href": url}}}.
 */
public abstract class OZPagination implements Serializable {

    private String nextUrl;
    private String previousUrl;

    public String getNextUrl() {
        return nextUrl;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    /**
     * A missing link, or a response that is not a JSON object, leaves that URL null.
     */
    public void parsePagination(OZResponseData responseData) {
        JSONObject links = responseData.getJsonData() != null ? responseData.getJsonData().optJSONObject("_links") : null;
        setNextUrl(href(links, "next"));
        setPreviousUrl(href(links, "previous"));
    }

    private static String href(JSONObject links, String name) {
        JSONObject link = links != null ? links.optJSONObject(name) : null;
        return link != null ? OZUtil.jsonNullableOptString(link, "href") : null;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }
}
