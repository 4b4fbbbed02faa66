// Replacement for the tracker SDK, which no registry serves: the app's ack of a live event, by sequence number and date string.
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckEvent extends BaseResponse {
    public String mSeq;
    public String mDate;

    public AckEvent(int status, String seq, String date) {
        mStatus = status;
        mSeq = seq;
        mDate = date;
    }
}
