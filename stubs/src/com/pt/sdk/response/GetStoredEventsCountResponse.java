// Replacement for the tracker SDK, which no registry serves: how many events the tracker has stored.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetStoredEventsCountResponse extends BaseResponse {
    public int mCount;
}
