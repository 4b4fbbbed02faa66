// Replacement for the tracker SDK, which no registry serves: the vehicle's info, in its values (VIN among them).
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetVehicleInfoResponse extends BaseResponse {
}
