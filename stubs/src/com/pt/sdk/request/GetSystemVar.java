// Replacement for the tracker SDK, which no registry serves: asks for one system variable by its tag.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

public class GetSystemVar extends BaseRequest {
    public String mTag;

    public GetSystemVar(SystemVar var) {
        this(var.mVal);
    }

    public GetSystemVar(String tag) {
        mTag = tag;
    }
}
