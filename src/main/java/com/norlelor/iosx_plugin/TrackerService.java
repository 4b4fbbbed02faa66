/*
 * Connects an Android app to an ELD tracker over Bluetooth LE through EldManager and passes what
 * the device reports to Flutter as JSON strings, through event sinks or one-shot callbacks. Each
 * library callback is posted to the main looper and handled there. Live data records become
 * throttled ELD events with engine on/off detection. Fuel records are joined with the latest
 * engine record into dashboard events. Buffer records report the device's stored sequence window;
 * startFetchingCachedRecords requests that window, cached records fill a list until the last
 * sequence arrives, and then the window is deleted on the device and the list is handed to the
 * callback. setupManager must succeed first, and a fetch does nothing until a buffer record has
 * arrived.
 */
package com.norlelor.iosx_plugin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollaria.eldblelib.EldBleConnectionStateChangeCallback;
import com.sollaria.eldblelib.EldBleDataCallback;
import com.sollaria.eldblelib.EldBleError;
import com.sollaria.eldblelib.EldBroadcast;
import com.sollaria.eldblelib.EldBroadcastTypes;
import com.sollaria.eldblelib.EldBufferRecord;
import com.sollaria.eldblelib.EldCachedEngineoffRecord;
import com.sollaria.eldblelib.EldCachedEngineonRecord;
import com.sollaria.eldblelib.EldCachedPeriodicRecord;
import com.sollaria.eldblelib.EldDataRecord;
import com.sollaria.eldblelib.EldDtcCallback;
import com.sollaria.eldblelib.EldEngineRecord;
import com.sollaria.eldblelib.EldEngineStates;
import com.sollaria.eldblelib.EldEventRecord;
import com.sollaria.eldblelib.EldFuelRecord;
import com.sollaria.eldblelib.EldManager;
import com.sollaria.eldblelib.EldParameterTypes;

import io.flutter.plugin.common.EventChannel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import utils.SimpleLogger;

public class TrackerService {
    @NonNull
    final Context context;

    @Nullable
    private ConnectDeviceCallback _connectedDeviceCallback;

    @Nullable
    private DtcResultCallback _dtcResultCallback;

    @Nullable
    private CachedRecordsCallback _cachedRecordsCallback;

    @Nullable
    EventChannel.EventSink connectionStateEventSink;

    @Nullable
    EventChannel.EventSink eldEventSink;

    @Nullable
    EventChannel.EventSink dashboardEventSink;

    @Nullable
    BluetoothDevice _currentDevice;

    /**
     * Last DTC code reported by the device. It lets enableDtc answer at once, and getTrackerInfo
     * uses it to decide whether to enable DTC. disconnect clears it.
     */
    @Nullable
    String _lastDtcRecord;

    @Nullable
    final EldManager eldManager;

    /**
     * Overwritten by the VIN of every data record, including ones the throttle drops. Reset to ""
     * on disconnect and on any state other than connected.
     */
    String vinCode = "";

    /**
     * Sequence window from the most recent buffer record. Both stay 0 until one arrives, which
     * startFetchingCachedRecords treats as nothing to fetch.
     */
    private int startseq;
    private int endseq;

    /**
     * serializeNulls keeps keys with null values in the output, so consumers see a stable set of
     * fields.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Engine transition codes used as eventType in both live and cached records. Periodic records
     * use "PER".
     */
    static String engineOnCode = "EN1";
    static String engineOffCode = "EN0";
    /**
     * Engine state of the previous data record. It is null until the first record seeds it, so the
     * first record is never treated as a transition.
     */
    EldEngineStates engineState = null;

    /**
     * Maps built from cached records during a fetch. The list is cleared when a fetch starts, when
     * a request fails, and after the result is delivered.
     */
    private List<Map<String, Object>> cachedRecords = new ArrayList<>();
    /**
     * True from a successful RequestRecord until a record at or past currentFetchEnd arrives. Only
     * while it is set can a cached record complete a fetch.
     */
    private boolean isFetchingCachedRecords = false;
    /**
     * Set once a fetch result reaches the callback. After that, a buffer record whose start moves
     * forward triggers a delete. setupManager, disconnect and clearResources reset it.
     */
    private boolean isFetchedCachedRecords = false;

