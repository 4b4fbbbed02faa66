/*
 * Connects an Android app to a Bluetooth tracker through TrackerManager and passes the tracker's
 * data to Flutter. initService registers this object as the manager's connection observer and
 * callback receiver, connects, and queues the first requests. Requests are sent without waiting,
 * and the answers arrive later in the onResponse and onRequest overloads. Each overload gives its
 * result to the callback field set by the matching public method, and most of them clear that
 * field after use. Connection state, live telemetry, dashboard snapshots and firmware-update
 * progress go to Flutter as JSON strings through four event sinks. Any sink may be null. When a
 * disconnect is not intentional, a reconnect loop runs on a main-looper handler.
 */
package services;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseResponse;
import com.pt.sdk.DTCParam;
import com.pt.sdk.DateTimeParam;
import com.pt.sdk.GeolocParam;
import com.pt.sdk.SystemVar;
import com.pt.sdk.TSError;
import com.pt.sdk.TelemetryEvent;
import com.pt.sdk.TrackerManager;
import com.pt.sdk.TrackerManagerCallbacks;
import com.pt.sdk.request.GetDiagTroubleCodes;
import com.pt.sdk.request.GetStoredEventsCount;
import com.pt.sdk.request.GetSystemVar;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.GetVehicleInfo;
import com.pt.sdk.request.RetrieveStoredEvents;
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
import com.pt.sdk.response.outbound.AckEvent;
import com.pt.sdk.response.outbound.AckSPNEvent;
import com.pt.sdk.response.outbound.AckStoredEvent;
import com.pt.ws.TrackerInfo;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

import org.json.JSONException;
import org.json.JSONObject;

import utils.SimpleLogger;

/**
 * initService registers one instance as both the manager's connection observer and its callback
 * receiver. The fields below hold a single manager and a single current device, so each instance
 * serves one tracker connection at a time.
 */
public class TrackerService implements TrackerManagerCallbacks, ConnectionObserver {
    private static final String TAG = "TrackerService";
    /**
     * This limit applies per reconnect loop. The runnable checks it before counting an attempt, so
     * it makes three attempts and reports the disconnect on its fourth run.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    /**
     * This is the wait between a disconnect that is not intentional and the first reconnect
     * attempt.
     */
    private static final int RECONNECT_DELAY_MS = 1000;
    /**
     * Each attempt also posts a check for this long. If isReconnecting is still true when the
     * check runs, the same runnable is posted again for the next attempt.
     */
    private static final int RECONNECT_TIMEOUT_MS = 5000;

    /**
     * Serializes telemetry events, vehicle info, dashboard snapshots and tracker info into the
     * JSON strings sent to the sinks and logs.
     */
    private final Gson gson = new Gson();

    Context mContext;
    /**
     * cleanResources sets this to null and initService creates it again. Most request methods call
     * it without a null check inside a try block, so after cleanResources they only log the
     * exception.
     */
    private TrackerManager mTracker;
    /**
     * Each callback field holds one pending caller. A second call made before the response arrives
     * replaces the first caller, so only the latest one is answered.
     */
    private TrackerInfoCallback trackerInfoCallback;
    private VehicleInfoCallback vehicleInfoCallback;
    //Store events:
    StoreEventsCallback storeEventsCallback;
    private StoreEventsCountCallback storeEventsCountCallback;
    private DtcCodesCallback dtcCodesCallback;
    /**
     * Holds the last telemetry event forwarded to Flutter. setEldEventSink sends it again to a
     * newly attached sink.
     */
    TelemetryEvent _currentEvent;
    /**
     * Set on each successful connection and used as the target of reconnect attempts.
     */
    BluetoothDevice _currentDevice;
    private ConnectDeviceCallback _connectedDeviceCallback;
    EventChannel.EventSink connectionStateEventSink;
    EventChannel.EventSink eldEventSink;
    EventChannel.EventSink dashboardEventSink;
    EventChannel.EventSink progressUpdateEventSink;
    /**
     * isDeviceConnected returns this value while connected. It starts empty, so the method returns
     * an empty string until setRemoteId is called.
     */
    String remoteId = "";
    /**
     * Collects stored events as the tracker sends them, and is guarded by eventsLock in the
     * receive and complete paths. getStoredEvents clears it before a new retrieval.
     */
    private final List<TelemetryEvent> storedEvents = new ArrayList<>();
    /**
     * The event count from the last successful count response. Retrieval ends when
     * currentStoreEvent reaches it.
     */
    int storeEventsCount = 0;
    /**
     * Counts the stored events received since the last count response. The count response and
     * completeStoredEventsProcessing both reset it to 0.
     */
    int currentStoreEvent;
    /**
     * Runs reconnect attempts and their timeout checks on the main thread.
     * removeCallbacksAndMessages(null) cancels all of them together.
     */
    private Handler reconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of a reconnect attempt until cleanupReconnection runs. The timeout check
     * reads it to decide whether to try again.
     */
    private boolean isReconnecting = false;
    private Runnable reconnectRunnable;
    private final Object eventsLock = new Object();

