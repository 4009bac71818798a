/*
 * Carries a list of visible positions, stored and returned by reference, so changes to it are
 * shared.
 */
package com.oz.mobile.event;

import java.util.ArrayList;

public class OZStartHomeMomentsEvent {

    private ArrayList<Integer> visiblePositions;

    public OZStartHomeMomentsEvent(ArrayList<Integer> visiblePositions) {
        this.visiblePositions = visiblePositions;
    }

    public ArrayList<Integer> getVisiblePositions() {
        return visiblePositions;
    }
}
