// Replacement for the tracker SDK, which no registry serves: asks how many events the tracker has stored.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetStoredEventsCount extends BaseRequest {
}
