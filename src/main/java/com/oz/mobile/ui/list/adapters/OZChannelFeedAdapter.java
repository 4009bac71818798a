/*
 * OZFeedAdapter for a channel's feeds, built with fixed constructor arguments.
 * updateNowPlayingSlot scans the items for now-playing-linear FeedObjects whose slot id matches
 * the previous slot. It copies the new slot's fields into that existing Slot in place and redraws
 * each matching row.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.api.data.FeedObject;
import com.oz.api.data.Slot;
import com.oz.mobile.ui.components.OZRecyclerView;

/**
 * A channel's home and news feeds, shown inside the club page.
 */
public class OZChannelFeedAdapter extends OZFeedAdapter {

    public OZChannelFeedAdapter(Context context, OZRecyclerView recyclerView, Fragment fragment) {
        // The null and the two true flags are passed through to OZFeedAdapter, which defines what
        // they mean.
        super(context, recyclerView, fragment, null, true, true);
    }

    /**
     * The now-playing card that showed the previous slot takes over the new one.
     */
    public void updateNowPlayingSlot(Slot previousSlot, Slot nowPlayingSlot) {
        for (int i = 0; i < items.size(); i++) {
            // Rows that are not FeedObjects are skipped.
            if (!(items.get(i) instanceof FeedObject)) {
                continue;
            }
            FeedObject feedObject = (FeedObject) items.get(i);
            Slot slot = feedObject.getSlot();
            // Ids are compared with equals on the card's slot id, so previousSlot and each
            // matching card's slot id must be non-null.
            if ("now-playing-linear".equals(feedObject.getType()) && slot != null && slot.getId().equals(previousSlot.getId())) {
                // The fields are copied into the existing Slot, so anything else holding this
                // object sees the new slot too. Each matching card is updated, not just the first.
                slot.setId(nowPlayingSlot.getId());
                slot.setType(nowPlayingSlot.getType());
                slot.setFrom(nowPlayingSlot.getFrom());
                slot.setUntil(nowPlayingSlot.getUntil());
                slot.setVideo(nowPlayingSlot.getVideo());
                slot.setVideoId(nowPlayingSlot.getVideoId());
                slot.setLinks(nowPlayingSlot.getLinks());
                slot.setMeta(nowPlayingSlot.getMeta());
                slot.setStreamUrl(nowPlayingSlot.getStreamUrl());
                slot.setChannel(nowPlayingSlot.getChannel());
                notifyItemChanged(i);
            }
        }
    }
}
