package com.oz.mobile.util.metrics;

import org.joda.time.DateTime;

/**
 * Process-wide singleton. It holds the context and start time shared by the moment and video
 * events.
 */
public class OZTrackerEvent {
  private static OZTrackerEvent ourInstance = new OZTrackerEvent();

  private String context = "";
  private long duration;
  private DateTime startTime;

  public static OZTrackerEvent getInstance() {
    return ourInstance;
  }

  private OZTrackerEvent() {
  }

  public String getContext() {
    return context;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  /**
   * Never returns null. With no start time set, each call returns a new DateTime, which is not stored.
   */
  public DateTime getStartTime() {
    return (startTime != null) ? startTime : new DateTime();
  }

  public void setStartTime(DateTime startTime) {
    this.startTime = startTime;
  }
}
