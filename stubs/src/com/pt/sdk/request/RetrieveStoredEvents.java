// Replacement for the tracker SDK, which no registry serves: asks the tracker to send its stored events.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class RetrieveStoredEvents extends BaseRequest {
}
