// Replacement for the tracker SDK, which no registry serves: one system variable: its tag and value.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetSystemVarResponse extends BaseResponse {
    public String mTag;
    public String mVal;
}