    /**
     * The latest tracker and vehicle info responses. syncTracker and cleanResources clear them.
     */
    GetVehicleInfoResponse _vehicleInfo;
    GetTrackerInfoResponse _trackerInfo;

    /**
     * The manager created here has no observer or callbacks yet; only initService registers them.
     */
    public TrackerService(Context mContext)  {
        this.mContext = mContext;
        this.mTracker = new TrackerManager(this.mContext);
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }


    /**
     * Turns a disconnect reason code into the "reason" text of the disconnect JSON. For example,
     * REASON_LINK_LOSS gives "Link loss - connection dropped unexpectedly", and any code not
     * listed gives "Unknown reason".
     */
    String reasonToMessage(int reason) {
        switch (reason) {
            case ConnectionObserver.REASON_SUCCESS:
                return "Disconnected by user";
            case ConnectionObserver.REASON_TERMINATE_LOCAL_HOST:
                return "Disconnected by local device";
            case ConnectionObserver.REASON_TERMINATE_PEER_USER:
                return "Disconnected by remote device";
            case ConnectionObserver.REASON_LINK_LOSS:
                return "Link loss - connection dropped unexpectedly";
            case ConnectionObserver.REASON_NOT_SUPPORTED:
                return "Device not supported (missing required services)";
            case ConnectionObserver.REASON_CANCELLED:
                return "Connection cancelled";
            case ConnectionObserver.REASON_TIMEOUT:
                return "Connection timeout";
            default:
                return "Unknown reason";
        }
    }


    /**
     * Receives true from onDeviceReady and false from onDeviceFailedToConnect.
     */
    public interface ConnectDeviceCallback{
        void onResult(boolean result);
    }

    public interface DtcCodesCallback{
        void onResult(DTCParam dtcCodes);
    }

