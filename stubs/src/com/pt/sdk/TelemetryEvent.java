// Replacement for the tracker SDK, which no registry serves: one telemetry event: its sequence number,
// event code, position and time.
package com.pt.sdk;

public class TelemetryEvent {
    public Integer mSeq;
    public Integer mEvent;
    public GeolocParam mGeoloc;
    public DateTimeParam mDateTime;
}
