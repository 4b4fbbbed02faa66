// Replacement for the tracker SDK, which no registry serves: the tracker's trouble codes.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.DTCParam;

public class GetDiagTroubleCodesResponse extends BaseResponse {
    public DTC mDTC;

    public static class DTC {
        public DTCParam mDtc;
    }
}