    /**
     * Window of the last request. It is kept after the fetch so deleteFetchedRecords can remove
     * the same range later.
     */
    private int currentFetchStart = 0;
    private int currentFetchEnd = 0;

    /**
     * Holds the last engine record and the last fuel record. The two are serialized together as
     * one dashboard event.
     */
    EldDashboardWrapper dashboardWrapper = new EldDashboardWrapper();

    /**
     * Passed to ConnectToEld as the record types to receive. It is a mutable EnumSet and already
     * contains ELD_FUEL_RECORD, so the later add in setEldEventSink leaves it unchanged.
     */
    private final Set<EldBroadcastTypes> subscribedRecords = EnumSet.of(
        EldBroadcastTypes.ELD_FUEL_RECORD,
        EldBroadcastTypes.ELD_DATA_RECORD,
        EldBroadcastTypes.ELD_ENGINE_RECORD,
        EldBroadcastTypes.ELD_EVENT_RECORD,
        EldBroadcastTypes.ELD_UNKNOWN,
        EldBroadcastTypes.ELD_CACHED_RECORD,
        EldBroadcastTypes.ELD_BUFFER_RECORD
    );

    /**
     * Only stores references. Nothing talks to the device until setupManager calls ConnectToEld.
     */
    TrackerService(
        @Nullable final EldManager eldManager,
        @NonNull final Context context) {
        this.eldManager = eldManager;
        this.context = context;
    }

