/*
 * Runs PtPlugin through its pt_plugin method channel and eld_event_channel event channels against
 * a Tracker. Each test checks what the Dart side receives and which text commands the tracker got.
 * Calls made through call wait up to three seconds and must be answered exactly once. Channel
 * output that arrives later is polled with DartSide.await, while the retry tests move the main
 * looper's clock forward with idleFor. Connection and reconnection, tracker and vehicle info,
 * stored and live events with their acknowledgements, DTCs, dashboard values and firmware updates
 * with their progress codes each get a test.
 */
package com.torbetec.pt_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import devices.Tracker;

import examples.DartSide;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives PtPlugin as Flutter joins it, against the tracker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PtPluginTest {
    static final String ADDRESS = "00:11:22:33:AA:BB";
    static final String PROGRESS = "eld_event_channel/updateProgress";
    final PtPlugin plugin = new PtPlugin();
    Tracker tracker;
    DartSide dart;
    /**
     * Each list gathers what one event channel delivered, in arrival order.
     */
    List<Object> state, events, dashboard;

    @Before
    public void setUp() {
        tracker = new Tracker(ADDRESS);
        dart = new DartSide(plugin, RuntimeEnvironment.getApplication());
        state = dart.listen("eld_event_channel/connectionState");
        events = dart.listen("eld_event_channel/event");
        dashboard = dart.listen("eld_event_channel/dashboard");
        // Listening registers the progress channel, so dart.events holds a list for it before any
        // update; the cancel test relies on that list existing and staying empty.
        dart.listen(PROGRESS);
    }

    Object call(String method, Object arguments) {
        // Fails unless the reply came exactly once within 3000 ms.
        DartSide.Answer answer = dart.callAndWait("pt_plugin", method, arguments, 3000);
        assertEquals(method + " answered", 1, answer.count);
        return answer.value;
    }

    void connect() {
        assertEquals(true, call("setupDevice", Map.of("remoteId", ADDRESS)));
    }

    /**
     * Counts the commands the tracker received that begin with the prefix; a prefix can include
     * the start of a JSON argument to pick out one tag or sequence.
     */
    long received(String prefix) {
        return tracker.received.stream().filter(message -> message.startsWith(prefix)).count();
    }

    /**
     * Advances the main looper's clock and runs timers, such as reconnect delays, that fall due
     * within ms.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * isDeviceConnected answers the connected address, or "" when there is none.
     */
    @Test
    public void setupDeviceAnswersTrueOnceReady() {
        assertEquals("", call("isDeviceConnected", null));
        connect();
        assertEquals(List.of("{\"code\":0}"), state);
        assertEquals(ADDRESS, call("isDeviceConnected", null));
    }

    /**
     * A non-address id and a refused connection both answer false; only one disconnected state
     * goes out between them.
     */
    @Test
    public void setupDeviceAnswersFalseForBadIdOrUnreachableTracker() {
        assertEquals(false, call("setupDevice", Map.of("remoteId", "tracker-1")));
        tracker.refuse = true;
        assertEquals(false, call("setupDevice", Map.of("remoteId", ADDRESS)));
        assertEquals(List.of("{\"code\":1}"), state);
        assertEquals("", call("isDeviceConnected", null));
    }

    /**
     * The disconnected state may arrive after the null answer, so it is awaited; it carries the
     * reason text.
     */
    @Test
    public void disconnectAnswersNullAndReportsTheReason() {
        connect();
        assertEquals(null, call("disconnect", null));
        DartSide.await(() -> state.size() == 2, 2000);
        assertEquals("{\"code\":1,\"reason\":\"Disconnected by user\"}", state.get(1));
        assertEquals("", call("isDeviceConnected", null));
    }

    /**
     * With the tracker refusing, the first retry comes 1 s after the drop and the next two 5 s
     * apart; each retry adds two connects, so the count is 1 + 2 × attempt: 3, 5, then 7. Five
     * seconds after the third the timeout is reported, and 20 s more bring no further connect.
     */
    @Test
    public void droppedLinkIsRetriedThreeTimesThenReported() {
        connect();
        tracker.refuse = true;
        tracker.dropLink(8);
        for (int attempt = 1; attempt <= 3; attempt++) {
            idleFor(attempt == 1 ? 1000 : 5000);
            int connects = 1 + 2 * attempt;
            assertTrue(DartSide.await(() -> tracker.connects == connects, 2000));
        }
        idleFor(5000);
        assertEquals("{\"code\":1,\"reason\":\"Connection timeout\"}", state.get(state.size() - 1));
        idleFor(20000);
        assertEquals(7, tracker.connects);
    }

    /**
     * The tracker accepts again here, so the first retry, 1 s after the drop, reconnects with a
     * code 0 state; 20 s later there have been just two connects and no further state.
     */
    @Test
    public void reconnectEndsTheRetryLoop() {
        connect();
        tracker.dropLink(19);
        idleFor(1000);
        assertTrue(DartSide.await(() -> state.size() == 2, 3000));
        assertEquals("{\"code\":0}", state.get(1));
        idleFor(20000);
        assertEquals(2, tracker.connects);
        assertEquals(2, state.size());
        assertEquals(ADDRESS, call("isDeviceConnected", null));
    }

    /**
     * PE system-variable requests are counted before the call so the one sent after the answer can
     * be told apart.
     */
    @Test
    public void getTrackerInfoAnswersItsJsonThenAsksForTheProductsSystemVariable() throws Exception {
        tracker.product = "TRK-30";
        connect();
        long asked = received("GetSystemVar {\"mTag\":\"PE\"");
        JSONObject info = new JSONObject((String) call("getTrackerInfo", null));
        assertEquals("TRK-30", info.getJSONObject("mTi").getString("product"));
        assertEquals("1.0.0", info.getJSONObject("mTi").getString("firmware"));
        // Awaiting a condition that never holds is a plain 100 ms wait for the follow-up request
        // to reach the tracker.
        DartSide.await(() -> false, 100);
        assertEquals(asked + 1, received("GetSystemVar {\"mTag\":\"PE\""));
    }

    @Test
    public void getVehicleInfoAnswersTheVin() throws Exception {
        connect();
        JSONObject info = new JSONObject((String) call("getVehicleInfo", null));
        assertEquals(tracker.vin, info.getJSONObject("mValues").getString("VIN"));
    }

    /**
     * getStoreEventsCount sends no RetrieveStoredEvents; getStoreEvents answers the events as a
     * JSON array in sequence order and acknowledges each one, which empties the tracker, so a
     * second fetch gives "[]".
     */
    @Test
    public void storedEventsAreCountedOnlyOrRetrievedAndAcked() {
        tracker.storedEvents.add(Tracker.event(41, 6, 44.4, 26.1, 1797500000));
        tracker.storedEvents.add(Tracker.event(42, 3, 44.5, 26.2, 1797500060));
        connect();
        assertEquals(2, call("getStoreEventsCount", null));
        assertEquals(0, received("RetrieveStoredEvents"));
        String json = (String) call("getStoreEvents", null);
        assertTrue(json, json.matches("\\[\\{\"mSeq\":41,.*\\},\\{\"mSeq\":42,.*\\}\\]"));
        assertEquals(2, received("AckStoredEvent"));
        assertTrue(tracker.storedEvents.isEmpty());
        assertEquals("[]", call("getStoreEvents", null));
    }

    /**
     * The codes come back as an mCodes JSON object; with the tracker's dtcStatus set to 1 the
     * answer is the text "null".
     */
    @Test
    public void getDtcCodesAnswersTheTrackersCodes() {
        tracker.troubleCodes.add("SPN 110 FMI 0");
        connect();
        assertEquals("{\"mCodes\":[\"SPN 110 FMI 0\"]}", call("getDtcCodes", null));
        tracker.dtcStatus = 1;
        assertEquals("null", call("getDtcCodes", null));
    }

    /**
     * Of the events pushed with key null, "1" and "0", the first two reach the event channel, only
     * the null-key one is acknowledged, and the "0" one is neither forwarded nor acknowledged.
     */
    @Test
    public void liveEventsAreForwardedAndAckedByTheirLiveEventKey() {
        connect();
        tracker.pushEvent(Tracker.event(100, 1, 44.4, 26.1, 1797500120), null);
        tracker.pushEvent(Tracker.event(101, 1, 44.4, 26.1, 1797500130), "1");
        tracker.pushEvent(Tracker.event(102, 1, 44.4, 26.1, 1797500140), "0");
        tracker.pushSpnEvent(7);
        // The counts are read only once the SPN event's acknowledgement has arrived.
        DartSide.await(() -> received("AckSPNEvent") == 1, 2000);
        assertEquals(2, events.size());
        assertTrue(events.get(0).toString().startsWith("{\"mSeq\":100,"));
        assertTrue(events.get(1).toString().startsWith("{\"mSeq\":101,"));
        assertEquals(1, received("AckEvent {\"mSeq\":\"100\""));
        assertEquals(1, received("AckEvent"));
        // A listener attached now is given just the last forwarded event, 101.
        assertEquals(List.of(events.get(1)), dart.listen("eld_event_channel/event"));
    }

    /**
     * The first message carries the values set before connecting and the change sends a second,
     * each a JSON array of the dashboard values.
     */
    @Test
    public void dashboardUpdatesReachTheDashboardChannel() {
        tracker.setDashboard("62", "1450");
        connect();
        tracker.setDashboard("64", "1450");
        DartSide.await(() -> dashboard.size() == 2, 2000);
        assertEquals(List.of("[\"62\",\"1450\"]", "[\"64\",\"1450\"]"), dashboard);
    }

    /**
     * The image starts with its version line followed by 150 chunks; the call answers "Success",
     * and progress runs code 0 with the file name, code 1 with strictly rising percents ending at
     * 100, code 2, then code 3 with the new tracker info.
     */
    @Test
    public void fwUpdateReportsStartDistinctPercentsCompletionAndNewFirmware() throws Exception {
        connect();
        byte[] image = ("2.0.0\n" + "x".repeat(150 * com.pt.sdk.TrackerManager.CHUNK)).getBytes();
        assertEquals("Success", call("fwUpdate", Map.of("fileName", "trk40-2.0.0.bin", "file", image)));
        List<Object> progress = dart.events.get(PROGRESS);
        assertTrue(DartSide.await(() -> progress.toString().contains("\"code\":3"), 5000));
        assertEquals("{\"code\":0,\"fn\":\"trk40-2.0.0.bin\"}", progress.get(0));
        List<Integer> percents = new ArrayList<>();
        // The sublist skips the first event and the last two, leaving only the percent updates.
        for (Object event : progress.subList(1, progress.size() - 2)) {
            JSONObject json = new JSONObject((String) event);
            assertEquals(1, json.getInt("code"));
            assertTrue(percents.isEmpty() || json.getInt("percent") > percents.get(percents.size() - 1));
            percents.add(json.getInt("percent"));
        }
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertEquals("{\"code\":2}", progress.get(progress.size() - 2));
        JSONObject done = new JSONObject((String) progress.get(progress.size() - 1));
        assertEquals("2.0.0", new JSONObject(done.getString("trackerInfo")).getString("firmware"));
    }

    /**
     * The first update is started without waiting, so the cancel stops it before any progress: one
     * FileUpdateCancel, firmware unchanged, no progress events. With firmwareError set, the second
     * update sends two progress events, the second code 4 with the error text as keyCause.
     */
    @Test
    public void cancelFwUpdateStopsItAndAFailureGivesCode4() {
        connect();
        byte[] image = ("2.0.0\n" + "x".repeat(1000)).getBytes();
        dart.call("pt_plugin", "fwUpdate", Map.of("fileName", "a.bin", "file", image));
        assertEquals("Cancel fw update", call("cancelFwUpdate", null));
        DartSide.await(() -> false, 200);
        assertEquals(1, received("FileUpdateCancel"));
        assertEquals("1.0.0", tracker.firmware);
        assertTrue(dart.events.get(PROGRESS).isEmpty());
        tracker.firmwareError = "Flash write failed";
        call("fwUpdate", Map.of("fileName", "b.bin", "file", image));
        assertTrue(DartSide.await(() -> dart.events.get(PROGRESS).size() == 2, 2000));
        assertEquals("{\"code\":4,\"keyCode\":1,\"keyCause\":\"Flash write failed\"}", dart.events.get(PROGRESS).get(1));
    }

    /**
     * getCachedRecords is not one of this plugin's methods, and detaching must end the tracker
     * link.
     */
    @Test
    public void unknownMethodIsNotImplementedAndDetachClosesTheLink() {
        connect();
        assertTrue(dart.callAndWait("pt_plugin", "getCachedRecords", null, 1000).notImplemented);
        assertTrue(tracker.isLinked());
        plugin.onDetachedFromEngine(dart.binding);
        assertFalse(tracker.isLinked());
    }
}
