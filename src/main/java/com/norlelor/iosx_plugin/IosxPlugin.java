/*
 * On attach, builds an EldManager and a TrackerService from the application context and registers
 * itself on the "iosx_plugin" method channel. It also sets up three event channels, and a Dart
 * listen on any of them hands that sink to the matching setter on the service. Incoming calls are
 * dispatched on the method name. getTrackerInfo, getVinCode and disconnect answer at once;
 * getDtcCodes, getCachedRecords and setupDevice answer later through service callbacks. Detaching
 * clears the service's resources and removes the method handler.
 */
package com.norlelor.iosx_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import com.sollaria.eldblelib.EldManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.function.Consumer;

import utils.SimpleLogger;

/**
 * Bridges the "iosx_plugin" method channel and three event channels to a single TrackerService
 * over an EldManager, both created per engine attachment.
 */
public class IosxPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String ELD_EVENT_CHANNEL = "iosx_event_channel/event";
    private static final String CONNECTION_STATE_EVENT_CHANNEL = "iosx_event_channel/connectionState";
    private static final String DASHBOARD_EVENT_CHANNEL = "iosx_event_channel/dashboard";
    private MethodChannel channel;
    /**
     * Created on attach and set to null on detach; every method call goes through it.
     */
    TrackerService _trackerService;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Context context = flutterPluginBinding.getApplicationContext();
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        channel = new MethodChannel(messenger, "iosx_plugin");
        // The service is built before the listen calls below, because their method references bind
        // to this instance.
        _trackerService = new TrackerService(new EldManager(context), context);
        channel.setMethodCallHandler(this);
        // Each event channel hands its sink to the service on listen.
        listen(messenger, CONNECTION_STATE_EVENT_CHANNEL, _trackerService::setConnectionStateEventSink);
        listen(messenger, ELD_EVENT_CHANNEL, _trackerService::setEldEventSink);
        listen(messenger, DASHBOARD_EVENT_CHANNEL, _trackerService::setDashboardEventSink);
    }

    /**
     * Each onListen replaces the service's sink; onCancel only logs, so the service keeps the last
     * sink it was given.
     */
    private void listen(BinaryMessenger messenger, String name, Consumer<EventChannel.EventSink> sinkSetter) {
        new EventChannel(messenger, name).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                sinkSetter.accept(events);
            }

            @Override
            public void onCancel(Object arguments) {
                SimpleLogger.showMessage(name + " sub cancel");
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        try {
            // clearResources runs first; if it throws, the two steps after it are skipped and only
            // the message is logged.
            _trackerService.clearResources();
            _trackerService = null;
            channel.setMethodCallHandler(null);
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "setupDevice":
                setupDevice(call, result);
                break;
            case "getTrackerInfo":
                result.success(_trackerService.getTrackerInfo());
                break;
            case "getVinCode":
                result.success(_trackerService.getVinCode());
                break;
            case "getDtcCodes":
                // result::success is passed as the DTC callback, so the answer comes whenever the
                // service invokes it, not during this call.
                _trackerService.enableDtc(result::success);
                break;
            case "getCachedRecords":
                // The callback removes itself after answering, so only the first delivery of
                // records answers this call.
                _trackerService.setCachedRecordsCallback(records -> {
                    result.success(records);
                    _trackerService.setCachedRecordsCallback(null);
                });
                break;
            case "disconnect":
                // Answers null at once, without waiting for the link to close.
                _trackerService.disconnect();
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void setupDevice(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            String remoteId = call.argument("remoteId");
            // An invalid address makes getRemoteDevice throw; the catch below answers false.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(remoteId);
            // Answered from the first connection change, then the callback is dropped.
            _trackerService.setConnectedDeviceCallBack(connected -> {
                result.success(connected);
                _trackerService.setConnectedDeviceCallBack(null);
            });
            // If setupManager fails, the callback is removed before answering false, so a later
            // connection change cannot answer the same result a second time.
            if (!_trackerService.setupManager(device)) {
                _trackerService.setConnectedDeviceCallBack(null);
                result.success(false);
            }
        } catch (Exception e) {
            SimpleLogger.showMessage("Error in setup device " + e.getMessage());
            result.success(false);
        }
    }
}
