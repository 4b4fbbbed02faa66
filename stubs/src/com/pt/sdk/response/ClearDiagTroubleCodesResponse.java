// Replacement for the tracker SDK, which no registry serves: answer to clearing the trouble codes.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ClearDiagTroubleCodesResponse extends BaseResponse {
}
