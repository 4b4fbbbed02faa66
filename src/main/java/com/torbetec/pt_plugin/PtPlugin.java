/*
 * Bridges a Flutter app to a Bluetooth tracker through the PT SDK. Calls on the "pt_plugin" method
 * channel are dispatched by name to handlers that forward them to a single TrackerService, and
 * most asynchronous replies are serialized to JSON with Gson before being returned. Four event
 * channels hand their sinks to the same service when Dart subscribes, so connection state, tracker
 * events, dashboard data and firmware update progress come back as streams. The service is created
 * on engine attach and released on detach, and setupDevice initializes the SDK and binds the
 * device before its connection callback answers.
 */
package com.torbetec.pt_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pt.sdk.Sdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import services.TrackerService;

import utils.DefaultLogger;
import utils.SimpleLogger;

/**
 * Registers itself as the method call handler. All handlers share the mContext, _trackerService
 * and gson fields.
 */
public class PtPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler{

    /**
     * These names must match the ones the Dart side opens. Each is tied to one sink setter on
     * TrackerService in onAttachedToEngine.
     */
    private static final String ELD_EVENT_CHANNEL = "eld_event_channel/event";
    private static final String CONNECTION_STATE_EVENT_CHANNEL = "eld_event_channel/connectionState";
    private static final String DASHBOARD_EVENT_CHANNEL = "eld_event_channel/dashboard";
    private static final String UPDATE_PROGRESS_EVENT_CHANNEL = "eld_event_channel/updateProgress";
    private MethodChannel channel;
    private Context mContext;
    /**
     * Created in onAttachedToEngine and set to null in onDetachedFromEngine. Most handlers call it
     * without a null check, so they assume the plugin is still attached.
     */
    TrackerService _trackerService;
    /**
     * One serializer is shared by every handler that returns JSON text to Dart.
     */
    Gson gson = new Gson();

