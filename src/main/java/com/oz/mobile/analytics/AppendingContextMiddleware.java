/*
 * A Segment middleware that rewrites each payload's context before it is sent. It copies the
 * existing context, adds fixed app identifiers, a page map, a tracker id and the user-agent header
 * that OZConnection2 builds from OZApp's static version number, then passes the rebuilt payload
 * down the chain.
 */
package com.oz.mobile.analytics;

import com.segment.analytics.integrations.BasePayload;
import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Middleware;

import com.oz.api.OZConnection2;
import com.oz.mobile.OZApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppendingContextMiddleware implements Middleware {
    @Override
    public void intercept(Middleware.Chain chain) {
        BasePayload original = chain.payload();
        // Copies the original context into a LinkedHashMap, which keeps the original key order;
        // the puts below replace any existing entries with the same keys.
        Map<String, Object> newContext = new LinkedHashMap<>(original.getValueMap("context", AnalyticsContext.class));

        String appVersionNumber = OZApp.getApplicationVersionNumber();
        String userAgentHeader = new OZConnection2(appVersionNumber).getUserAgentHeader();
        Map<String, String> page = new HashMap<>();

        page.put("url", "app.android.drsports");
        page.put("path", "app");
        page.put("title", "drsports");
        newContext.put("group_id", "Organization/drsports");
        newContext.put("hostname", "app.android.drsports");
        newContext.put("userAgent", userAgentHeader);
        newContext.put("tracker", "YOUR_GA_TRACKING_ID");
        newContext.put("page", page);

        // Forwarding only the rebuilt payload means every later middleware and destination sees
        // the added context.
        chain.proceed(original.toBuilder().context(newContext).build());
    }
}
