package com.oz.mobile.util.metrics;

import g.e.a.b_2;

/**
 * Process-wide singleton. It holds the context and start time shared by the moment and video
 * events.
 */
public class OZTrackerEvent {
  private static OZTrackerEvent ourInstance = new OZTrackerEvent();

  private String context = "";
  private long duration;
  private b_2 startTime;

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
   * Never returns null. With no start time set, each call returns a new b_2, which is not stored.
   */
  public b_2 getStartTime() {
    return (startTime != null) ? startTime : new b_2();
  }

  public void setStartTime(b_2 startTime) {
    this.startTime = startTime;
  }
}
