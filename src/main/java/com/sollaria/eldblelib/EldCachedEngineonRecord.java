package com.sollaria.eldblelib;

/**
 * Payload: "Record: 2,<seqNum>,<unixTime>,<odometer>,<engineHours>", an engine-on record the box
 * stored.
 */
public class EldCachedEngineonRecord extends EldCachedDataRecord {

    EldCachedEngineonRecord(String cachedBroadCastString) {
        super(cachedBroadCastString);
    }
}
