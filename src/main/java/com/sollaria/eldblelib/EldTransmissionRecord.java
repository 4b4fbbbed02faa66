package com.sollaria.eldblelib;

/**
 * Payload: "Transmission:<values>", a transmission record. No caller reads its values, so the
 * payload is kept whole (getBroadcastString) and not split.
 */
public class EldTransmissionRecord extends EldBroadcast {

    EldTransmissionRecord() {
    }

    EldTransmissionRecord(String eldBroadCastString) {
        super(eldBroadCastString);
    }
}
