// Replacement for the tracker SDK, which no registry serves: asks for the vehicle's info.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetVehicleInfo extends BaseRequest {
}
