/*
 * Holds one team's row of a league table, filled from JSON by parse and afterwards only read
 * through getters.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * One team row of a league table.
 */
public class Datum extends OZObject2 {

    private static final String TAG = Datum.class.getSimpleName();

    private String id;
    private String teamName;
    private String logoUrl;
    private Integer position;
    private Integer totalMatches;
    private Integer totalWins;
    private Integer totalLooses;
    private Integer totalDraws;
    private Integer totalPoints;

    public String getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getTotalDraws() {
        return totalDraws;
    }

    public Integer getTotalLooses() {
        return totalLooses;
    }

    public Integer getTotalMatches() {
        return totalMatches;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public Integer getTotalWins() {
        return totalWins;
    }

    public String getTeamName() {
        return teamName;
    }

    /**
     * A missing "logoUrl" reads as "" and a missing number as 0.
     */
    public Datum parse(JSONObject json, boolean hasData) {
        // With hasData the row is unwrapped from "data" first. A missing "data" throws, the catch
        // swallows it, and the object comes back with every field still null. For example,
        // {"position":3} parsed with hasData false gives position 3, the other counts 0 and
        // logoUrl "".
        try {
            if (hasData) {
                json = json.getJSONObject("data");
            }
            id = OZUtil.jsonNullableOptString(json, "id");
            teamName = OZUtil.jsonNullableOptString(json, "teamName");
            logoUrl = json.optString("logoUrl", "");
            // optInt also converts numbers sent as strings, such as "7" to 7, and falls back to 0
            // for anything it cannot convert.
            position = json.optInt("position", 0);
            totalMatches = json.optInt("totalMatches", 0);
            totalWins = json.optInt("totalWins", 0);
            totalLooses = json.optInt("totalLooses", 0);
            totalDraws = json.optInt("totalDraws", 0);
            totalPoints = json.optInt("totalPoints", 0);
        } catch (Exception e) {
        }
        return this;
    }
}
