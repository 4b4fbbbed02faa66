// Stand-in for the ELD box, the BLE peripheral that eldblelib's EldManager talks to, played under
// Robolectric. It speaks the text protocol said at the top of EldManager, answering each command
// from its state.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * new EldBox(address)  the box at that Bluetooth address; box.device is its BluetoothDevice (the
 *                      one BluetoothAdapter.getRemoteDevice(address) gives). Named "ELD BOX".
 * State (public fields, set them before or while connected): serial, firmware, vin, engineOn,
 *   rpm, speed, odometer, engineHours, latitude, longitude, numSats, the fuel and engine values,
 *   dtcStatus and dtcCode ("" = no trouble code), stored (its stored "Record: " payloads by
 *   sequence), refuse (true: connections are refused with status 133).
 * setName(name)        the device name apps read.
 * store(id, sequence, unixTime)  stores a record of kind PERIODIC, ENGINE_ON or ENGINE_OFF, with
 *                      the current odometer and engine hours (and readings, for periodic).
 * sendData()           "Data: " from its state, with the UTC time now and a rising sequence.
 * sendBuffer()         "Buffer: " with the range of stored records.
 * sendFuel(), sendEngine()  "Fuel: " / "Engine: ", only once their parameters were enabled.
 * sendDtc()            "DTC: " with its trouble code, once DTC was enabled and a code is set.
 * send(payload)        any payload, while the app listens.
 * drop()               the link drops (status 8, supervision timeout).
 * commands             every command the app wrote, in order.
 * Answers: "INFO" with "Info: <serial>,<firmware>"; "ENABLE DTC" sends the trouble code;
 * "REQUEST s,e" sends each stored record in s..e; "DELETE s,e" drops them from stored.
 *
 * Every callback to the app is posted to the main looper: idle it (shadowOf(getMainLooper())
 * .idle(), or DartSide.await) to have the box's answers arrive.
 */
public class EldBox {
    public static final int PERIODIC = 1, ENGINE_ON = 2, ENGINE_OFF = 3;
    static final int CAPACITY = 10000;
    static final UUID SERVICE = UUID.fromString("8d3a0001-5c2e-4b7a-9e61-3f0c2d7a1b40");
    static final UUID COMMAND = UUID.fromString("8d3a0002-5c2e-4b7a-9e61-3f0c2d7a1b40");
    static final UUID NOTIFY = UUID.fromString("8d3a0003-5c2e-4b7a-9e61-3f0c2d7a1b40");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    public String serial = "ELD-0001", firmware = "2.1.7", vin = "1FUJGLDR7CLBP8834";
    public boolean engineOn = true;
    public double rpm = 1250, speed = 88.5, odometer = 152340.2, engineHours = 4210.5;
    public double latitude = 40.7128, longitude = -74.006;
    public int numSats = 9;
    public double fuelLevel = 62.5, fuelUsed = 18250.4, fuelRate = 28.3;
    public double oilPressure = 310, coolantTemperature = 88, oilTemperature = 95, engineLoad = 42;
    public String dtcStatus = "active", dtcCode = "";
    public final TreeMap<Integer, String> stored = new TreeMap<>();
    public boolean refuse;
    public final List<String> commands = new ArrayList<>();

    final Set<String> enabled = new HashSet<>();
    final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    BluetoothGatt gatt;
    BluetoothGattCallback app;
    boolean notifying;
    int sequence;

    public EldBox(String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        setName("ELD BOX");
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(this::connect);
    }

    public void setName(String name) {
        shadowOf(device).setName(name);
    }

    public void store(int id, int sequence, long unixTime) {
        String record = "Record: " + id + "," + sequence + "," + unixTime + "," + odometer + "," + engineHours;
        stored.put(sequence, id == PERIODIC
                ? record + "," + rpm + "," + speed + "," + latitude + "," + longitude + "," + numSats : record);
    }

    public void sendData() {
        SimpleDateFormat utc = new SimpleDateFormat("MM/dd/yy,HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        send("Data: " + (engineOn ? 1 : 0) + "," + vin + "," + rpm + "," + speed + "," + odometer + ",12.4,"
                + engineHours + ",0.6,13.8," + utc.format(new Date()) + "," + latitude + "," + longitude + ","
                + (int) speed + ",270," + numSats + ",35,0.9," + ++sequence + "," + firmware);
    }

    public void sendBuffer() {
        send(stored.isEmpty() ? "Buffer: 0,0,0," + CAPACITY : "Buffer: " + stored.firstKey() + ","
                + stored.lastKey() + "," + stored.size() + "," + (CAPACITY - stored.size()));
    }

    public void sendFuel() {
        if (enabled.contains("FUEL_PARAMETERS")) send("Fuel: " + fuelLevel + "," + fuelUsed + "," + fuelRate);
    }

    public void sendEngine() {
        if (enabled.contains("ENGINE_PARAMETERS")) {
            send("Engine: " + oilPressure + "," + coolantTemperature + "," + oilTemperature + "," + engineLoad);
        }
    }

    public void sendDtc() {
        if (enabled.contains("DTC") && !dtcCode.isEmpty()) send("DTC: " + dtcStatus + "," + dtcCode);
    }

    public void send(String payload) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback a = app;
        if (notifying) post(() -> a.onCharacteristicChanged(g, notify, payload.getBytes(StandardCharsets.UTF_8)));
    }

    public void drop() {
        BluetoothGatt g = gatt;
        BluetoothGattCallback a = app;
        notifying = false;
        post(() -> a.onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED));
    }

    void answer(String command) {
        commands.add(command);
        String[] words = command.split("[ ,]");
        if (command.equals("INFO")) {
            send("Info: " + serial + "," + firmware);
        } else if (words[0].equals("ENABLE")) {
            enabled.add(words[1]);
            if (words[1].equals("DTC")) sendDtc();
        } else if (words[0].equals("REQUEST")) {
            for (String record : range(words).values()) send(record);
        } else if (words[0].equals("DELETE")) {
            range(words).clear();
        }
    }

    NavigableMap<Integer, String> range(String[] words) {
        return stored.subMap(Integer.parseInt(words[1]), true, Integer.parseInt(words[2]), true);
    }

    // Called inside the app's connectGatt: puts a callback between the shadow and the app's, to
    // see its writes, and posts every callback to the app.
    void connect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        if (refuse) {
            post(() -> appCallback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        gatt = newGatt;
        app = appCallback;
        enabled.clear();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) notifying = false;
                post(() -> appCallback.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                post(() -> appCallback.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                post(() -> appCallback.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = true;
                post(() -> appCallback.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                String command = new String(characteristic.getValue(), StandardCharsets.UTF_8);
                post(() -> {
                    appCallback.onCharacteristicWrite(g, characteristic, status);
                    answer(command);
                });
            }
        });
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.notifyConnection(address);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
