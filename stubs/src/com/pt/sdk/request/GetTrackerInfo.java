// Replacement for the tracker SDK, which no registry serves: asks for the tracker's info.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetTrackerInfo extends BaseRequest {
}
