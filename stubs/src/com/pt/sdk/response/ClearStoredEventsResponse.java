// Replacement for the tracker SDK, which no registry serves: answer to clearing the stored events.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ClearStoredEventsResponse extends BaseResponse {
}
