package com.sollaria.eldblelib;

/**
 * Gets each record the box broadcasts, of a subscribed type: the record ProcessEldData stored as
 * the latest of its type, with the type it returned.
 */
public interface EldBleDataCallback {
    void OnDataRecord(EldBroadcast record, EldBroadcastTypes recordType);
}
