/*
 * Carries a list of combined video objects beside a fragment tag kept as a plain string. The list
 * is stored and returned by reference, with no copy, so changes to it are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.CombinedVideoObject;

import java.util.ArrayList;

public class OZUpdateCombinedVideoListEvent {

    private ArrayList<CombinedVideoObject> objects;
    private String fragmentTag;

    public OZUpdateCombinedVideoListEvent(ArrayList<CombinedVideoObject> objects, String fragmentTag) {
        this.objects = objects;
        this.fragmentTag = fragmentTag;
    }

    public ArrayList<CombinedVideoObject> getObjects() {
        return objects;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }
}
