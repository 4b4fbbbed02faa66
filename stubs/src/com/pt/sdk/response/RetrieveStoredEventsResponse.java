// Replacement for the tracker SDK, which no registry serves: answer to RetrieveStoredEvents; the events follow.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class RetrieveStoredEventsResponse extends BaseResponse {
}
