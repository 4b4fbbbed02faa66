// Replacement for the tracker SDK, which no registry serves: what the TrackerManager hands to the app,
// on the main looper: the tracker's responses and requests, dashboard updates and firmware update steps.
package com.pt.sdk;

import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.ws.TrackerInfo;

import java.util.List;

public interface TrackerManagerCallbacks {
    void onRequest(String mac, StoredTelemetryEventRequest request);

    void onRequest(String mac, SPNEventRequest request);

    void onRequest(String mac, TelemetryEventRequest request);

    void onResponse(String mac, GetStoredEventsCountResponse response);

    void onResponse(String mac, RetrieveStoredEventsResponse response);

    void onResponse(String mac, ConfigureSPNEventResponse response);

    void onResponse(String mac, ClearStoredEventsResponse response);

    void onResponse(String mac, GetDiagTroubleCodesResponse response);

    void onResponse(String mac, ClearDiagTroubleCodesResponse response);

    void onResponse(String mac, SetSystemVarResponse response);

    void onResponse(String mac, GetSystemVarResponse response);

    void onResponse(String mac, GetTrackerInfoResponse response);

    void onResponse(String mac, GetVehicleInfoResponse response);

    /** The dashboard's values changed; list holds the indexes that changed. */
    void onVirtualDashboardUpdated(String mac, List<Integer> list);

    void onFileUpdateStarted(String mac, String fname);

    void onFileUpdateCompleted(String mac);

    void onFileUpdateFailed(String mac, TSError tsError);

    void onFileUpdateProgress(String mac, int progr);

    void onFwUptodate(String mac);

    void onFwUpdated(String mac, TrackerInfo trackerInfo);
}
