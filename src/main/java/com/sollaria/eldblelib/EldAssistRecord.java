package com.sollaria.eldblelib;

/**
 * Payload: "Assist:<values>", a driver assist record. No caller reads its values, so the
 * payload is kept whole (getBroadcastString) and not split.
 */
public class EldAssistRecord extends EldBroadcast {

    EldAssistRecord() {
    }

    EldAssistRecord(String eldBroadCastString) {
        super(eldBroadCastString);
    }
}
