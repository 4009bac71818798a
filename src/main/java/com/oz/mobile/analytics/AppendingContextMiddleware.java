package com.oz.mobile.analytics;

import b.f.a.J.b_2;
import b.f.a.c_2;
import b.f.a.y;

import com.oz.api.OZConnection2;
import com.oz.mobile.OZApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppendingContextMiddleware implements y {
    @Override
    public void intercept(y.a_2 chain) {
        b_2 original = chain.a();
        // A LinkedHashMap keeps the existing context keys in order. The puts below replace any
        // keys with the same names.
        Map<String, Object> newContext = new LinkedHashMap<>(original.f("context", c_2.class));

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

        // A rebuilt payload carrying the new context is passed on, instead of the original.
        chain.b(original.j().c(newContext).b());
    }
}
