package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.Slot;

/**
 * Reads a slot again from the backend, e.g. after a purchase, and passes it to the listener.
 */
public class OZGetSlotsTask extends AsyncTask<Void, Void, Slot> {
    private final Slot slot;
    private final PlayerExoTasksListener listener;

    public OZGetSlotsTask(Slot slot, PlayerExoTasksListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    protected Slot doInBackground(Void... params) {
        return OZAPI2.getSlotUsingUrl(OZAPI2.hostname + "slots/" + this.slot.getId());
    }

    @Override
    protected void onPostExecute(Slot slot) {
        super.onPostExecute(slot);
        if (slot != null && this.listener != null) {
            this.listener.onGetSlotResponse(slot);
        }
    }
}
