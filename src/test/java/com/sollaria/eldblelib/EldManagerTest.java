/*
 * Runs EldManager end to end against one EldBox: connecting, live and buffer records, additional
 * fuel records, stored records requested and deleted by sequence range, the trouble-code callback,
 * a dropped link and a refused reconnect. Records and connection states are collected in lists
 * through the callbacks and checked after the main looper is idled.
 */
package com.sollaria.eldblelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import devices.EldBox;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EldManagerTest {

    @Test
    public void deliversRecordsCachedRecordsTroubleCodeAndStatesFromTheBox() {
        EldBox box = new EldBox("00:11:22:33:44:55");
        box.store(EldBox.ENGINE_ON, 7, 1700000000L);
        box.store(EldBox.PERIODIC, 8, 1700000060L);
        box.store(EldBox.ENGINE_OFF, 9, 1700000120L);
        box.dtcCode = "P0420";
        List<EldBroadcast> records = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        List<String> dtc = new ArrayList<>();
        EldManager manager = new EldManager(RuntimeEnvironment.getApplication());
        // Before ConnectToEld a record request returns NOT_CONNECTED.
        assertEquals(EldBleError.NOT_CONNECTED, manager.RequestRecord(7, 9));

        // The set names the record types wanted on the record callback; the second connection
        // below passes an empty set.
        manager.ConnectToEld((record, type) -> records.add(record),
                EnumSet.of(EldBroadcastTypes.ELD_DATA_RECORD, EldBroadcastTypes.ELD_BUFFER_RECORD,
                        EldBroadcastTypes.ELD_CACHED_RECORD, EldBroadcastTypes.ELD_FUEL_RECORD),
                states::add, box.device);
        idle();
        assertEquals(List.of(BluetoothProfile.STATE_CONNECTED), states);
        assertEquals(box.serial, manager.EldGetSerial());
        assertEquals(box.firmware, manager.GetFirmwareVersion());

        box.sendData();
        box.sendBuffer();
        // This engine record is not among the six records delivered below, and ELD_ENGINE_RECORD
        // is not in the set passed to ConnectToEld.
        box.send("Engine: 310,88,95,42");
        manager.EnableAdditionalParameters(EldParameterTypes.FUEL_PARAMETERS);
        // Seq 7 to 9 come back as three cached records, engine-on, periodic and engine-off, in seq
        // order after the data and buffer records.
        manager.RequestRecord(7, 9);
        manager.EnableDTCData(new EldDtcCallback() {
            @Override
            public void onDtcDetected(String dtcStatus, String dtcCode) {
                dtc.add(dtcStatus + " " + dtcCode);
            }
        });
        idle();
        // Sent after EnableAdditionalParameters has been idled through, the fuel record is the
        // last one delivered.
        box.sendFuel();
        idle();
        assertEquals(box.vin, ((EldDataRecord) records.get(0)).getVin());
        assertEquals(Integer.valueOf(9), ((EldBufferRecord) records.get(1)).getEndSeqNo());
        assertEquals(EldCachedEngineonRecord.class, records.get(2).getClass());
        assertEquals(Integer.valueOf(8), ((EldCachedPeriodicRecord) records.get(3)).getSeqNum());
        assertEquals(EldCachedEngineoffRecord.class, records.get(4).getClass());
        assertEquals(EldFuelRecord.class, records.get(5).getClass());
        assertEquals(6, records.size());
        assertEquals(List.of("active P0420"), dtc);

        // Deleting 7 to 8 leaves only seq 9 stored on the box.
        manager.DeleteRecord(7, 8);
        idle();
        assertEquals(List.of(9), new ArrayList<>(box.stored.keySet()));

        // After the link drops, commands return NOT_CONNECTED, the serial reads as empty, and a
        // DISCONNECTED state is reported.
        box.drop();
        idle();
        assertEquals(EldBleError.NOT_CONNECTED, manager.DeleteRecord(9, 9));
        assertEquals("", manager.EldGetSerial());

        box.refuse = true;
        // The refused reconnect reports one more DISCONNECTED state and no CONNECTED.
        manager.ConnectToEld((record, type) -> records.add(record), EnumSet.noneOf(EldBroadcastTypes.class),
                states::add, box.device);
        idle();
        assertEquals(List.of(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED,
                BluetoothProfile.STATE_DISCONNECTED), states);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
