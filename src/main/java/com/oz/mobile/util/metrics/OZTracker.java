/*
 * Static helpers that turn error details into named analytics events. Each helper builds a
 * property map, and track wraps it in a TrackerEvent, whose constructor converts every value to a
 * String before OZAnalytics logs it for the application. The instance side keeps a Context and
 * User for connection-type and app-version lookups.
 */
package com.oz.mobile.util.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.AnalyticsEvent;
import com.oz.mobile.ui.OZBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class OZTracker extends OZBaseActivity {

  private static Map<String, Object> globalProperties = new HashMap<>();
  Context context;
  User user;

  public OZTracker(Context context, User user) {
    this.user = user;
    this.context = context;
  }

  /**
   * video must be non-null; channel may be null, in which case "Channel ID" is left out.
   */
  public static void trackPlayBackError(Video video, Channel channel) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("Video title", video.getTitle());
    properties.put("Video ID", video.getId());

    if (channel != null) {
      properties.put("Channel ID", channel.getId());
    }
    track("Playback Error", properties);
  }

  public static void trackLoadingError(String screen, String description) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("Screen", screen);
    properties.put("Error", description);
    track("Loading Error", properties);
  }

  /**
   * Sends the built properties as a track event to the app's analytics services (Segment and
   * Firebase, through OZAnalytics), the values as text.
   */
  private static void track(String name, Map<String, Object> properties) {
    OZAnalytics.with(OZApp.get()).log(new TrackerEvent(name, properties));
  }

  private static class TrackerEvent extends AnalyticsEvent {

    /**
     * String.valueOf turns a null value into the text "null", so a null description is sent as
     * "null". The name and metadata are both set here, before log receives the event.
     */
    TrackerEvent(String name, Map<String, Object> properties) {
      HashMap<String, String> metadata = new HashMap<>();
      for (Map.Entry<String, Object> entry : properties.entrySet()) {
        metadata.put(entry.getKey(), String.valueOf(entry.getValue()));
      }
      // Resolves to AnalyticsEvent's one-argument track, not the enclosing two-argument
      // OZTracker.track.
      track(name);
      setMetadata(metadata);
    }
  }

  /**
   * Gives the active network's type name, such as "WIFI" or "MOBILE".
   */
  private String getConnectionType() {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

    return activeNetwork.getTypeName();
  }

  /**
   * Returns versionName for the package that getPackageName() names, or "" when the lookup throws
   * NameNotFoundException.
   */
  private String getAppVersion() {
    PackageInfo pInfo = null;
    try {
      pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return "";
    }

    return pInfo.versionName;
  }
}
