/*
 * A backend that receives each analytics event through log.
 */
package com.oz.mobile.analytics;

import com.oz.mobile.analytics.events.AnalyticsEvent;

public interface AnalyticsService {
    void log(AnalyticsEvent event);
}
