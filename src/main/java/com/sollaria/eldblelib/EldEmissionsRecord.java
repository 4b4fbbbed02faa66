package com.sollaria.eldblelib;

/**
 * Payload: "Emissions:<values>", a emissions record. No caller reads its values, so the
 * payload is kept whole (getBroadcastString) and not split.
 */
public class EldEmissionsRecord extends EldBroadcast {

    EldEmissionsRecord() {
    }

    EldEmissionsRecord(String eldBroadCastString) {
        super(eldBroadCastString);
    }
}
