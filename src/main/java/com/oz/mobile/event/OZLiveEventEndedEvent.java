/*
 * Carries one Slot, stored as passed in, with no copy and no null check.
 */
package com.oz.mobile.event;

import com.oz.api.data.Slot;

public class OZLiveEventEndedEvent {

    private Slot slot;

    public OZLiveEventEndedEvent(Slot slot) {
        this.slot = slot;
    }

    public Slot getSlot() {
        return slot;
    }
}
