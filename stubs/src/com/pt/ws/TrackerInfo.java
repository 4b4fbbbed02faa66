// Replacement for the tracker SDK, which no registry serves: the tracker's product, firmware version and serial number.
package com.pt.ws;

public class TrackerInfo {
    public String product;
    public String firmware;
    public String serial;
}
