/*
 * Tracks play, stop and finish of one video on one channel. Each call checks that both are
 * non-null and then starts an AsyncTask. Stop and finish also compute the elapsed time from the
 * start time held by the OZTrackerEvent singleton.
 */
package com.oz.mobile.util.metrics;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.oz.api.data.Channel;
import com.oz.api.data.Video;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import java.util.HashMap;
import java.util.Map;

public class OZVideoTrackerEvent {
  Map<String, Object> videoPlayedEvent = new HashMap<>();
  private Channel channel;
  private Video video;

  /**
   * Either argument may be null; the object is still built, but every track call then does
   * nothing.
   */
  public OZVideoTrackerEvent(Video video, Channel channel) {
    this.video = video;
    this.channel = channel;

    if (channel != null && video != null) {
      setupVideoTrackerEvent();
    }
  }

  private void setupVideoTrackerEvent() {
  }

  public void trackVideoPlayed() {
    if (isValid()) {
      new OZTrackVideoPlayedEvent().execute();
    }
  }

  public void trackVideoStopped() {
    if (isValid()) {
      calculateDuration();
      new OZTrackVideoPlayedEvent().execute();
    }
  }

  /**
   * Elapsed seconds since the shared start time. Example: a getMillis() difference of 90500 gives 90.5 as
   * the return value and 90 whole seconds.
   */
  private double calculateDuration() {
    BaseDateTime now = new DateTime();
    DateTime startTime =
      (OZTrackerEvent.getInstance().getStartTime() != null) ? OZTrackerEvent.getInstance().getStartTime() : new DateTime();

    long duration = now.getMillis() - startTime.getMillis();
    long seconds = duration / 1000;

    return (double) duration / 1000;
  }

  /**
   * Public so callers can check before tracking; it also guards each track method here.
   */
  public boolean isValid() {
    return channel != null && video != null;
  }

  public void trackVideoFinished() {
    if (isValid()) {
      calculateDuration();
      new OZTrackVideoPlayedEvent().execute();
    }
  }

  /**
   * Non-static inner task, so it holds a reference to this tracker while it runs.
   */
  @SuppressLint("StaticFieldLeak")
  private class OZTrackVideoPlayedEvent extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... voids) {
        return true;
    }
  }
}
