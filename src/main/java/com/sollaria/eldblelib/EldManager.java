package com.sollaria.eldblelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Set;
import java.util.UUID;

/**
 * Talks to the ELD box over GATT. The box has one service with a command characteristic, which
 * the app writes, and a notify characteristic, on which the box sends its payloads. Both carry
 * plain UTF-8 text.
 *
 * Commands, written one at a time in the order asked:
 * "INFO"                   the box answers "Info: <serial>,<firmwareVersion>"
 * "ENABLE DTC"             the box sends "DTC: <dtcStatus>,<dtcCode>" for its trouble code
 * "ENABLE <parameters>"    (an EldParameterTypes name) the box starts sending those records
 * "REQUEST <start>,<end>"  the box sends a "Record: " payload for each stored record in the range
 * "DELETE <start>,<end>"   the box drops its stored records in the range
 *
 * Connecting asks for a larger MTU (payloads are longer than 20 bytes), discovers the service,
 * turns notifications on and asks "INFO"; STATE_CONNECTED is reported when the answer has come,
 * so the serial and firmware version are known by then. Every other payload goes through
 * ProcessEldData; the record it stored as the latest of its type goes to the data callback when
 * that type is subscribed. Gatt callbacks run on the main looper.
 */
public class EldManager {

    static final UUID SERVICE_UUID = UUID.fromString("8d3a0001-5c2e-4b7a-9e61-3f0c2d7a1b40");
    static final UUID COMMAND_UUID = UUID.fromString("8d3a0002-5c2e-4b7a-9e61-3f0c2d7a1b40");
    static final UUID NOTIFY_UUID = UUID.fromString("8d3a0003-5c2e-4b7a-9e61-3f0c2d7a1b40");
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private EldBleDataCallback dataCallback;
    private Set<EldBroadcastTypes> subscribedRecords;
    private EldBleConnectionStateChangeCallback connectionStateCallback;
    private EldDtcCallback dtcCallback;

    private BluetoothGatt gatt;
    //set once notifications are on; null means not connected
    private BluetoothGattCharacteristic commandCharacteristic;
    private final ArrayDeque<String> commands = new ArrayDeque<>();
    private boolean writing;
    private String serial = "";
    private String firmwareVersion = "";

    public EldManager(Context context) {
        this.context = context;
    }

    //the set is kept, not copied: types added to it later are delivered too
    public EldBleError ConnectToEld(EldBleDataCallback dataCallback, Set<EldBroadcastTypes> subscribedRecords,
                                    EldBleConnectionStateChangeCallback connectionStateCallback, BluetoothDevice device) {
        this.dataCallback = dataCallback;
        this.subscribedRecords = subscribedRecords;
        this.connectionStateCallback = connectionStateCallback;

        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE,
                BluetoothDevice.PHY_LE_1M_MASK, new Handler(Looper.getMainLooper()));
        return gatt == null ? EldBleError.CONNECTION_FAILED : EldBleError.SUCCESS;
    }

    public EldBleError DisconnectEld() {
        if (gatt == null) {
            return EldBleError.NOT_CONNECTED;
        }
        gatt.disconnect();
        return EldBleError.SUCCESS;
    }

    //"" while not connected
    public String EldGetSerial() {
        return serial;
    }

    //"" while not connected
    public String GetFirmwareVersion() {
        return firmwareVersion;
    }

    public EldBleError EnableDTCData(EldDtcCallback dtcCallback) {
        this.dtcCallback = dtcCallback;
        return Send("ENABLE DTC");
    }

    public EldBleError EnableAdditionalParameters(EldParameterTypes parameterTypes) {
        return Send("ENABLE " + parameterTypes.name());
    }

    public EldBleError RequestRecord(int startSeq, int endSeq) {
        return Send("REQUEST " + startSeq + "," + endSeq);
    }

    public EldBleError DeleteRecord(int startSeq, int endSeq) {
        return Send("DELETE " + startSeq + "," + endSeq);
    }

    private EldBleError Send(String command) {
        if (commandCharacteristic == null) {
            return EldBleError.NOT_CONNECTED;
        }
        commands.add(command);
        WriteNext();
        return EldBleError.SUCCESS;
    }

    //gatt takes one write at a time; the next goes when the last is acknowledged
    private void WriteNext() {
        if (writing || commands.isEmpty()) {
            return;
        }
        writing = true;
        gatt.writeCharacteristic(commandCharacteristic, commands.poll().getBytes(StandardCharsets.UTF_8),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    private void OnPayload(String eldPayload) {
        if (eldPayload.indexOf("Info: ") == 0) {
            String[] splitBString = eldPayload.replace("Info:", "").trim().split(",", -1);
            serial = splitBString[0];
            firmwareVersion = splitBString[1];
            connectionStateCallback.onConnectionStateChange(BluetoothProfile.STATE_CONNECTED);
        } else if (eldPayload.indexOf("DTC: ") == 0) {
            String[] splitBString = eldPayload.replace("DTC:", "").trim().split(",", -1);
            if (dtcCallback != null) {
                dtcCallback.onDtcDetected(splitBString[0], splitBString[1]);
            }
        } else {
            EldBroadcastTypes recordType = ProcessEldData.IdentifyBroadcastType(eldPayload);
            if (subscribedRecords.contains(recordType)) {
                dataCallback.OnDataRecord(LatestRecord(recordType), recordType);
            }
        }
    }

    private static EldBroadcast LatestRecord(EldBroadcastTypes recordType) {
        EldLatestRecords latestRecords = EldLatestRecords.getInstance();
        switch (recordType) {
            case ELD_DATA_RECORD: return latestRecords.getLastDataRecord();
            case ELD_BUFFER_RECORD: return latestRecords.getLastBufferRecord();
            case ELD_CACHED_RECORD: return latestRecords.getLastCachedDataRec();
            case ELD_FUEL_RECORD: return latestRecords.getLatestFuelDataRec();
            case ELD_DIAGNOSTIC_RECORD: return latestRecords.getLatestRawDiagnosticRecord();
            case ELD_DRIVER_BEHAVIOR_RECORD: return latestRecords.getLatestDriverBehaviorRec();
            case ELD_ENGINE_RECORD: return latestRecords.getLatestEngineRec();
            case ELD_TRANSMISSION_RECORD: return latestRecords.getLatestTransmissionRec();
            case ELD_EMISSIONS_RECORD: return latestRecords.getLatestEmissionsRec();
            case ELD_ASSIST_RECORD: return latestRecords.getLatestAssistRecord();
            case ELD_EVENT_RECORD: return latestRecords.getLatestEventRecord();
            default: return new EldBroadcast();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.requestMtu(517);
                return;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                gatt = null;
                commandCharacteristic = null;
                commands.clear();
                writing = false;
                serial = "";
                firmwareVersion = "";
            }
            connectionStateCallback.onConnectionStateChange(newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null) {
                //not an ELD box
                g.disconnect();
                return;
            }
            BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
            g.setCharacteristicNotification(notifyCharacteristic, true);
            g.writeDescriptor(notifyCharacteristic.getDescriptor(CCCD_UUID),
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            commandCharacteristic = g.getService(SERVICE_UUID).getCharacteristic(COMMAND_UUID);
            Send("INFO");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            writing = false;
            WriteNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            OnPayload(new String(value, StandardCharsets.UTF_8));
        }
    };
}
