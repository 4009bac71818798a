/*
 * Seven strings of one store product, each read by parse from the key of the same name, with none
 * derived from another. There is no equals of its own, so two IapProduct objects count as the same
 * only when they are one instance.
 */
package com.oz.api.data.iap;

import com.oz.api.util.OZUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A product sold in the store: its store identifier, texts, pass type ("subscription..." or a
 * pass) and what it opens.
 */
public class IapProduct implements Serializable {

    private String productIdentifier;
    private String title;
    private String description;
    private String passType;
    private String videoId;
    private String communityId;
    private String availableInCountry;

    public String getAvailableInCountry() {
        return availableInCountry;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getDescription() {
        return description;
    }

    public String getPassType() {
        return passType;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public IapProduct parse(JSONObject json) {
        try {
            // Absent keys and JSON null give null, and a non-string value is turned into text, so
            // "videoId": 42 gives "42". A null json throws at this first read, and the catch
            // returns the product with no field changed.
            productIdentifier = OZUtil.jsonNullableOptString(json, "productIdentifier");
            title = OZUtil.jsonNullableOptString(json, "title");
            description = OZUtil.jsonNullableOptString(json, "description");
            passType = OZUtil.jsonNullableOptString(json, "passType");
            videoId = OZUtil.jsonNullableOptString(json, "videoId");
            communityId = OZUtil.jsonNullableOptString(json, "communityId");
            availableInCountry = OZUtil.jsonNullableOptString(json, "availableInCountry");
        } catch (Exception e) {
        }
        return this;
    }
}
