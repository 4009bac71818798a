package com.oz.mobile.ui.components;

import java.util.Date;

/**
 * Progress of a running slot, as a percentage for a ProgressBar with max 100.
 */
public class OZProgress {

    /**
     * 0 before from and 100 after until. For example, 30 minutes into a 2 hour slot gives 25.
     */
    public int calculateProgress(Date from, Date until) {
        long duration = until.getTime() - from.getTime();
        if (duration <= 0) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - from.getTime();
        long progress = elapsed * 100 / duration;
        return (int) Math.max(0, Math.min(100, progress));
    }
}
