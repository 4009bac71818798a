/*
 * Carries a list of slots, stored and returned by reference, so changes to it are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.Slot;

import java.util.ArrayList;

public class OZUpdateNowPlayingEvent {

    private ArrayList<Slot> slots;

    public OZUpdateNowPlayingEvent(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }
}
