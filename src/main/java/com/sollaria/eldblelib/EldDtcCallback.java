package com.sollaria.eldblelib;

/**
 * Gets the box's trouble codes once EldManager.EnableDTCData is on. Override onDtcDetected; this
 * base does nothing with them.
 */
public class EldDtcCallback {
    public void onDtcDetected(String dtcStatus, String dtcCode) {
    }
}
