package com.oz.stubs.airplay;

/**
 * Stand-in for the AirPlay library's device calls (see AirPlayDevice): a device that has left the
 * network is disconnected. With no AirPlay device on this host there is no connection to close.
 */
public final class AirPlay {

    private AirPlay() {
    }

    public static void disconnect(AirPlayDevice device) {
    }
}
