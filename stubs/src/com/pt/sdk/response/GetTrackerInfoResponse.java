// Replacement for the tracker SDK, which no registry serves: the tracker's info; its values may hold the VIN.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.ws.TrackerInfo;

public class GetTrackerInfoResponse extends BaseResponse {
    public TrackerInfo mTi;
}
