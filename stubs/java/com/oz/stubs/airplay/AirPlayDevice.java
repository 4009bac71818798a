package com.oz.stubs.airplay;

/**
 * Stand-in for an AirPlay output device (a "_airplay._tcp." service found on the network), the
 * entry kept in OZMainActivity.deviceMap. The library the app used for it could not be identified,
 * and no AirPlay device is on this host.
 */
public class AirPlayDevice {
}
