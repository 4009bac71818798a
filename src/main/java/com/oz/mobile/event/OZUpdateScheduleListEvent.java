/*
 * Holds an int direction set at construction and returned unchanged by its getter.
 */
package com.oz.mobile.event;

public class OZUpdateScheduleListEvent {

    private int direction;

    public OZUpdateScheduleListEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
