/*
 * Tracks playback and sharing of one Moment. The constructor takes the channel and video from the
 * moment. Each track method runs only when all three are non-null; it adds fields to the event map
 * and starts an AsyncTask. Durations come from the start time held by the OZTrackerEvent
 * singleton, and played_from comes from its context, so those must be set before the finished or
 * stopped call.
 */
package com.oz.mobile.util.metrics;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.oz.api.data.Channel;
import com.oz.api.data.Moment;
import com.oz.api.data.Video;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import java.util.HashMap;
import java.util.Map;

public class OZMomentTrackerEvent {
  private Moment moment;
  private Channel channel;
  private Video video;
  /**
   * Shared by every track call on this instance: later calls overwrite keys such as duration, but
   * the map is never cleared, so keys from earlier calls stay.
   */
  Map<String, Object> event = new HashMap<>();

  public OZMomentTrackerEvent(Moment moment) {
    this.moment = moment;
    // The moment is dereferenced here, so a null moment throws NullPointerException before isValid
    // can reject it.
    this.channel = moment.getChannel();
    this.video = moment.getVideo();

    if (isValid()) {
      setupMomentTrackerEvent();
    }
  }

  private void setupMomentTrackerEvent() {

  }

  private boolean isValid() {
    return this.channel != null && this.video != null && this.moment != null;
  }

  public void trackPlayedMoment() {
    if (isValid()) {
      event.put("played_from", OZTrackerEvent.getInstance().getContext());
      new OZTrackMomentPlayedEvent().execute();
    }
  }

  public void trackSharedMoment(String platform) {
    if (isValid()) {
      // Stored as given, so a null platform is kept as a null value.
      event.put("platform", platform);
      new OZTrackMomentSharedEvent().execute();
    }
  }

  /**
   * Starts the same task as trackSharedMoment but adds no key of its own.
   */
  public void trackCreatedMoment() {
    if (isValid()) {
      new OZTrackMomentSharedEvent().execute();
    }
  }

  public void trackFinishedMoment() {
    if (isValid()) {
      // Seconds as a double, with a fraction, computed from the singleton's start time.
      event.put("duration", calculateDuration());
      event.put("played_from", OZTrackerEvent.getInstance().getContext());
      new OZTrackMomentPlayedEvent().execute();
    }
  }

  public void trackStoppedMoment() {
    if (isValid()) {
      event.put("duration", calculateDuration());
      event.put("played_from", OZTrackerEvent.getInstance().getContext());
      new OZTrackMomentPlayedEvent().execute();
    }
  }

  /**
   * Elapsed seconds since the shared start time. Example: a getMillis() difference of 2500 gives 2.5. With
   * no start time set, getStartTime returns a fresh object, so the result is about 0.
   */
  private double calculateDuration() {
    BaseDateTime now = new DateTime();
    DateTime startTime =
      (OZTrackerEvent.getInstance().getStartTime() != null) ? OZTrackerEvent.getInstance().getStartTime() : new DateTime();
    long duration = now.getMillis() - startTime.getMillis();

    return (double) duration / 1000;
  }

  /**
   * Non-static inner task, so it holds a reference to this tracker while it runs.
   */
  @SuppressLint("StaticFieldLeak")
  private class OZTrackMomentPlayedEvent extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
      return true;
    }
  }

  @SuppressLint("StaticFieldLeak")
  private class OZTrackMomentSharedEvent extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
      return true;
    }
  }
}
