package com.oz.stubs.airplay;

/**
 * Stand-in for an AirPlay output device (a "_airplay._tcp." service found on the network), the
 * entry kept in OZMainActivity.deviceMap under its address. The library the app used for it could
 * not be identified, and no AirPlay device is on this host.
 */
public class AirPlayDevice {

    private final String name;
    private final String address;

    public AirPlayDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The name the device announces, shown in the output list. */
    public String getName() {
        return name;
    }

    /** The device's network address, its key in the device map. */
    public String getAddress() {
        return address;
    }
}
