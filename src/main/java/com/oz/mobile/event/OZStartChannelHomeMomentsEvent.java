/*
 * Carries a list of visible positions. The list is stored and returned by reference, so any change
 * to it is seen by both sides.
 */
package com.oz.mobile.event;

import java.util.ArrayList;

public class OZStartChannelHomeMomentsEvent {

    private ArrayList<Integer> visiblePositions;

    public OZStartChannelHomeMomentsEvent(ArrayList<Integer> visiblePositions) {
        this.visiblePositions = visiblePositions;
    }

    public ArrayList<Integer> getVisiblePositions() {
        return visiblePositions;
    }
}
