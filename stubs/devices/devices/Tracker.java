// Stand-in for the tracker, a BLE device: it plays the peripheral under Robolectric, speaking the
// messages that com.pt.sdk.TrackerManager describes, and answers each one from the state that an
// example or test sets. Every callback to the app goes through the main looper.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pt.sdk.DTCParam;
import com.pt.sdk.DateTimeParam;
import com.pt.sdk.GeolocParam;
import com.pt.sdk.TelemetryEvent;
import com.pt.sdk.TrackerManager;
import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.ws.TrackerInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Tracker {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public String product = "TRK-40";
    public String firmware = "1.0.0";
    public String serial = "TRK-40-000123";
    public String vin = "1FUJGLDR5CLBP8834";
    public final Map<String, String> systemVars = new HashMap<>(Map.of("PE", "60", "HUC", "1"));
    public final List<TelemetryEvent> storedEvents = new ArrayList<>();
    public final List<String> troubleCodes = new ArrayList<>();
    /** When set, trouble codes are answered with this status and without codes. */
    public int dtcStatus;
    /** When set, every connection is refused. */
    public boolean refuse;
    /** When set, firmware chunks are refused with this cause. */
    public String firmwareError;
    /** Every message the app wrote, in order. */
    public final List<String> received = new ArrayList<>();
    /** Connections the app opened, refused ones included. */
    public int connects;

    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<String> dashboard = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notifying, dashboardOn;
    private byte[] image;

    public Tracker(String address) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(this::connecting);
    }

    private void connecting(BluetoothGatt gatt) {
        connects++;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        if (refuse) {
            main.post(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        this.gatt = gatt;
        this.app = app;
        notifying = dashboardOn = false;
        BluetoothGattService service = new BluetoothGattService(TrackerManager.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TrackerManager.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(TrackerManager.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                main.post(() -> app.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                main.post(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                String message = new String(c.getValue(), StandardCharsets.UTF_8);
                main.post(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    answer(message);
                });
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    private void answer(String message) {
        received.add(message);
        String name = message.substring(0, message.indexOf(' '));
        JsonObject body = JsonParser.parseString(message.substring(name.length() + 1)).getAsJsonObject();
        switch (name) {
            case "GetTrackerInfo":
                GetTrackerInfoResponse info = new GetTrackerInfoResponse();
                info.mTi = info();
                info.mValues.put("VIN", vin);
                send(info);
                break;
            case "GetVehicleInfo":
                GetVehicleInfoResponse vehicle = new GetVehicleInfoResponse();
                vehicle.mValues.put("VIN", vin);
                send(vehicle);
                break;
            case "GetStoredEventsCount":
                GetStoredEventsCountResponse count = new GetStoredEventsCountResponse();
                count.mCount = storedEvents.size();
                send(count);
                break;
            case "RetrieveStoredEvents":
                send(new RetrieveStoredEventsResponse());
                for (TelemetryEvent event : storedEvents) {
                    StoredTelemetryEventRequest stored = new StoredTelemetryEventRequest();
                    stored.mTm = event;
                    send(stored);
                }
                break;
            case "AckStoredEvent":
                storedEvents.removeIf(event -> event.mSeq.toString().equals(body.get("mSeq").getAsString())
                        && event.mDateTime.toDateString().equals(body.get("mDate").getAsString()));
                break;
            case "GetDiagTroubleCodes":
                GetDiagTroubleCodesResponse codes = new GetDiagTroubleCodesResponse();
                codes.mStatus = dtcStatus;
                if (dtcStatus == 0) {
                    codes.mDTC = new GetDiagTroubleCodesResponse.DTC();
                    codes.mDTC.mDtc = new DTCParam();
                    codes.mDTC.mDtc.mCodes = new ArrayList<>(troubleCodes);
                }
                send(codes);
                break;
            case "GetSystemVar":
                GetSystemVarResponse variable = new GetSystemVarResponse();
                variable.mTag = body.get("mTag").getAsString();
                variable.mVal = systemVars.get(variable.mTag);
                variable.mStatus = variable.mVal == null ? 1 : 0;
                send(variable);
                break;
            case "SetVirtualDashboard":
                dashboardOn = body.get("mOn").getAsBoolean();
                sendDashboard();
                break;
            case "FileUpdateStart":
                image = new byte[body.get("mSize").getAsInt()];
                fileAck(0, body.get("mOffset").getAsInt(), "");
                break;
            case "FileChunk":
                if (image == null) break;
                byte[] data = gson.fromJson(body.get("mData"), byte[].class);
                int offset = body.get("mOffset").getAsInt();
                if (firmwareError != null) {
                    image = null;
                    fileAck(1, offset, firmwareError);
                    break;
                }
                System.arraycopy(data, 0, image, offset, data.length);
                fileAck(0, offset + data.length, "");
                if (offset + data.length == image.length) {
                    // The image's first line is its version.
                    firmware = new String(image, StandardCharsets.UTF_8).split("\n")[0];
                    image = null;
                    send("FwUpdated", Map.of("mTi", info()));
                }
                break;
            case "FileUpdateCancel":
                image = null;
                break;
        }
    }

    private TrackerInfo info() {
        TrackerInfo info = new TrackerInfo();
        info.product = product;
        info.firmware = firmware;
        info.serial = serial;
        return info;
    }

    private void fileAck(int status, int received, String cause) {
        send("FileUpdateAck", Map.of("mStatus", status, "mReceived", received, "mCause", cause));
    }

    private void sendDashboard() {
        if (dashboardOn) send("VirtualDashboard", Map.of("mValues", new ArrayList<>(dashboard)));
    }

    private void send(Object message) {
        send(message.getClass().getSimpleName(), message);
    }

    /** Notifies the app, if it has turned notifications on. */
    private void send(String name, Object body) {
        if (!notifying) return;
        byte[] value = (name + " " + gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        main.post(() -> app.onCharacteristicChanged(gatt, notifyCharacteristic, value));
    }

    /** Sends a live event; liveEvent is the LIVE_EVENT value, or null for none. */
    public void pushEvent(TelemetryEvent event, String liveEvent) {
        TelemetryEventRequest request = new TelemetryEventRequest();
        request.mTm = event;
        if (liveEvent != null) request.mValues.put("LIVE_EVENT", liveEvent);
        send(request);
    }

    public void pushSpnEvent(int sen) {
        SPNEventRequest request = new SPNEventRequest();
        request.mSen = sen;
        send(request);
    }

    /** Sets the dashboard's values; the app hears of them while it has the dashboard on. */
    public void setDashboard(String... values) {
        dashboard.clear();
        dashboard.addAll(Arrays.asList(values));
        sendDashboard();
    }

    /** Drops the link with this status: 8 is a supervision timeout, 19 a hang-up by the tracker. */
    public void dropLink(int status) {
        notifying = false;
        BluetoothGatt gatt = this.gatt;
        main.post(() -> app.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED));
    }

    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public static TelemetryEvent event(int seq, int code, double latitude, double longitude, long time) {
        TelemetryEvent event = new TelemetryEvent();
        event.mSeq = seq;
        event.mEvent = code;
        event.mGeoloc = new GeolocParam();
        event.mGeoloc.latitude = latitude;
        event.mGeoloc.longitude = longitude;
        event.mDateTime = new DateTimeParam();
        event.mDateTime.mTime = time;
        return event;
    }
}
