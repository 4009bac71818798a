/*
 * Builds an identify analytics event whose name is the given user id and whose metadata holds one
 * fixed group_id entry.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class IdentifyEvent extends AnalyticsEvent{

    public IdentifyEvent(String userId) {

        final HashMap<String, String> metadataItems = new HashMap<String, String>();
        metadataItems.put("group_id", "Organization/example-org");


        this.setEventType(EventType.IDENTIFY);
        this.setName(userId);
        this.setMetadata(metadataItems);
    }
}
