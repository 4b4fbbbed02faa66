// Replacement for the tracker SDK, which no registry serves: answer to setting a system variable.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class SetSystemVarResponse extends BaseResponse {
}
