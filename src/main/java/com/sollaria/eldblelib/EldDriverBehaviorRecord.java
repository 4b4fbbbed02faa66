package com.sollaria.eldblelib;

/**
 * Payload: "Driver:<values>", a driver behavior record. No caller reads its values, so the
 * payload is kept whole (getBroadcastString) and not split.
 */
public class EldDriverBehaviorRecord extends EldBroadcast {

    EldDriverBehaviorRecord() {
    }

    EldDriverBehaviorRecord(String eldBroadCastString) {
        super(eldBroadCastString);
    }
}