    /**
     * A null callback still replaces the stored one, and then no request is sent. The result comes
     * in onResponse for GetDiagTroubleCodesResponse. This callback is not cleared there, so later
     * DTC responses also reach it.
     */
    public void getDtcCode(DtcCodesCallback callback){
        try{
            this.dtcCodesCallback = callback;
            if (callback == null) {
                return;
            }

            GetDiagTroubleCodes request = new GetDiagTroubleCodes();
            mTracker.sendRequest(request, null, null);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }


    /**
     * Ends any reconnect loop by removing every pending post, both queued attempts and timeout
     * checks. It is called on connection, on an intentional disconnect, before a new loop is
     * built, when the attempt limit is reached, and in cleanResources.
     */
    private void cleanupReconnection() {
        isReconnecting = false;
        reconnectHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onDeviceConnecting(@NonNull BluetoothDevice device) {
        SimpleLogger.showMessage("ConnectionObserver connecting to " + device.getName());
    }

    /**
     * Records the device for later reconnects and stops a running reconnect loop. Stopping the
     * loop also removes its pending timeout check, so no further attempt follows. The connect
     * callback is answered later, in onDeviceReady.
     */
    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        _currentDevice = device;
        SimpleLogger.showMessage("ConnectionObserver connected to " + device.getName());
        try {
            cleanupReconnection();
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {
        // Reports false to the connect callback and sends {"code":1} to the connection sink
        // without a reason. No reconnect loop starts from here.
        SimpleLogger.showMessage("ConnectionObserver FailedToConnect to " + device.getName());
        if (_connectedDeviceCallback != null) _connectedDeviceCallback.onResult(false);
        final JSONObject data = new JSONObject();

        // Populate the data object with event details
        try {
            data.put("code", 1);

            // Convert the JSON object to a string
            String jsonString = data.toString();
            // Deliver the event to the Flutter stream
            if (connectionStateEventSink != null)
                connectionStateEventSink.success(jsonString);
        } catch (JSONException e) {
            SimpleLogger.showMessage(e.getMessage());
            if (_connectedDeviceCallback != null) _connectedDeviceCallback.onResult(false);
        }
    }

    @Override
    public void onDeviceReady(@NonNull BluetoothDevice device) {
        // Reports true to the connect callback and sends {"code":0} to the connection sink.
        SimpleLogger.showMessage("ConnectionObserver DeviceReady  " + device.getName());
        if (_connectedDeviceCallback != null) _connectedDeviceCallback.onResult(true);

        final JSONObject data = new JSONObject();

        // Populate the data object with event details
        try {
            data.put("code", 0);

            // Convert the JSON object to a string
            String jsonString = data.toString();
            if (connectionStateEventSink != null)
                connectionStateEventSink.success(jsonString);
        } catch (JSONException e) {
            SimpleLogger.showMessage(e.getMessage());
            if (_connectedDeviceCallback != null) _connectedDeviceCallback.onResult(false);
        }
    }

    @Override
    public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        SimpleLogger.showMessage("ConnectionObserver DeviceDisconnecting to " + device.getName());
    }

    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
        // Builds {"code":1,"reason":...}. A disconnect by the user or by the local host is sent at
        // once. Any other reason holds the payload back and starts reconnecting, and the payload
        // is sent only if every attempt fails.
        SimpleLogger.showMessage("ConnectionObserver DeviceDisconnected to " + device.getName());
        final JSONObject data = new JSONObject();

        try {
            data.put("code", 1);
            data.put("reason", reasonToMessage(reason));

            // For example, with a link loss and no successful attempt, attempts start at about 1
            // s, 6 s and 11 s. The run at about 16 s reports the disconnect.
            if (reason == ConnectionObserver.REASON_SUCCESS ||
                    reason == ConnectionObserver.REASON_TERMINATE_LOCAL_HOST) {
                if (connectionStateEventSink != null) {
                    connectionStateEventSink.success(data.toString());
                }
                cleanupReconnection();
                return;
            }
            // Clears any earlier loop, so a second disconnect starts a new loop with its counter
            // at 0 instead of running two loops.
            cleanupReconnection();
            reconnectRunnable = new Runnable() {
                // Lives in this runnable instance and keeps its value across reposts, because the
                // timeout check posts the same object again.
                private int attemptCount = 0;
                @Override
                public void run() {
                    if (attemptCount >= MAX_RECONNECT_ATTEMPTS) {
                        SimpleLogger.showMessage("Max reconnect attempts reached");
                        if (connectionStateEventSink != null) {
                            connectionStateEventSink.success(data.toString());
                        }
                        cleanupReconnection();
                        return;
                    }

                    attemptCount++;
                    SimpleLogger.showMessage("Attempting BLE reconnect (" + attemptCount +
                            "/" + MAX_RECONNECT_ATTEMPTS + ")");

                    // Set before the timeout check is posted. onDeviceConnected clears this flag
                    // and removes the check, which ends the loop.
                    isReconnecting = true;

                    // Set a timeout for the entire reconnection attempt
                    reconnectHandler.postDelayed(() -> {
                        if (isReconnecting) {
                            SimpleLogger.showMessage("Reconnect attempt timed out");
                            // Try again if we haven't exceeded max attempts
                            reconnectHandler.post(this);
                        }
                    }, RECONNECT_TIMEOUT_MS);

                    // The timeout check is already posted at this point, and cleanupReconnection
                    // removes it too. This path ends the loop without sending the disconnect
                    // payload.
                    if (mTracker == null || _currentDevice == null) {
                        cleanupReconnection();
                        return;
                    }
                    // Each reconnect attempt allows one internal retry, while initService's first
                    // connect allows three.
                    mTracker.connect(_currentDevice)
                            .timeout(10000)
                            .retry(1, 100)
                            .useAutoConnect(false)
                            .enqueue();
                }
            };
            // Start the first attempt after a short delay
            reconnectHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY_MS);
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent to Flutter and no reconnect loop is
            // started.
            SimpleLogger.showMessage(e.getMessage());
            cleanupReconnection();
        }
    }

    public void setConnectionStateEventSink(EventChannel.EventSink connectionStateEventSink){
        this.connectionStateEventSink = connectionStateEventSink;
    }

