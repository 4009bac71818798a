/*
 * Turns a backend response whose "data" is a JSON array into a list of Datum objects, or records
 * an OZError when the response failed or parsing threw.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Standings
 */
public class Standings extends OZPagination implements Serializable {

    private static final String TAG = Standings.class.getSimpleName();

    /**
     * Stays null until a successful response with a non-null "data" array has been parsed.
     */
    private List<Datum> data = null;
    private OZError error;


    public List<Datum> getData() {
        return data;
    }


    public OZError getError() {
        return error;
    }


    public Standings parse(OZResponseData backendResponse) {


        try {

            if (backendResponse.isSuccessResponse()) {
                JSONObject full = backendResponse.getJsonData();
                if (full.isNull("data") == false) {
                    // Unlike in Slots, the array sits directly under "data"; each element is
                    // passed to Datum.parse with false.
                    JSONArray data = full.getJSONArray("data");
                    ArrayList<Datum> parsedData = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        parsedData.add(new Datum().parse(data.getJSONObject(i), false));
                    }
                    // Stored only after the whole array has parsed, so a failure in the middle of
                    // the loop leaves data unchanged.
                    setData(parsedData);
                }

            } else {
                setError(backendResponse);
            }


        } catch (Exception e) {
            error = new OZError();
        }



        return this;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }


    public void setError(OZResponseData backendResponse) {
        error = new OZError();
        // The status code is recorded before the body is parsed, so a non-JSON body still leaves
        // it set while errorCode stays unset.
        error.setStatusCode(backendResponse.getStatus().getCode());
        String errorResponse = backendResponse.getStatus().getBody();
        try{
            JSONObject json = new JSONObject(errorResponse);
            error.setErrorCode(json.optString("code"));
        }catch(Exception e){
        }
    }

}
