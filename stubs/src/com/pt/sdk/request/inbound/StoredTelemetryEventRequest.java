// Replacement for the tracker SDK, which no registry serves: one stored event, sent after RetrieveStoredEvents.
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;

public class StoredTelemetryEventRequest extends BaseRequest {
    public TelemetryEvent mTm;
}
