// Replacement for the tracker SDK, which no registry serves: asks for the tracker's trouble codes.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetDiagTroubleCodes extends BaseRequest {
}
