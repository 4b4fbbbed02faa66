// Replacement for the tracker SDK, which no registry serves: an event's position.
package com.pt.sdk;

public class GeolocParam {
    public Double latitude;
    public Double longitude;
}
