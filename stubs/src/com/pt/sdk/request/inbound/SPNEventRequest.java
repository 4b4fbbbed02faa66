// Replacement for the tracker SDK, which no registry serves: an SPN event the tracker sends; mSen is its event number.
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

public class SPNEventRequest extends BaseRequest {
    public int mSen;
}
