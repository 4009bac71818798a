/*
 * Watches a schedule list's scrolling and posts an OZUpdateScheduleListEvent carrying dy when the
 * list comes within ten items of its end while moving down, or of its start while moving up. The
 * loading flag allows one request at a time. It clears once the item count grows past
 * previousTotal or setEndOfSchedule is called. The end flags stop requests in one direction until
 * reset.
 */
package com.oz.mobile.ui.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZUpdateScheduleListEvent;

public class OZScheduleScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = "OZScheduleScrollListener";
    private int previousTotal;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;
    private boolean endOfPrevSchedule;
    private boolean endOfNextSchedule;


    public OZScheduleScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // A rise in the item count means the requested items arrived. Example: previousTotal 40,
        // count now 60: loading clears and 60 becomes the new baseline.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: 50 items, 8 visible, first visible 32: 50 - 8 = 42 <= 32 + 10, so the next part
        // is requested.
        if (dy >= 0
                && !loading
                && !endOfNextSchedule
                && totalItemCount > 0
                && totalItemCount - visibleItemCount <= (firstVisibleItem + 10)) {
            // End has been reached go to next schedule
            OZApp.get().getEventBus().post(new OZUpdateScheduleListEvent(dy));
            loading = true;
        } else if (dy < 0
                && !loading
                && !endOfPrevSchedule
                && totalItemCount > 0
                && firstVisibleItem <= 10
                && firstVisibleItem > 0) {
            // Beginning has been reached go to previous schedule
            OZApp.get().getEventBus().post(new OZUpdateScheduleListEvent(dy));
            // The backward case needs firstVisibleItem above 0, so a list resting at its very
            // first item posts nothing.
            loading = true;
        }
    }

    /**
     * A zero baseline makes any later non-empty count count as growth, which clears loading again.
     */
    public void reset() {
        previousTotal = 0;
        loading = true;
        endOfNextSchedule = false;
        endOfPrevSchedule = false;
    }

    /**
     * A non-negative direction marks the forward end and a negative one the backward end. loading
     * clears so the other direction can still request.
     */
    public void setEndOfSchedule(int direction) {
        if (direction >= 0) {
            endOfNextSchedule = true;
        } else {
            endOfPrevSchedule = true;
        }
        loading = false;
    }
}
