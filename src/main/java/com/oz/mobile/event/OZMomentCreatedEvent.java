/*
 * Carries one Moment, stored as passed in, with no copy and no null check.
 */
package com.oz.mobile.event;

import com.oz.api.data.Moment;

public class OZMomentCreatedEvent {

    private Moment moment;

    public OZMomentCreatedEvent(Moment moment) {
        this.moment = moment;
    }

    public Moment getMoment() {
        return moment;
    }
}