    public PtPlugin(){

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The application context is kept rather than an activity. _initSdk later reuses it to
        // initialize the SDK.
        this.mContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "pt_plugin");
        // The service is created before the handler and the event channels are registered, so the
        // onListen callbacks below find it already set.
        _trackerService = new TrackerService(this.mContext);
        channel.setMethodCallHandler(this);
        EventChannel connectionStreamChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), CONNECTION_STATE_EVENT_CHANNEL);
        // Dart subscribing triggers onListen, which passes the sink to the service. Before that,
        // the service has not been given a sink for connection state.
        connectionStreamChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                if (_trackerService != null) {
                    SimpleLogger.showMessage("Setup connection state event sink");
                    _trackerService.setConnectionStateEventSink(events);
                }
            }

            @Override
            public void onCancel(Object arguments) {
                // Cancelling only logs. No setter is called to clear the sink.
                SimpleLogger.showMessage("CONNECTION_STATE_EVENT_CHANNEL sub cancel");
            }
        });

        EventChannel eldEventEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), ELD_EVENT_CHANNEL);
        eldEventEventChannel.setStreamHandler(new EventChannel.StreamHandler() {

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                SimpleLogger.showMessage("Setup eld event sink");
                _trackerService.setEldEventSink(events);
            }

            @Override
            public void onCancel(Object arguments) {
                SimpleLogger.showMessage("ELD_EVENT_CHANNEL sub cancel");
            }
        });


        EventChannel dashboardEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), DASHBOARD_EVENT_CHANNEL);
        dashboardEventChannel.setStreamHandler(new EventChannel.StreamHandler() {

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                if (_trackerService != null) {
                    SimpleLogger.showMessage("Setup dashboard event sink");
                    _trackerService.setDashboardEventSink(events);
                }
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });

        // Firmware progress is sent through this sink. fwUpdate's own reply only reports whether
        // the update could be started.
        EventChannel updateProgressEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), UPDATE_PROGRESS_EVENT_CHANNEL);
        updateProgressEventChannel.setStreamHandler(new EventChannel.StreamHandler() {

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                SimpleLogger.showMessage("Setup fw update progress percent event sink");
                _trackerService.setProgressUpdateEventSink(events);
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Resources are released first, then the reference is dropped and the handler is
        // unregistered. An exception from cleanResources is logged and skips the last two steps.
        try{
            _trackerService.cleanResources();
            _trackerService = null;
            channel.setMethodCallHandler(null);
        }catch (Exception e){
            SimpleLogger.showMessage(e.getMessage());
        }

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Dispatches on the method name Dart passed. Any unknown name gets notImplemented, which
        // Dart sees as a MissingPluginException.
        switch (call.method) {
            case "setupDevice":
                setupDevice(call, result);
                break;
            case "getTrackerInfo":
                getTrackerInfo(result);
                break;
            case "getVehicleInfo":
                getVehicleInfo(result);
                break;
            case "getStoreEvents":
                getStoreEvents(result);
                break;
            case "getStoreEventsCount":
                getStoreEventsCount(result);
                break;
            case "fwUpdate":
                fwUpdate(call, result);
                break;
            case "cancelFwUpdate":
                cancelFwUpdate(result);
                break;
            case "isDeviceConnected":
                isDeviceConnected(result);
                break;
            case "disconnect":
                disconnectAndInvalidate(result);
                break;
            case "getDtcCodes":
                getDtcCode(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void getDtcCode(MethodChannel.Result result) {
        // The callback answers with the response as JSON and then clears itself by passing null. A
        // Flutter Result may be answered only once, and clearing the callback stops a later report
        // from answering it again.
        _trackerService.getDtcCode(response ->{
            result.success(gson.toJson(response));
            _trackerService.getDtcCode(null);
        });
    }


    private void getStoreEventsCount(MethodChannel.Result result) {
        // Replies with the size value as reported, not as JSON.
        _trackerService.getStoreEventsSize(size -> {
            SimpleLogger.showMessage("Store Events count - " + size);
            result.success(size);
        });
    }

    private void isDeviceConnected(MethodChannel.Result result) {
        // Without a service the reply is an empty string; otherwise it is whatever
        // isDeviceConnected returns. Dart may therefore receive either type.
        if(_trackerService == null){
            result.success("");
        } else {
            result.success(_trackerService.isDeviceConnected());
        }
    }


    private void setupDevice(@NonNull MethodCall call, MethodChannel.Result result) {
        try {
            SimpleLogger.showMessage("Intro in Setup Device");
            // remoteId is the Bluetooth address that getRemoteDevice resolves. A malformed address
            // makes getRemoteDevice throw, which the catch turns into a false reply.
            String remoteId = call.argument("remoteId");
            Log.d("PtPlugin", "Device conectat: " + remoteId);

            //Set PT Api Key
            _initSdk();

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter the device is not bound, and only the callback below is installed.
            if (mBluetoothAdapter != null) {
                BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(remoteId);
                _trackerService.initService(mBluetoothDevice);
                _trackerService.setRemoteId(remoteId);
            }

            // The result is answered asynchronously, when the service reports the connection
            // outcome. The callback is then removed so that later connection reports do not answer
            // this Result again.
            _trackerService.setConnectedDeviceCallBack(isSuccess -> {
                result.success(isSuccess);
                _trackerService.setConnectedDeviceCallBack(null);
            });
        } catch (Exception e) {
            SimpleLogger.showMessage("Error in setup device " + e.getMessage());
            result.success(false);
        }
    }

    private void getStoreEvents(MethodChannel.Result result) {
        // If starting the request throws, the reply is an empty JSON array instead of the
        // serialized events.
        try {
            _trackerService.storeEventsGet(events -> {
                result.success(gson.toJson(events));
            });
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
            result.success("[]");
        }
    }

    private void getVehicleInfo(MethodChannel.Result result) {
        // Any exception while starting the request replies with an empty JSON object.
        try {
            SimpleLogger.showMessage("Intro in getVehicleInfo");
            _trackerService.getVehicleInfo(getVehicleInfoResponse -> {
                SimpleLogger.showMessage("Response vehicle info: " + gson.toJson(getVehicleInfoResponse));
                result.success(gson.toJson(getVehicleInfoResponse));
            });
        } catch (Exception e) {
            SimpleLogger.showMessage("Error getVehicleInfo " + e.getMessage());
            result.success("{}");
        }
    }


    private void getTrackerInfo(MethodChannel.Result result) {
        // Any exception while starting the request replies with an empty JSON object.
        try {
            SimpleLogger.showMessage("Intro in getTrackerInfo");
            _trackerService.getTrackerInfo(trackerInfo -> {
                SimpleLogger.showMessage("Response vehicle info: " + gson.toJson(trackerInfo));
                result.success(gson.toJson(trackerInfo));
            });
        } catch (Exception e) {
            SimpleLogger.showMessage("Error in getTrackerInfo " + e.getMessage());
            result.success("{}");
        }
    }


    private void fwUpdate(@NonNull MethodCall call, MethodChannel.Result result) {
        try {
            // A Dart Uint8List sent through the standard codec arrives here as byte[]. "Success"
            // is sent once startFwUpdate returns, and any exception it throws yields "Error".
            String fileName = call.argument("fileName");
            byte[] fileContent = call.argument("file");
            _trackerService.startFwUpdate(fileContent, fileName);
            result.success("Success");
        } catch (Exception e) {
            result.success("Error");
        }
    }

    public void cancelFwUpdate(MethodChannel.Result result) {
        // Replies with a plain status string, "fail" when cancelFwUpdate throws.
        try {
            _trackerService.cancelFwUpdate();
            result.success("Cancel fw update");
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
            result.success("fail");
        }
    }

    /**
     * Runs on every setupDevice call. It sets the logger, then initializes with the application
     * context, then sets the API key. A failure at any step is only logged and skips the later
     * steps, and setupDevice continues either way.
     */
    private void _initSdk() {
        try {
            Sdk.getInstance().setLogger(new DefaultLogger());
            Sdk.getInstance().initialize(this.mContext);
            Sdk.getInstance()
                    .setApiKey(
                            "YOUR_PT_API_KEY"
                    );
            SimpleLogger.showMessage("Success init PT SDK");
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Replies null in every case: without a service, after a successful disconnect, and when
     * disconnect throws. Dart cannot tell these outcomes apart.
     */
    void disconnectAndInvalidate(MethodChannel.Result result) {
        try {
            if (_trackerService != null) {
                _trackerService.disconnect();
            }
            result.success(null);
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
            result.success(null);
        }
    }

}
