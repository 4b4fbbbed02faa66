/*
 * Drives IosxPlugin through its method channel and event channels as the Dart side would, against
 * an EldBox, with Robolectric running the main looper. Each test builds a fresh box and Dart side,
 * connects with setupDevice, makes the box send payloads, then runs the looper until queued work
 * has settled. It then checks what the channels delivered and what is left in the box's store.
 * Answer counts are checked so each method call is shown to be answered exactly once, or not at
 * all while its reply must wait.
 */
package com.norlelor.iosx_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import devices.EldBox;

import examples.DartSide;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IosxPluginTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String CHANNEL = "iosx_plugin";

    EldBox box;
    IosxPlugin plugin = new IosxPlugin();
    DartSide dart;
    /**
     * Each list gathers what the Dart side receives on one event channel, in arrival order; state
     * entries are JSON, with code 0 after connecting and code 1 after the link ends.
     */
    List<Object> states;
    List<Object> events;
    List<Object> dashboard;

    @Before
    public void attach() {
        box = new EldBox(ADDRESS);
        dart = new DartSide(plugin, RuntimeEnvironment.getApplication());
        // The state listener is attached before any call so the first connection's state is
        // caught; the record listeners are attached later in connect.
        states = dart.listen("iosx_event_channel/connectionState");
    }

    /** Connects as the Dart side does, then listens on the record channels. */
    DartSide.Answer connect() {
        DartSide.Answer answer = call("setupDevice", Map.of("remoteId", ADDRESS));
        // Attached after setupDevice, so these lists hold only what arrives from here on.
        events = dart.listen("iosx_event_channel/event");
        dashboard = dart.listen("iosx_event_channel/dashboard");
        // The service enables fuel and engine records 2 s after their sinks are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return answer;
    }

    DartSide.Answer call(String method, Object arguments) {
        DartSide.Answer answer = dart.call(CHANNEL, method, arguments);
        // Running the looper lets queued Bluetooth callbacks and replies happen before the answer
        // is read; a reply still waiting on the box leaves the count at zero.
        idle();
        return answer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String eventType(Object event) throws Exception {
        return new JSONObject((String) event).getString("eventType");
    }

    /**
     * Records 3 and 4 are reported by the buffer payload but never fetched, so disconnecting must
     * leave both in the box; setupDevice, already answered true, is not answered again when the
     * link ends.
     */
    @Test
    public void setupDeviceConnectsAndDisconnectKeepsUnfetchedRecords() {
        box.store(EldBox.PERIODIC, 3, 1700000000L);
        box.store(EldBox.PERIODIC, 4, 1700000060L);
        DartSide.Answer answer = connect();
        assertEquals(true, answer.value);
        assertEquals(List.of("{\"code\":0}"), states);
        box.sendBuffer();
        idle();

        DartSide.Answer disconnect = call("disconnect", null);
        assertEquals(1, disconnect.count);
        assertNull(disconnect.value);
        assertEquals(List.of("{\"code\":0}", "{\"code\":1}"), states);
        assertEquals(List.of(3, 4), List.copyOf(box.stored.keySet()));
        assertEquals(1, answer.count);
    }

    /**
     * The malformed id and the refused connection both answer false, and between them they leave
     * only one disconnected state.
     */
    @Test
    public void setupDeviceAnswersFalseOnceForABadIdOrAnUnreachableBox() {
        DartSide.Answer badId = call("setupDevice", Map.of("remoteId", "not an address"));
        assertEquals(false, badId.value);
        box.refuse = true;
        DartSide.Answer refused = call("setupDevice", Map.of("remoteId", ADDRESS));
        assertEquals(false, refused.value);
        assertEquals(1, refused.count);
        assertEquals(List.of("{\"code\":1}"), states);
    }

    /**
     * The first periodic record carries the VIN, and getVinCode later answers with the same value.
     */
    @Test
    public void liveDataGoesOutWithItsEventTypeAndTheVinIsKept() throws Exception {
        connect();
        box.sendData();
        idle();
        JSONObject first = new JSONObject((String) events.get(0));
        assertEquals("PER", first.getString("eventType"));
        assertEquals(box.vin, first.getString("vin"));
        assertTrue(first.getLong("timestamp") > 0);
        assertEquals(box.vin, call("getVinCode", null).value);

        // Transitions go out at once, even inside the periodic thinning window.
        box.engineOn = false;
        box.sendData();
        box.engineOn = true;
        box.sendData();
        idle();
        assertEquals("EN0", eventType(events.get(1)));
        assertEquals("EN1", eventType(events.get(2)));
    }

    /**
     * Of eleven steady periodic records only the first is sent; the twelfth, the first after ten
     * dropped, goes out as the second PER event.
     */
    @Test
    public void oneSteadyPeriodicRecordInElevenGoesOut() throws Exception {
        connect();
        for (int i = 0; i < 11; i++) box.sendData();
        idle();
        assertEquals(1, events.size());
        box.sendData();
        idle();
        assertEquals(2, events.size());
        assertEquals("PER", eventType(events.get(1)));
    }

    /**
     * The dashboard waits for both an engine and a fuel record before its first message; after
     * that thirteen more fuel records send nothing and the fourteenth sends the second message.
     */
    @Test
    public void dashboardSendsEngineAndFuelOnceBothCameThenOneFuelRecordInFourteen() throws Exception {
        connect();
        box.sendEngine();
        box.sendFuel();
        idle();
        assertEquals(1, dashboard.size());
        JSONObject first = new JSONObject((String) dashboard.get(0));
        assertTrue(first.has("engineRecord") && first.has("fuelRecord"));
        for (int i = 0; i < 13; i++) box.sendFuel();
        idle();
        assertEquals(1, dashboard.size());
        box.sendFuel();
        idle();
        assertEquals(2, dashboard.size());
    }

    /**
     * Records come back in sequence order, engine-on as EN1 and engine-off as EN0, with seconds
     * turned into milliseconds, so 1700000060 becomes 1700000060000; the whole reported range, 7
     * to 9, is then deleted with one DELETE command.
     */
    @Test
    public void cachedRecordsOfTheReportedRangeAreAnsweredThenDeleted() throws Exception {
        box.store(EldBox.ENGINE_ON, 7, 1700000000L);
        box.store(EldBox.PERIODIC, 8, 1700000060L);
        box.store(EldBox.ENGINE_OFF, 9, 1700000120L);
        connect();
        box.sendBuffer();
        idle();
        DartSide.Answer answer = call("getCachedRecords", null);
        JSONArray records = new JSONArray((String) answer.value);
        assertEquals(3, records.length());
        assertEquals("EN1", records.getJSONObject(0).getString("eventType"));
        assertEquals(1700000060000L, records.getJSONObject(1).getLong("timestamp"));
        assertEquals("EN0", records.getJSONObject(2).getString("eventType"));
        assertTrue(box.commands.contains("DELETE 7,9"));
        assertTrue(box.stored.isEmpty());
        assertEquals(1, answer.count);
    }

    /**
     * The fetch is started without running the looper, then record 8 is stored and reported; the
     * fetch is still answered once, and record 8, stored after it began, survives the delete.
     */
    @Test
    public void aRecordStoredDuringAFetchIsKept() {
        box.store(EldBox.PERIODIC, 7, 1700000000L);
        connect();
        box.sendBuffer();
        idle();
        DartSide.Answer answer = dart.call(CHANNEL, "getCachedRecords", null);
        box.store(EldBox.PERIODIC, 8, 1700000060L);
        box.sendBuffer();
        idle();
        assertEquals(1, answer.count);
        assertEquals(List.of(8), List.copyOf(box.stored.keySet()));
    }

    /**
     * No buffer payload was sent, so there is no range to fetch and the answer is an empty JSON
     * array.
     */
    @Test
    public void cachedRecordsAreEmptyWithoutAReportedRange() {
        connect();
        assertEquals("[]", call("getCachedRecords", null).value);
    }

    /**
     * Record 8 is removed after the range 7 to 8 was reported, so the end sequence never arrives:
     * the fetch stays unanswered and record 7 is not deleted.
     */
    @Test
    public void cachedRecordsWaitForTheEndSequenceBeforeAnswerAndDelete() {
        box.store(EldBox.PERIODIC, 7, 1700000000L);
        box.store(EldBox.PERIODIC, 8, 1700000060L);
        connect();
        box.sendBuffer();
        idle();
        box.stored.remove(8);
        DartSide.Answer answer = call("getCachedRecords", null);
        assertEquals(0, answer.count);
        assertEquals(List.of(7), List.copyOf(box.stored.keySet()));
    }

    /**
     * The first request is answered from the box's trouble code; the second, read before the
     * looper runs, is answered at once from the kept code and still only once.
     */
    @Test
    public void dtcCodeIsTheBoxTroubleCodeAndACachedOneIsAnsweredAtOnce() {
        box.dtcCode = "P0420";
        connect();
        DartSide.Answer answer = call("getDtcCodes", null);
        assertEquals("P0420", answer.value);
        assertEquals(1, answer.count);

        DartSide.Answer cached = dart.call(CHANNEL, "getDtcCodes", null);
        assertEquals("P0420", cached.value);
        idle();
        assertEquals(1, cached.count);
    }

    /**
     * A getTrackerInfo call in between must not drop a getDtcCodes request that is still waiting
     * for the box's DTC payload.
     */
    @Test
    public void trackerInfoKeepsAWaitingDtcRequest() {
        connect();
        DartSide.Answer answer = call("getDtcCodes", null);
        call("getTrackerInfo", null);
        box.dtcCode = "P0420";
        box.sendDtc();
        idle();
        assertEquals("P0420", answer.value);
    }

    @Test
    public void trackerInfoHasTheBoxNameFirmwareAndAddress() {
        connect();
        assertEquals("{\"name\":\"ELD BOX\",\"firmwareVersion\":\"2.1.7\",\"address\":\"" + ADDRESS + "\"}",
                call("getTrackerInfo", null).value);
    }

    /**
     * After detaching, the link ends with a disconnected state and the method channel has no
     * handler left.
     */
    @Test
    public void detachingDisconnectsAndAnUnknownMethodIsNotImplemented() {
        connect();
        assertTrue(call("getSomethingElse", null).notImplemented);
        plugin.onDetachedFromEngine(dart.binding);
        idle();
        assertEquals("{\"code\":1}", states.get(states.size() - 1));
        assertNull(dart.messenger.getMessageHandler(CHANNEL));
    }
}
