package com.oz.api.data;

import com.oz.api.util.OZUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One day of a schedule: its date ("yyyy-MM-dd"), the URL of that day's slots and the slots already
 * loaded, which may be none.
 */
public class SlotSection extends OZObject2 {

    private static final String TAG = SlotSection.class.getSimpleName();

    private String date;
    private String link;
    private ArrayList<Slot> slots = new ArrayList<>();

    public SlotSection() {
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    /**
     * Reads "date", "link" and "slots", an array of slots that may be absent.
     */
    public SlotSection parse(JSONObject json, boolean hasData) {
        try {
            if (hasData) {
                json = json.getJSONObject("data");
            }
            setDate(OZUtil.jsonNullableOptString(json, "date"));
            setLink(OZUtil.jsonNullableOptString(json, "link"));
            ArrayList<Slot> parsedSlots = new ArrayList<>();
            JSONArray jsonSlots = json.optJSONArray("slots");
            if (jsonSlots != null) {
                for (int i = 0; i < jsonSlots.length(); i++) {
                    parsedSlots.add(new Slot().parse(jsonSlots.getJSONObject(i), false));
                }
            }
            setSlots(parsedSlots);
        } catch (Exception e) {
        }
        return this;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }
}