    /**
     * Sends the cached last event at once, so a listener that attaches late still gets the current
     * state. With a null sink and a cached event, the call throws and only logs, but the field is
     * still set.
     */
    public void setEldEventSink(EventChannel.EventSink eldEventSink) {
        try{
            this.eldEventSink = eldEventSink;
            // Send the latest event if available
            TelemetryEvent lastEvent = _currentEvent;
            if (lastEvent != null) {
                eldEventSink.success(gson.toJson(lastEvent));
            }
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    public void setConnectedDeviceCallBack(ConnectDeviceCallback callBack){
        _connectedDeviceCallback = callBack;
    }

    public void setDashboardEventSink(EventChannel.EventSink dashboardEventSink) {
        this.dashboardEventSink = dashboardEventSink;
    }

    public void setProgressUpdateEventSink(EventChannel.EventSink progressUpdateEventSink) {
        this.progressUpdateEventSink = progressUpdateEventSink;
    }

    /**
     * Returns remoteId as the connected indicator. It returns an empty string when there is no
     * manager, when the manager is not connected, or when the check throws.
     */
    public String isDeviceConnected(){
        try{
            if (mTracker == null) return "";
            return mTracker.isConnected() ? remoteId : "";
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
            return "";
        }
    }


    /**
     * Only queues the disconnect. The reason reported later to onDeviceDisconnected decides
     * whether the reconnect loop runs.
     */
    public void disconnect(){
        try {
            mTracker.disconnect().enqueue();
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Starts the count, retrieve and collect sequence. The callback later gets every collected
     * event when the count is reached, or an empty list if the count request fails.
     */
    public void storeEventsGet(StoreEventsCallback storeEventsCallback){
        this.storeEventsCallback = storeEventsCallback;
        getStoredEvents();
    }


    public interface StoreEventsCountCallback{
        void eventsCountResult(int count);
    }

    /**
     * Count only. onResponse answers this callback first and returns before retrieving, so if both
     * callbacks are pending, the stored-events callback waits for a later count response.
     */
    public void getStoreEventsSize(StoreEventsCountCallback storeEventsCountCallback){
        this.storeEventsCountCallback = storeEventsCountCallback;
        try{
            GetStoredEventsCount request = new GetStoredEventsCount();
            mTracker.sendRequest(request, null, null);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Confirms one stored event to the tracker with status 0, its sequence number and its date
     * string. The parameter hides the field of the same name.
     */
    void ackStoredEvent(TelemetryEvent _currentEvent){
        try{
            final DateTimeParam dt = _currentEvent.mDateTime;
            Log.i(TAG, "Confirm event: " + _currentEvent.mEvent.toString() + ":" + _currentEvent.mSeq);
            final AckStoredEvent ackRes = new AckStoredEvent(0, _currentEvent.mSeq.toString(), dt.toDateString());
            mTracker.sendResponse(ackRes, null, null);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * The buffer is cleared after the request is sent, and the count arrives later in onResponse.
     * When initService calls this, syncTracker has already sent a count request too, so two count
     * responses follow.
     */
    void getStoredEvents() {
        try {
            // Get the count and retrieve all stored events
            GetStoredEventsCount getCount = new GetStoredEventsCount();
            mTracker.sendRequest(getCount, null, null);
            storedEvents.clear();
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    public interface VehicleInfoCallback{
        void onResult(GetVehicleInfoResponse vehicleInfo);
    }

    /**
     * The answer comes in onResponse for GetVehicleInfoResponse. syncTracker's vehicle-info
     * request also answers this callback if it is pending.
     */
    public void getVehicleInfo(VehicleInfoCallback vehicleInfoCallback){
        this.vehicleInfoCallback = vehicleInfoCallback;
        try{
            GetVehicleInfo request = new GetVehicleInfo();
            mTracker.sendRequest(request, null, null);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    public interface TrackerInfoCallback{
        void onResult(GetTrackerInfoResponse trackerInfo);
    }

    /**
     * The answer comes in onResponse for GetTrackerInfoResponse, which clears the callback after
     * its first call.
     */
    public void getTrackerInfo(TrackerInfoCallback trackerInfoCallback){
        this.trackerInfoCallback = trackerInfoCallback;
        try{
            GetTrackerInfo request = new GetTrackerInfo();
            mTracker.sendRequest(request, null, null);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * The manager gets the file bytes and the path. Progress comes back through the onFileUpdate
     * callbacks and onFwUpdated, which post JSON to the progress sink.
     */
    public void startFwUpdate(byte[] fw, String path){
        try{
            mTracker.update(mContext, path, 0L, fw);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    public void cancelFwUpdate(){
        try{
            mTracker.cancelUpdate();
            SimpleLogger.showMessage("Fw update canceled");
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Creates a new manager if cleanResources removed the old one, and registers the observer and
     * callbacks before connecting. The sync and stored-event requests are issued right after the
     * connect is queued, without waiting for onDeviceReady.
     */
    public void initService(BluetoothDevice device){
        try{
            if(mTracker == null) mTracker = new TrackerManager(mContext);
            mTracker.setConnectionObserver(this);
            mTracker.setTrackerManagerCallbacks(this);
            mTracker.connect(device).timeout(10000).retry(3, 100).useAutoConnect(false).enqueue();
            syncTracker();
            getStoredEvents();
            if(mTracker.getBluetoothDevice() != null){
                SimpleLogger.showMessage(mTracker.getBluetoothDevice().getName());
            } else{
                SimpleLogger.showMessage("TRAKER INFO NUL!!!!!!!!!");
            }
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Clears the cached responses, stops reconnecting, then closes the manager, queues a
     * disconnect and drops it. After this, only initService makes the service usable again.
     */
    public void cleanResources(){
        try{
            _vehicleInfo = null;
            _trackerInfo = null;
            cleanupReconnection();
            if(mTracker != null){
                mTracker.close();
                mTracker.disconnect().enqueue();
                mTracker = null;
            }
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Sends the tracker-info, stored-count and vehicle-info requests, whose answers arrive
     * separately. The tracker-info answer also triggers a GetSystemVar request. Turning on the
     * virtual dashboard lets onVirtualDashboardUpdated push snapshots.
     */
    public void syncTracker(){
        try{
            _vehicleInfo = null;
            _trackerInfo = null;
            Log.i(TAG, "Get Tracker info ...");
            GetTrackerInfo trackerInfoRequest = new GetTrackerInfo();
            mTracker.sendRequest(trackerInfoRequest, null, null);
            Log.i(TAG, "Get Stored Events count ...");
            GetStoredEventsCount storedEventsCountRequest = new GetStoredEventsCount();
            mTracker.sendRequest(storedEventsCountRequest, null, null);
            GetVehicleInfo vehicleInfoRequest = new GetVehicleInfo();
            mTracker.sendRequest(vehicleInfoRequest, null, null);
            mTracker.setVirtualDashboard(true);
        }catch(Exception exc){
            SimpleLogger.showMessage(exc.getMessage());
        }
    }

    public interface StoreEventsCallback{
        void eventsResult(List<TelemetryEvent> events);
    }

    /**
     * Passes the callback a copy of the list, so clearing the buffer later does not change what
     * the caller holds. Clearing the callback gives one result per request. The buffer is not
     * cleared here; that happens in getStoredEvents.
     */
    private void completeStoredEventsProcessing() {
        synchronized (eventsLock) {
            if (storeEventsCallback != null) {
                storeEventsCallback.eventsResult(new ArrayList<>(storedEvents));
                storeEventsCallback = null;
            }
            currentStoreEvent = 0;
        }
    }

    // ========== BLE TrackerManagerCallbacks implementation ==============
    @Override
    public void onRequest(@NonNull String mac, @NonNull StoredTelemetryEventRequest request) {
        // Each stored event is added, counted and acknowledged, even when no callback is pending.
        // For example, after a count of 3, the third event calls completeStoredEventsProcessing.
        try {
            Log.i(TAG, "StoredTelemetryEventRequest: " + request.mTm.mEvent);
            synchronized (eventsLock) {
                storedEvents.add(request.mTm);
                currentStoreEvent++;
                // The acknowledgement is sent inside the lock, for every event received, before
                // the completion check.
                ackStoredEvent(request.mTm);

                // Check if we've received all expected events
                if (currentStoreEvent >= storeEventsCount) {
                    completeStoredEventsProcessing();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error processing stored event", e);
        }
    }

    @Override
    public void onRequest(@NonNull String mac, @NonNull SPNEventRequest request) {
        // An SPN event is acknowledged with status 0 and its mSen value. Nothing is forwarded to
        // Flutter.
        try{
            SimpleLogger.showMessage("SPNEventRequest");
            AckSPNEvent ac = new AckSPNEvent(0, request.mSen);
            mTracker.sendResponse(ac, null, null);
        }catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull GetStoredEventsCountResponse response) {
        try {
            // On a failed count, a pending count-only callback gets 0. Otherwise a pending
            // stored-events callback gets an empty list. No retrieval follows in either case.
            if (response.getStatus() != 0) {
                Log.w(TAG, "GetStoredEventsCountResponse error: S=" + response.getStatus());
                // A pending count-only request takes the error as a count of 0.
                if (storeEventsCountCallback != null) {
                    storeEventsCountCallback.eventsCountResult(0);
                    storeEventsCountCallback = null;
                    return;
                }
                // Complete with empty list on error
                if (storeEventsCallback != null) {
                    storeEventsCallback.eventsResult(Collections.emptyList());
                    storeEventsCallback = null;
                }
                return;
            }

            int count;
            synchronized (eventsLock) {
                // Sets the expected count and resets the received counter together under the lock,
                // so the stored-event handler compares against the new count.
                count = storeEventsCount = response.mCount;
                currentStoreEvent = 0;
            }

            // A count-only request ends here, with no retrieval and no completion, and the
            // stored-events callback is left pending.
            if (storeEventsCountCallback != null) {
                storeEventsCountCallback.eventsCountResult(count);
                storeEventsCountCallback = null;
                return;
            }

            Log.i(TAG, "Store event count: " + storeEventsCount);

            // Retrieved events then arrive one by one as StoredTelemetryEventRequest. A count of
            // zero completes at once with an empty list. Only a pending getStoreEvents retrieves,
            // so no event is acked (and dropped by the tracker) unseen.
            if (storeEventsCount > 0 && storeEventsCallback != null) {
                RetrieveStoredEvents req = new RetrieveStoredEvents();
                mTracker.sendRequest(req, null, null);
            } else {
                // No events to retrieve, complete immediately
                completeStoredEventsProcessing();
            }
        } catch (Exception e) {
            // If anything throws, a pending stored-events callback gets the events collected so
            // far.
            Log.e(TAG, "Error in GetStoredEventsCountResponse", e);
            // Complete with whatever we have on error
            completeStoredEventsProcessing();
        }
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull RetrieveStoredEventsResponse response) {
        // A nonzero status is only logged, so a pending stored-events callback is not completed
        // here.
        if (response.getStatus() != 0) {
            Log.w(TAG, "RetrieveStoredEventsResponse: S=" + response.getStatus());
        }
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull ConfigureSPNEventResponse response) {
        SimpleLogger.showMessage("ConfigureSPNEventResponse : " + response.mType);
    }

    /**
     * isAvailable records whether the LIVE_EVENT key is present, and flag is true only for the
     * value "1". For example, "0" gives isAvailable true and flag false, and a missing key gives
     * both false.
     */
    class TEventFlag {
        Boolean flag, isAvailable;
        TEventFlag(BaseRequest request) {
            isAvailable = false;
            flag = false;
            if (request.containsKey(BaseRequest.Key.LIVE_EVENT)) {
                isAvailable = true;
                flag = request.getValue(BaseRequest.Key.LIVE_EVENT).equals("1");
            }
        }
    }

    @Override
    public void onRequest(@NonNull String mac, @NonNull TelemetryEventRequest request) {
        // A live-flagged event with value "1" is cached and forwarded without an acknowledgement.
        // A live-flagged event with any other value is only logged. An event without the flag is
        // forwarded, cached and acknowledged with its sequence number and date.
        try{
            final GeolocParam g = request.mTm.mGeoloc;
            final DateTimeParam dt = request.mTm.mDateTime;
            TEventFlag liveEventFlag = new TEventFlag(request);
            // An event without position or timestamp is dropped
            g.latitude.toString();
            g.longitude.toString();
            Objects.requireNonNull(dt);
            if(liveEventFlag.isAvailable){
                SimpleLogger.showMessage("Live event isAvailable");
                if(liveEventFlag.flag){
                    SimpleLogger.showMessage("Live event flag true");
                    final String mTmS;
                    SimpleLogger.showMessage("TelemetryEventRequest tmr request");
                    mTmS = gson.toJson(request.mTm);
                    _currentEvent = request.mTm;
                    if (eldEventSink != null) {
                        eldEventSink.success(mTmS);
                    } else {
                        Log.w("PT", "⚠️ eldEventSink is null! Skipping event...");
                    }
                    SimpleLogger.showMessage("Last event json : \n" + mTmS);
                }else{
                    SimpleLogger.showMessage("Live event flag false");
                }
            } else{
                final String mTmS;
                mTmS = gson.toJson(request.mTm);
                _currentEvent = request.mTm;
                if (eldEventSink != null) {
                    eldEventSink.success(mTmS);
                } else {
                    Log.w("PT", "⚠️ eldEventSink is null! Skipping event...");
                }
                SimpleLogger.showMessage("Last event json : \n" + mTmS);
                SimpleLogger.showMessage("Live event is not available");
                // Only events without the flag are acknowledged here, using status 0, the sequence
                // number and the date string.
                final AckEvent ack = new AckEvent(0, request.mTm.mSeq.toString(), dt.toDateString());

                mTracker.sendResponse(ack, null, null);
            }
            Log.i(TAG, "EVENT:" + request.mTm.mEvent.toString() + ":" + request.mTm.mSeq);
        } catch(Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }
    }

  @Override
    public void onResponse(@NonNull String mac, @NonNull ClearStoredEventsResponse response) {
        // A failed clear is only logged, and no caller is told.
        if (response.getStatus() != 0) {
            //Report Error as needed
            Log.w(TAG, "ClearStoredEventsResponse: S=" + response.getStatus());
        }
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull GetDiagTroubleCodesResponse response) {
        // The callback is called even when the status is nonzero, and it is not cleared
        // afterwards.
        try{
            if (response.getStatus() != 0) {
                //Report Error as needed
                Log.w(TAG, "GetDiagTroubleCodesResponse: S=" + response.getStatus());
            }
            if(dtcCodesCallback != null){
                dtcCodesCallback.onResult(response.mDTC.mDtc);
            }
        }catch(Exception e){
            // A response without codes is answered with null; a callback that threw is not called
            // again.
            if(dtcCodesCallback != null && response.mDTC == null){
                dtcCodesCallback.onResult(null);
            }
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Responses to clearing DTCs and setting a system variable are accepted and ignored.
     */
    @Override
    public void onResponse(@NonNull String mac, @NonNull ClearDiagTroubleCodesResponse response) {

            //NOP
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull SetSystemVarResponse response) {

            //NOP
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull GetSystemVarResponse response) {
        // Only logs the PE or HUC value, both requested after a tracker-info response. Any other
        // tag is ignored.
        try{
            if (response.getStatus() != 0) {
                //Report Error as needed
                Log.w(TAG, "GetSystemVarResponse: S=" + response.getStatus());
                return;
            }
            if (!TextUtils.isEmpty(response.mTag) && response.mTag.equals(SystemVar.PERIODIC_EVENT_GAP.mVal)) {
                Log.d(TAG, "SV: PE = " + response.mVal);
            } else if (!TextUtils.isEmpty(response.mTag) && response.mTag.equals("HUC")) {
                Log.d(TAG, "SV: HUC = " + response.mVal);
            }
        }catch(Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull GetTrackerInfoResponse response) {
        // The response is cached and given to the callback before the status check, so the
        // callback also gets failed responses. If the product string contains both "30" and "40",
        // the "30" branch is taken.
        try {
            SimpleLogger.showMessage("Intro in GetTrackerInfoResponse");
            _trackerInfo = response;
            if(trackerInfoCallback != null){
                trackerInfoCallback.onResult(response);
                trackerInfoCallback = null;
            }
            if (response.getStatus() != 0) {
                Log.w(TAG, "GetTrackerInfoResponse: S=" + response.getStatus());
                return;
            }
            if(response.mTi.product.contains("30") && response.containsKey(BaseResponse.Key.VIN)){
                String vinCode = response.getValue(BaseResponse.Key.VIN);
                if(!TextUtils.isEmpty(vinCode)){
                    SimpleLogger.showMessage("Vin code veh : "+ vinCode);
                }
            }
            if (response.mTi.product.contains("30")) {
                Log.i(TAG, "Get Tracker SV:PE ...");
                GetSystemVar req = new GetSystemVar(SystemVar.PERIODIC_EVENT_GAP);
                mTracker.sendRequest(req, null, null);
            } else if (response.mTi.product.contains("40")) {
                Log.i(TAG, "Get Tracker SV:HUC ...");
                GetSystemVar req = new GetSystemVar("HUC");
                mTracker.sendRequest(req, null, null);
            }
        } catch (Exception exc) {
            SimpleLogger.showMessage(exc.getMessage());
        }
    }

    @Override
    public void onResponse(@NonNull String mac, @NonNull GetVehicleInfoResponse response) {
        try {
            // The callback gets the response whatever its status. The status is checked afterwards
            // and only decides the warning log.
            _vehicleInfo = response;
            final String vehicleInfoJson = gson.toJson(response);
            if (vehicleInfoCallback != null) {
                vehicleInfoCallback.onResult(response);
                vehicleInfoCallback = null;
            }
            SimpleLogger.showMessage("VehicleInfo : \n" + vehicleInfoJson);
            if (response.getStatus() != 0) {
                Log.w(TAG, "GetVehicleInfoResponse: S=" + response.getStatus());
                return;
            }
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onVirtualDashboardUpdated(@NonNull String mac, @NonNull List<Integer> list) {
        // Ignores the list it is given and sends the manager's full dashboard snapshot as JSON.
        try {
            final String dashboardJson = gson.toJson(mTracker.getVirtualDashboard().get());
            if (dashboardEventSink != null) {
                dashboardEventSink.success(dashboardJson);
            }
            SimpleLogger.showMessage("DashboardJson : \n" + dashboardJson);
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * The last percent sent, used to skip repeated values. It keeps its value across updates.
     * Progress JSON codes: 0 started with "fn", 1 percent, 2 completed, 3 updated with
     * "trackerInfo", 4 failed with "keyCode" and "keyCause".
     */
    int progressUpdate = 0;

    @Override
    public void onFileUpdateStarted(@NonNull String mac, @NonNull String fname) {
        final JSONObject data = new JSONObject();
        try {
            data.put("code", 0);
            data.put("fn", fname);
            SimpleLogger.showMessage("Fw file update started");
            if (progressUpdateEventSink != null) {
                // Posts to the main looper so the sink is called on the main thread, as Flutter
                // platform channels require.
                Handler handler = Handler.createAsync(Looper.getMainLooper());
                handler.post(()->progressUpdateEventSink.success(data.toString()));
            }
        } catch (JSONException e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onFileUpdateCompleted(@NonNull String mac) {
        SimpleLogger.showMessage("Fw file update completed : " + mac);
        final JSONObject data = new JSONObject();
        try {
            data.put("code", 2);
            if (progressUpdateEventSink != null) {
                Handler handler = Handler.createAsync(Looper.getMainLooper());
                handler.post(()->progressUpdateEventSink.success(data.toString()));
            }
        } catch (JSONException e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onFileUpdateFailed(@NonNull String mac, @NonNull TSError tsError) {
        try {
            final JSONObject data = new JSONObject();
            data.put("code", 4);
            // The error's code and cause go to Flutter as keyCode and keyCause.
            data.put("keyCode", tsError.mCode);
            data.put("keyCause", tsError.mCause);
            if (progressUpdateEventSink != null) {
                Handler handler = Handler.createAsync(Looper.getMainLooper());
                handler.post(()->progressUpdateEventSink.success(data.toString()));
            }
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
            // Logged after the JSON step, even when building or posting the JSON failed.
            SimpleLogger.showMessage("Fw file update failed : " + mac + " TSerror " + tsError.mCause);
    }

    @Override
    public void onFileUpdateProgress(@NonNull String mac, int progr) {
            SimpleLogger.showMessage("Fw file update progeres : " + progr);
            // For example, progress 10, 10, 11 sends 10 and 11 only. The value is stored only
            // after the JSON is built.
            if (progressUpdate != progr) {
                final JSONObject data = new JSONObject();
                try {
                    data.put("code", 1);
                    data.put("percent", progr);
                    if (progressUpdateEventSink != null) {
                        Handler handler = Handler.createAsync(Looper.getMainLooper());
                        handler.post(()->progressUpdateEventSink.success(data.toString()));
                    }
                    progressUpdate = progr;
                } catch (JSONException e) {
                    SimpleLogger.showMessage(e.getMessage());
                }
            }
    }

    @Override
    public void onFwUptodate(@NonNull String s) {
        // An up-to-date firmware is only logged, and no event reaches the progress sink.
        SimpleLogger.showMessage("onFwUptodateqw : \n" + s);
    }

    @Override
    public void onFwUpdated(@NonNull String s, @NonNull TrackerInfo trackerInfo) {
        try {
            SimpleLogger.showMessage("Fw file update finiss : \n" + gson.toJson(trackerInfo));
            final JSONObject data = new JSONObject();
            data.put("code", 3);
            // The tracker info is put in as a JSON string, not an object, so Flutter must decode
            // the "trackerInfo" value a second time.
            data.put("trackerInfo", gson.toJson(trackerInfo));
            if (progressUpdateEventSink != null) {
                Handler handler = Handler.createAsync(Looper.getMainLooper());
                handler.post(()->progressUpdateEventSink.success(data.toString()));
            }
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }
}
