// Replacement for the tracker SDK, which no registry serves: the app's ack of an SPN event.
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckSPNEvent extends BaseResponse {
    public int mSen;

    public AckSPNEvent(int status, int sen) {
        mStatus = status;
        mSen = sen;
    }
}
