/*
 * A track event "Low Data Mode Changed" that carries the new setting as "true" or "false" under
 * low_data_mode.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class LowDataModeEvent extends AnalyticsEvent {

    public LowDataModeEvent(boolean isLowDataMode) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("low_data_mode", String.valueOf(isLowDataMode));

        track("Low Data Mode Changed");
        setMetadata(metadata);
    }
}
