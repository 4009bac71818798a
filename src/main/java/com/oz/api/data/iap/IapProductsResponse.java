package com.oz.api.data.iap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store products offered for a channel or video, under {"data": {"canPlay": false, "iapProducts": [...]}}.
 */
public class IapProductsResponse implements Serializable {

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    /**
     * Reads the body of a success response. A body without "iapProducts" gives an empty list, and
     * one without "canPlay" a null canPlay.
     */
    public static IapProductsResponse parse(JSONObject json) {
        IapProductsResponse response = new IapProductsResponse();
        try {
            JSONObject data = json.getJSONObject("data");
            response.data.canPlay = data.isNull("canPlay") ? null : data.getBoolean("canPlay");
            JSONArray products = data.getJSONArray("iapProducts");
            for (int i = 0; i < products.length(); i++) {
                response.data.iapProducts.add(new IapProduct().parse(products.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * canPlay is true when the user may already play without buying.
     */
    public static class Data implements Serializable {

        private Boolean canPlay;
        private List<IapProduct> iapProducts = new ArrayList<>();

        public Boolean getCanPlay() {
            return canPlay;
        }

        public List<IapProduct> getIapProducts() {
            return iapProducts;
        }

        public void setIapProducts(List<IapProduct> iapProducts) {
            this.iapProducts = iapProducts;
        }
    }
}
