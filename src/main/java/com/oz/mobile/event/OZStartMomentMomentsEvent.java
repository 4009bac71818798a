/*
 * Carries a list of visible positions, stored and returned by reference, so changes to it are
 * shared.
 */
package com.oz.mobile.event;

import java.util.ArrayList;

public class OZStartMomentMomentsEvent {

    private ArrayList<Integer> visiblePositions;

    public OZStartMomentMomentsEvent(ArrayList<Integer> visiblePositions) {
        this.visiblePositions = visiblePositions;
    }

    public ArrayList<Integer> getVisiblePositions() {
        return visiblePositions;
    }
}
