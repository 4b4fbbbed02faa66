// Replacement for the tracker SDK, which no registry serves: answer to configuring an SPN event.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ConfigureSPNEventResponse extends BaseResponse {
    public int mType;
}