    /**
     * Maps BluetoothProfile states to the connect callback and to the connection-state sink. The
     * runnable is posted to the main looper, so the sink and callback are only used from that
     * thread.
     */
    @NonNull
    private final EldBleConnectionStateChangeCallback bleConnectionStateChangeCallback =
        new EldBleConnectionStateChangeCallback() {
            @Override
            public void onConnectionStateChange(final int newState) {
                try {
                    // The outer catch covers only posting the runnable. Exceptions thrown later
                    // inside the runnable are not caught here.
                    Handler.createAsync(Looper.getMainLooper()).post(() -> {
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            vinCode = "";
                            SimpleLogger.showMessage("DISCONNECTED FROM ELD");

                            if (_connectedDeviceCallback != null) {
                                _connectedDeviceCallback.onResult(false);
                            }

                            final JSONObject connectionState = new JSONObject();
                            try {
                                connectionState.put("code",1);
                                if (connectionStateEventSink != null) {
                                    connectionStateEventSink.success(connectionState.toString());
                                }
                            } catch (final JSONException e) {
                                SimpleLogger.showMessage(e.getMessage());

                                if (_connectedDeviceCallback != null) {
                                    _connectedDeviceCallback.onResult(false);
                                }
                            }
                        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // eldManager is non-null here, because this callback is only
                            // registered through setupManager, which calls
                            // eldManager.ConnectToEld.
                            SimpleLogger.showMessage("CONNECTED TO ELD: " +
                                eldManager.EldGetSerial());

                            if (_connectedDeviceCallback != null) {
                                _connectedDeviceCallback.onResult(true);
                            }

                            final JSONObject connectionState = new JSONObject();
                            try {
                                connectionState.put("code", 0);
                                if (connectionStateEventSink != null) {
                                    connectionStateEventSink.success(connectionState.toString());
                                }
                            } catch (final JSONException e) {
                                SimpleLogger.showMessage(e.getMessage());

                                if (_connectedDeviceCallback != null) {
                                    _connectedDeviceCallback.onResult(false);
                                }
                            }
                        } else {
                            // Every state other than connected or disconnected lands here, such as
                            // STATE_CONNECTING or STATE_DISCONNECTING. Such a state clears the VIN
                            // and reports false with code 1, just as a disconnect does.
                            SimpleLogger.showMessage("New State of connection " +
                                Integer.toString(newState, 10) + "\n");

                            vinCode = "";

                            if (_connectedDeviceCallback != null) {
                                _connectedDeviceCallback.onResult(false);
                            }

                            final JSONObject connectionState = new JSONObject();
                            try {
                                connectionState.put("code", 1);
                                if (connectionStateEventSink != null) {
                                    connectionStateEventSink.success(connectionState.toString());
                                }
                            } catch (final JSONException e) {
                                SimpleLogger.showMessage(e.getMessage());

                                if (_connectedDeviceCallback != null) {
                                    _connectedDeviceCallback.onResult(false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    SimpleLogger.showMessage("Error on EldBleConnectionStateChangeCallback :\n" +
                        e.getMessage());
                }
            }
        };

    /**
     * Receives every subscribed record, posts it to the main looper and routes it by recordType.
     * Buffer records are picked out by class instead.
     */
    @NonNull
    private final EldBleDataCallback bleDataCallback = new EldBleDataCallback() {
        @Override
        public void OnDataRecord(final EldBroadcast record, final EldBroadcastTypes recordType) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    SimpleLogger.showMessage(record.getBroadcastString());

                    // This check uses the record's class and does not depend on recordType. It
                    // runs before the else-if chain, so a buffer record is processed here whatever
                    // its type value.
                    if (record instanceof EldBufferRecord) {
                        _processEldBufferRecord(record);
                    }

                    if (recordType == EldBroadcastTypes.ELD_DATA_RECORD) {
                        _processEldDataRecord(record);
                    } else if (recordType == EldBroadcastTypes.ELD_ENGINE_RECORD) {
                        // Engine records are not emitted on their own. They are kept so the next
                        // dashboard event that passes the throttle can include them.
                        EldEngineRecord engineRecord = (EldEngineRecord) record;

                        dashboardWrapper.setEngineRecord(engineRecord);
                    } else if (recordType == EldBroadcastTypes.ELD_FUEL_RECORD) {
                        _processFuelRecord(record);
                    } else if (recordType == EldBroadcastTypes.ELD_EVENT_RECORD) {
                        // Event records are only logged. Nothing is sent to Flutter for them.
                        EldEventRecord eldEventRecord = (EldEventRecord) record;
                        SimpleLogger.showMessage("EldEventRecordType : " +
                                eldEventRecord.getEventRecordType());
                    } else if (recordType == EldBroadcastTypes.ELD_CACHED_RECORD) {
                        _processCachedRecord(record);
                    }
                });
            } catch (Exception e) {
                SimpleLogger.showMessage("Error on EldBleDataCallback :\n" +
                    e.getMessage());
            }
        }
    };

    /**
     * Throttle counters for data records and fuel records. Each is reset to 1 whenever an event is
     * emitted.
     */
    int processedRecord = 0;
    int processedDashboard = 0;

    /**
     * Registers a one-shot DTC callback. A code already cached is delivered at once and the
     * callback is dropped. Otherwise the next detected code is delivered. DTC is enabled on the
     * device either way. A null callback leaves a waiting one in place.
     */
    public void enableDtc(@Nullable final DtcResultCallback dtcResultCallback) {
        try {
            SimpleLogger.showMessage("DTC TAP");

            if (dtcResultCallback != null) {
                _dtcResultCallback = dtcResultCallback;
            }

            // A cached code is delivered straight away and the waiting callback is cleared. The
            // device listener below is still registered, so later codes still update
            // _lastDtcRecord.
            if (_lastDtcRecord != null && dtcResultCallback != null) {
                dtcResultCallback.onResult(_lastDtcRecord);
                _dtcResultCallback = null;
            }

            // Each call registers a fresh EldDtcCallback with the device, including calls with a
            // null callback made from getTrackerInfo.
            final EldBleError error = eldManager.EnableDTCData(
                new EldDtcCallback() {
                    @Override
                    public void onDtcDetected(String dtcStatus, String dtcCode) {
                        SimpleLogger.showMessage("DTC: " + dtcCode);
                        SimpleLogger.showMessage("DTC Status: " + dtcStatus);

                        // The code is stored even when no callback is waiting, so a later
                        // enableDtc can answer with it at once.
                        _lastDtcRecord = dtcCode;
                        if (_dtcResultCallback != null) {
                            _dtcResultCallback.onResult(_lastDtcRecord);
                        }

                        _dtcResultCallback = null;

                        super.onDtcDetected(dtcStatus, dtcCode);
                    }
                }
            );

            // The error is only logged. If enabling fails, a waiting callback stays in place and
            // is not answered here.
            SimpleLogger.showMessage("DTC error: " + error.name() + " " + error.getDescription());
        } catch (Exception e) {
            // If an exception is thrown, the caller's callback gets "{}" instead of a code.
            if (dtcResultCallback != null) {
                dtcResultCallback.onResult("{}");
            }

            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Asks the device for the stored window. The records arrive asynchronously through
     * _processCachedRecord, and the fetch ends when a sequence at or past currentFetchEnd arrives.
     * For example, a buffer record of 120–135 leads to RequestRecord(120, 135); when record 135
     * arrives, 120–135 is deleted and the list goes to the callback.
     */
    public void startFetchingCachedRecords() {
        cachedRecords.clear();

        // A fetch proceeds unless both bounds are 0 or below, so a window of 0–5 is still
        // requested. When nothing is known, the callback gets "[]" because the list was just
        // cleared.
        if (startseq <= 0 && endseq <= 0) {
            SimpleLogger.showMessage("Buffer record not available yet");

            if (_cachedRecordsCallback != null) {
                isFetchedCachedRecords = true;
                _cachedRecordsCallback.onResult(getCachedRecordsJson());
            }

            return;
        }

        isFetchingCachedRecords = true;
        currentFetchStart = startseq;
        currentFetchEnd = endseq;

        SimpleLogger.showMessage("Starting to fetch cached records from " + startseq + " to " + endseq);

        EldBleError eldBleError = eldManager.RequestRecord(startseq, endseq);

        // After a failed request the flag is cleared, so stray cached records cannot complete a
        // fetch. The callback gets "[]".
        if (eldBleError != EldBleError.SUCCESS) {
            SimpleLogger.showMessage("Error requesting cached records: " + eldBleError.name());
            isFetchingCachedRecords = false;
            cachedRecords.clear();
            if (_cachedRecordsCallback != null) {
                isFetchedCachedRecords = true;
                _cachedRecordsCallback.onResult(getCachedRecordsJson());
            }
        }
    }

    @NonNull
    public String getCachedRecordsJson() {
        return gson.toJson(cachedRecords);
    }

    /**
     * Deletes the window of the last fetch from the device.
     */
    public void deleteFetchedRecords() {
        // Before any fetch, both bounds are 0, so the device is asked to delete 0–0.
        final EldBleError deleteError = eldManager.DeleteRecord(currentFetchStart, currentFetchEnd);
        SimpleLogger.showMessage("Delete records " + currentFetchStart + "-" + currentFetchEnd +
            ": " + deleteError.name());
    }

    @Nullable
    public String getTrackerInfo() {
        try {
            String firmwareVersion = eldManager.GetFirmwareVersion();
            TrackerInfo trackerInfo = new TrackerInfo(_currentDevice.getName(), firmwareVersion,
                _currentDevice.getAddress());

            if (_lastDtcRecord == null) {
                enableDtc(null);
            }

            return gson.toJson(trackerInfo);
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }

        return gson.toJson(new TrackerInfo("", "", ""));
    }

    public String getVinCode() {
        return this.vinCode;
    }

    public void setConnectionStateEventSink(@Nullable final EventChannel.EventSink eventSink) {
        SimpleLogger.showMessage("TrackerService setConnectionStateEventSink");
        this.connectionStateEventSink = eventSink;
    }

    public void setConnectedDeviceCallBack(ConnectDeviceCallback connectDeviceCallback) {
        this._connectedDeviceCallback = connectDeviceCallback;
    }

    /**
     * A non-null callback starts a fetch straight away. A null one only clears the stored
     * callback.
     */
    public void setCachedRecordsCallback(@Nullable CachedRecordsCallback cachedRecordsCallback) {
        this._cachedRecordsCallback = cachedRecordsCallback;

        if (cachedRecordsCallback != null) {
            startFetchingCachedRecords();
        }
    }

    /**
     * Stores the sink and, after 2000 ms on the main looper, asks the device to send fuel
     * parameters. Exceptions thrown inside the delayed runnable are not caught by this try.
     */
    public void setEldEventSink(@Nullable final EventChannel.EventSink eldEventSink) {
        SimpleLogger.showMessage("TrackerService setEldEventSink");

        try {
            this.eldEventSink = eldEventSink;
            SimpleLogger.showMessage("TrackerService setEldEventSink try");

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                EldBleError error = eldManager.EnableAdditionalParameters(EldParameterTypes.FUEL_PARAMETERS);

                if (error == EldBleError.SUCCESS) {
                    subscribedRecords.add(EldBroadcastTypes.ELD_FUEL_RECORD);
                    SimpleLogger.showMessage("Success enable ELD_FUEL_RECORD");
                } else {
                    SimpleLogger.showMessage("Enable ELD_FUEL_RECORD error -> " + error);
                }
            }, 2000);
        } catch (Exception e) {
            SimpleLogger.showMessage("Catch TrackerService setEldEventSink");
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Stores the sink and, after 2000 ms, enables engine parameters. Those parameters supply the
     * engine records that dashboard events depend on.
     */
    public void setDashboardEventSink(@Nullable final EventChannel.EventSink dashboardEventSink) {
        try {
            this.dashboardEventSink = dashboardEventSink;

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                EldBleError error = eldManager.EnableAdditionalParameters(EldParameterTypes.ENGINE_PARAMETERS);

                if (error == EldBleError.SUCCESS) {
                    SimpleLogger.showMessage("Success enable ENGINE_PARAMETERS");
                } else {
                    SimpleLogger.showMessage("Enable ENGINE_PARAMETERS error -> " + error);
                }
            }, 2000);
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Clears the fetched flag first, so buffer records from the new connection do not trigger a
     * delete. SUCCESS only means the connection was started. The actual connected state comes
     * later through bleConnectionStateChangeCallback. If an exception is thrown, _currentDevice
     * keeps its previous value.
     */
    public boolean setupManager(final BluetoothDevice device) {
        try {
            isFetchedCachedRecords = false;

            EldBleError error = eldManager.ConnectToEld(bleDataCallback, subscribedRecords,
                    bleConnectionStateChangeCallback, device);

            if (error == EldBleError.SUCCESS) {
                SimpleLogger.showMessage("Success setup device");
                _currentDevice = device;

                return true;
            }

            SimpleLogger.showMessage("Error setup device");
            _currentDevice = null;
            return false;
        } catch (Exception e) {
            SimpleLogger.showMessage("Setup device Error : " + e.getMessage());
        }

        return false;
    }

    /**
     * Clears the cached DTC and VIN, disconnects, then deletes the window of the last fetch.
     */
    public void disconnect() {
        try {
            _lastDtcRecord = null;
            vinCode = "";

            EldBleError error = eldManager.DisconnectEld();
            // Cleared after DisconnectEld, so buffer records seen afterwards cannot trigger a
            // delete.
            isFetchedCachedRecords = false;

            SimpleLogger.showMessage(error.name() + " Disconnect state");

            deleteFetchedRecords();
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Releases the Gson instance and the dashboard wrapper and disconnects. Code that later
     * serializes or updates the dashboard dereferences these null fields.
     */
    public void clearResources() {
        try {
            gson = null;
            dashboardWrapper = null;
            isFetchedCachedRecords = false;

            eldManager.DisconnectEld();
        } catch (Exception e) {
            SimpleLogger.showMessage(e.getMessage());
        }
    }

    /**
     * Turns a live data record into an ELD event with eventType, a receive timestamp and the
     * record's fields. Engine transitions are always emitted, while periodic records are
     * throttled.
     */
    private void _processEldDataRecord(EldBroadcast record) {
        processedRecord++;

        String eventType = "PER";

        EldDataRecord dataRecord = (EldDataRecord) record;

        // The VIN is taken before the throttle, so getVinCode stays current even for records that
        // are dropped.
        vinCode = dataRecord.getVin();

        EldEngineStates currentEngineState = dataRecord.getEngineState();

        if (engineState == null) {
            engineState = currentEngineState;
        }

        // Any change to a state other than ENGINE_ON counts as power down.
        if (currentEngineState != engineState) {
            if (currentEngineState == EldEngineStates.ENGINE_ON) {
                eventType = engineOnCode;
                Log.d("Engine", "Power up");
            } else {
                eventType = engineOffCode;
                Log.d("Engine", "Power down");
            }
        }

        // Updated before the throttle, so dropped records still move the stored state forward.
        engineState = currentEngineState;

        // Se muestra el PER cada 11 ocurrencias y el enciende/apaga motor cada ocurrencia
        if (eventType.contains("PER") && processedRecord > 1 && processedRecord < 12) {
            return;
        } else {
            // Emitting resets the count to 1. The count starts at 0, so the first record is sent.
            // Periodic records at counts 2–11 are then dropped, and the one at count 12 is sent.
            // That is one periodic event in every 11 records.
            processedRecord = 1;
        }

        // Round-trips the record through Gson into a map so that extra keys can be added. Numbers
        // read into an Object map come back as Double, so an integer field like 5 is emitted as
        // 5.0.
        Type type = new TypeToken<Map<String, Object>>(){}.getType();
        Map<String, Object> dataRecordMap = gson.fromJson(gson.toJson(dataRecord), type);
        dataRecordMap.put("eventType", eventType);
        // This is the phone's receive time in milliseconds, not a time reported by the device.
        dataRecordMap.put("timestamp", System.currentTimeMillis());
        final String dataRecordEvent = gson.toJson(dataRecordMap);

        SimpleLogger.showMessage("EldDataRecord:\n" + dataRecordEvent);

        if (eldEventSink != null) {
            eldEventSink.success(dataRecordEvent);
        } else {
            SimpleLogger.showMessage("DataRecordEvent sink is null !");
        }
    }

    /**
     * The counter starts at 0, so the first fuel record passes. Counts 2–14 are dropped and the
     * 15th passes and resets the count to 1, which lets one fuel record in every 14 through.
     */
    private void _processFuelRecord(EldBroadcast record) {
        processedDashboard++;

        if (processedDashboard > 1 && processedDashboard < 15) {
            return;
        } else {
            processedDashboard = 1;
        }

        EldFuelRecord fuelRecord = (EldFuelRecord) record;

        // The fuel record is stored before the null check, so it stays in the wrapper even when no
        // engine record has arrived yet.
        dashboardWrapper.setFuelRecord(fuelRecord);

        // No dashboard event is sent until at least one engine record has been stored.
        if (dashboardWrapper == null || dashboardWrapper.engineRecord == null || dashboardWrapper.fuelRecord == null) {
            SimpleLogger.showMessage("Dashboard data contains null fields!!!");
            return;
        }

        final String dashboardEvent = gson.toJson(dashboardWrapper);

        SimpleLogger.showMessage("Dashboard:\n" + dashboardEvent);

        if (dashboardEventSink != null) {
            dashboardEventSink.success(dashboardEvent);
        } else {
            SimpleLogger.showMessage("Dashboard event sink is null !");
        }
    }

    /**
     * Updates the sequence window from a buffer record and may delete on the device.
     */
    private void _processEldBufferRecord(EldBroadcast record) {
        EldBufferRecord bufferRecord = (EldBufferRecord) record;
        int newStartSeq = bufferRecord.getStartSeqNo();
        int newEndSeq = bufferRecord.getEndSeqNo();

        // Runs only after a fetch has been delivered and the reported start has moved forward. It
        // deletes the whole newly reported window. For example, with startseq 100 and a new report
        // of 136–140, DeleteRecord(136, 140) is called.
        if (startseq < newStartSeq && isFetchedCachedRecords) {
            EldBleError deleteError = eldManager.DeleteRecord(newStartSeq, newEndSeq);
            SimpleLogger.showMessage(deleteError.name());
        }

        // The window is overwritten by every buffer record, so the next fetch uses the latest
        // report.
        startseq = newStartSeq;
        endseq = newEndSeq;

        int storageRemaining = bufferRecord.getStorageRemaining();
        int totRecords = bufferRecord.getTotRecords();

        SimpleLogger.showMessage("Records : " + startseq + " - " + endseq + " total " + totRecords);
        SimpleLogger.showMessage("StorageRemaining : " + storageRemaining);
    }

    /**
     * Turns one cached record into a map, adds it to the list and checks whether the fetch is
     * complete. Device time is in seconds and is multiplied by 1000L into long milliseconds, so 90
     * becomes 90000.
     */
    private void _processCachedRecord(EldBroadcast record) {
        try {
            Map<String, Object> recordData = new HashMap<>();
            EldBroadcastTypes recordType = record.getRecType();

            if (record instanceof EldCachedPeriodicRecord) {
                EldCachedPeriodicRecord cachedRecord = (EldCachedPeriodicRecord) record;
                long timestamp = cachedRecord.getUnixTime() * 1000L;

                recordData.put("sequence", cachedRecord.getSeqNum());
                recordData.put("eventType", "PER");
                recordData.put("odometer", cachedRecord.getOdometer());
                recordData.put("engineHours", cachedRecord.getEngineHours());
                recordData.put("rpm", cachedRecord.getRpm());
                recordData.put("latitude", cachedRecord.getLatitude());
                recordData.put("longitude", cachedRecord.getLongitude());
                recordData.put("timestamp", timestamp);
                recordData.put("numSats", cachedRecord.getNumSats());
                recordData.put("speed", cachedRecord.getSpeed());

            } else if (record instanceof EldCachedEngineonRecord) {
                EldCachedEngineonRecord cachedRecord = (EldCachedEngineonRecord) record;
                long timestamp = cachedRecord.getUnixTime() * 1000L;

                recordData.put("sequence", cachedRecord.getSeqNum());
                recordData.put("eventType", engineOnCode);
                recordData.put("timestamp", timestamp);
                recordData.put("odometer", cachedRecord.getOdometer());
                recordData.put("engineHours", cachedRecord.getEngineHours());

            } else if (record instanceof EldCachedEngineoffRecord) {
                EldCachedEngineoffRecord cachedRecord = (EldCachedEngineoffRecord) record;
                long timestamp = cachedRecord.getUnixTime() * 1000L;

                recordData.put("sequence", cachedRecord.getSeqNum());
                recordData.put("eventType", engineOffCode);
                recordData.put("timestamp", timestamp);
                recordData.put("odometer", cachedRecord.getOdometer());
                recordData.put("engineHours", cachedRecord.getEngineHours());
            }

            // Records of any other subclass are added as empty maps. Such a map has no sequence
            // key, so the check below returns without completing the fetch. Records are also added
            // when no fetch is running.
            cachedRecords.add(recordData);
            SimpleLogger.showMessage("Processed cached record: " + recordType.name() +
                    " Seq: " + recordData.get("sequence"));

            // Verificar si hemos terminado de obtener todos los registros
            if (isFetchingCachedRecords && !cachedRecords.isEmpty()) {
                // Si hay un num de secuencia
                if (!recordData.containsKey("sequence")) return;

                int receivedSeqNum = (int) recordData.get("sequence");
                // Completion depends only on reaching the end of the window, not on a count. A
                // record that arrives after the last sequence is not in the result.
                boolean finishedFetch = (receivedSeqNum >= currentFetchEnd);

                if (finishedFetch) {
                    // Cleared before deleting and delivering, so records that arrive later cannot
                    // complete this fetch a second time.
                    isFetchingCachedRecords = false;
                    SimpleLogger.showMessage("Finished fetching all cached records. Total: " +
                            cachedRecords.size());

                    // Delete the fetched records from the Tracker
                    final EldBleError deleteError = eldManager.DeleteRecord(currentFetchStart, currentFetchEnd);
                    SimpleLogger.showMessage(deleteError.name());

                    if (_cachedRecordsCallback != null) {
                        isFetchedCachedRecords = true;
                        _cachedRecordsCallback.onResult(getCachedRecordsJson());
                    }

                    SimpleLogger.showMessage(getCachedRecordsJson());
                    // Cleared after delivery, so a late record starts a new list instead of
                    // growing the delivered one.
                    cachedRecords.clear();
                }
            }
        } catch (Exception e) {
            SimpleLogger.showMessage("Error processing cached record: " + e.getMessage());
        }
    }

    /**
     * Receives a DTC code, or "{}" when enableDtc throws.
     */
    public interface DtcResultCallback {
        void onResult(final String dtcRecord);
    }

    /**
     * Receives true only for STATE_CONNECTED. Every other state, or a failure to build the state
     * JSON, gives false.
     */
    public interface ConnectDeviceCallback {
        void onResult(final boolean connected);
    }

    /**
     * Receives the cached records as a JSON array of maps. It gets "[]" when there is no window or
     * the request fails.
     */
    public interface CachedRecordsCallback {
        void onResult(final String cachedRecords);
    }
}
