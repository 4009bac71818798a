/*
 * Carries a device name as a plain string, kept unchanged.
 */
package com.oz.mobile.event;

public class OZConcurrentStreamsEvent {

    private String deviceName;

    public OZConcurrentStreamsEvent(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
