// Replacement for the tracker SDK, which no registry serves: the app's ack of a stored event; the tracker then drops it.
package com.pt.sdk.response.outbound;

public class AckStoredEvent extends AckEvent {
    public AckStoredEvent(int status, String seq, String date) {
        super(status, seq, date);
    }
}
