// Replacement for the tracker SDK, which no registry serves: the link to one tracker, on Nordic's
// BleManager (connect, disconnect, isConnected, getBluetoothDevice, close and setConnectionObserver
// are Nordic's own).
//
// Message encoding, both ways: each message is one characteristic value, the UTF-8 text
// "<simple class name> <Gson JSON of the object>", e.g. "GetTrackerInfo {"mValues":{}}". The app
// writes to WRITE_UUID; the tracker notifies on NOTIFY_UUID. Besides the SDK's request and response
// classes, these messages have plain JSON bodies:
//   app to tracker: SetVirtualDashboard {mOn}, FileUpdateStart {mName, mSize, mOffset},
//                   FileChunk {mOffset, mData}, FileUpdateCancel {}
//   tracker to app: VirtualDashboard {mValues}, FileUpdateAck {mStatus, mReceived, mCause},
//                   FwUpdated {mTi}
package com.pt.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pt.ws.TrackerInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

public class TrackerManager extends BleManager {
    public static final UUID SERVICE_UUID = UUID.fromString("0bc48b7a-1122-4e5a-b6fa-16b0ecd478bd");
    public static final UUID WRITE_UUID = UUID.fromString("84ab8982-e0ac-47ce-b95c-4f2714cb7cf9");
    public static final UUID NOTIFY_UUID = UUID.fromString("2d94e054-53df-4259-975d-22a173cae0c4");
    /** Bytes of firmware in one FileChunk. */
    public static final int CHUNK = 128;

    private final Gson gson = new Gson();
    /** Messages sent before the link is ready; initialize sends them. */
    private final List<Runnable> pending = new ArrayList<>();
    private final AtomicReference<List<String>> dashboard = new AtomicReference<>(new ArrayList<>());
    private BluetoothGattCharacteristic toTracker, fromTracker;
    private TrackerManagerCallbacks callbacks;
    private byte[] file;
    private String fileName;
    private boolean fileStarted;

    public TrackerManager(Context context) {
        super(context);
    }

    public void setTrackerManagerCallbacks(TrackerManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void sendRequest(BaseRequest request, SuccessCallback done, FailCallback failed) {
        send(request.getClass().getSimpleName(), request, done, failed);
    }

    public void sendResponse(BaseResponse response, SuccessCallback done, FailCallback failed) {
        send(response.getClass().getSimpleName(), response, done, failed);
    }

    /** Turns the tracker's dashboard updates on or off. */
    public void setVirtualDashboard(boolean on) {
        send("SetVirtualDashboard", Map.of("mOn", on), null, null);
    }

    /** The dashboard's latest values, by index. */
    public AtomicReference<List<String>> getVirtualDashboard() {
        return dashboard;
    }

    /** Sends the file from offset on, a chunk each time the tracker has acked the one before. */
    public void update(Context context, String name, long offset, byte[] data) {
        file = data;
        fileName = name;
        fileStarted = false;
        send("FileUpdateStart", Map.of("mName", name, "mSize", data.length, "mOffset", offset), null, null);
    }

    public void cancelUpdate() {
        if (file == null) return;
        file = null;
        send("FileUpdateCancel", Map.of(), null, null);
    }

    private void send(String name, Object body, SuccessCallback done, FailCallback failed) {
        byte[] value = (name + " " + gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        Runnable write = () -> writeCharacteristic(toTracker, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .done(done).fail(failed).enqueue();
        if (toTracker == null) {
            pending.add(write);
        } else {
            write.run();
        }
    }

    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service != null) {
            toTracker = service.getCharacteristic(WRITE_UUID);
            fromTracker = service.getCharacteristic(NOTIFY_UUID);
        }
        return toTracker != null && fromTracker != null;
    }

    @Override
    protected void initialize() {
        setNotificationCallback(fromTracker).with((device, data) -> received(device.getAddress(), data.getStringValue(0)));
        enableNotifications(fromTracker).enqueue();
        for (Runnable write : pending) write.run();
        pending.clear();
    }

    @Override
    protected void onServicesInvalidated() {
        toTracker = fromTracker = null;
    }

    /** Decodes one message from the tracker and hands it to the callbacks. */
    private void received(String mac, String text) {
        try {
            String name = text.substring(0, text.indexOf(' '));
            String json = text.substring(name.length() + 1);
            JsonObject body = JsonParser.parseString(json).getAsJsonObject();
            switch (name) {
                case "VirtualDashboard":
                    List<String> values = new ArrayList<>();
                    for (JsonElement value : body.getAsJsonArray("mValues")) values.add(value.getAsString());
                    List<String> old = dashboard.getAndSet(values);
                    List<Integer> changed = new ArrayList<>();
                    for (int i = 0; i < values.size(); i++) {
                        if (i >= old.size() || !values.get(i).equals(old.get(i))) changed.add(i);
                    }
                    callbacks.onVirtualDashboardUpdated(mac, changed);
                    return;
                case "FileUpdateAck":
                    fileAcked(mac, body);
                    return;
                case "FwUpdated":
                    callbacks.onFwUpdated(mac, gson.fromJson(body.get("mTi"), TrackerInfo.class));
                    return;
            }
            for (String kind : new String[] {"response.", "request.inbound."}) {
                Class<?> type;
                try {
                    type = Class.forName("com.pt.sdk." + kind + name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                String method = kind.equals("response.") ? "onResponse" : "onRequest";
                TrackerManagerCallbacks.class.getMethod(method, String.class, type)
                        .invoke(callbacks, mac, gson.fromJson(body, type));
                return;
            }
            log(Log.WARN, "Unknown message: " + text);
        } catch (Exception e) {
            log(Log.ERROR, "Message not handled: " + text + ": " + e);
        }
    }

    private void fileAcked(String mac, JsonObject ack) {
        if (file == null) return;
        int status = ack.get("mStatus").getAsInt();
        if (status != 0) {
            file = null;
            callbacks.onFileUpdateFailed(mac, new TSError(status, ack.get("mCause").getAsString()));
            return;
        }
        int received = ack.get("mReceived").getAsInt();
        if (fileStarted) {
            callbacks.onFileUpdateProgress(mac, (int) (received * 100L / file.length));
        } else {
            fileStarted = true;
            callbacks.onFileUpdateStarted(mac, fileName);
        }
        if (received < file.length) {
            byte[] chunk = Arrays.copyOfRange(file, received, Math.min(received + CHUNK, file.length));
            send("FileChunk", Map.of("mOffset", received, "mData", chunk), null, null);
        } else {
            file = null;
            callbacks.onFileUpdateCompleted(mac);
        }
    }

    @Override
    public void log(int priority, @NonNull String message) {
        Sdk.Logger logger = Sdk.getInstance().getLogger();
        if (logger != null) logger.log(priority, message);
    }
}
