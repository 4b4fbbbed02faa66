package com.sollaria.eldblelib;

/**
 * Payload: "Diagnostic:<values>", a raw diagnostic record. No caller reads its values, so the
 * payload is kept whole (getBroadcastString) and not split.
 */
public class EldRawDiagnosticRecord extends EldBroadcast {

    EldRawDiagnosticRecord() {
    }

    EldRawDiagnosticRecord(String eldBroadCastString) {
        super(eldBroadCastString);
    }
}
