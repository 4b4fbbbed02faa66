package com.norlelor.iosx_plugin;

/**
 * The ELD box's identity as getTrackerInfo reports it, serialised with Gson.
 */
public class TrackerInfo {
    final String name;
    final String firmwareVersion;
    final String address;

    TrackerInfo(String name, String firmwareVersion, String address) {
        this.name = name;
        this.firmwareVersion = firmwareVersion;
        this.address = address;
    }
}
