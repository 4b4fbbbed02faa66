package com.sollaria.eldblelib;

/**
 * Payload: "Record: 3,<seqNum>,<unixTime>,<odometer>,<engineHours>", an engine-off record the box
 * stored.
 */
public class EldCachedEngineoffRecord extends EldCachedDataRecord {

    EldCachedEngineoffRecord(String cachedBroadCastString) {
        super(cachedBroadCastString);
    }
}
