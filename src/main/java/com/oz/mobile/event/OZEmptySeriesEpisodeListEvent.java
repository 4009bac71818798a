/*
 * Carries one boolean, read back through isEmpty(), set once in the constructor.
 */
package com.oz.mobile.event;

public class OZEmptySeriesEpisodeListEvent {

    private boolean empty;

    public OZEmptySeriesEpisodeListEvent(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
