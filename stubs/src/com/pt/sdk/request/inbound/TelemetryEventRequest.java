// Replacement for the tracker SDK, which no registry serves: a live telemetry event the tracker sends; it may carry the LIVE_EVENT key.
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;

public class TelemetryEventRequest extends BaseRequest {
    public TelemetryEvent mTm;
}
