/*
 * Acts as Flutter for PtPlugin against a Tracker prepared with identity, two stored events, two
 * trouble codes and dashboard values. It listens on four eld_event_channel streams and then calls
 * pt_plugin methods in a fixed order: a bad and a good setupDevice, info and stored-event queries,
 * live pushes, three firmware updates (one cancelled, one refused), two link drops, and
 * disconnect. Each call goes through call, which waits up to 3 s for the answer. Time-driven steps
 * advance the main looper with idleFor, and steps that only need queued callbacks to run use
 * DartSide.await with a supplier that is never true.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbetec.pt_plugin.PtPlugin;

import devices.Tracker;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Flutter's part for pt_plugin against the tracker stand-in: attaches the plugin, listens on
 * the four event channels, calls each method of the pt_plugin channel as Dart would, and prints each
 * answer and event. Run: mvn -B test -Dtest=PtPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PtPluginExample {
    static final String ADDRESS = "00:11:22:33:AA:BB";

    @Test
    public void run() {
        // The same ADDRESS is later passed as remoteId, so those setupDevice calls reach this
        // tracker.
        Tracker tracker = new Tracker(ADDRESS);
        tracker.product = "TRK-30";
        tracker.firmware = "3.1.0";
        tracker.serial = "TRK-30-004711";
        tracker.storedEvents.add(Tracker.event(41, 6, 44.4268, 26.1025, 1797500000));
        tracker.storedEvents.add(Tracker.event(42, 3, 44.4301, 26.1102, 1797500060));
        tracker.troubleCodes.add("SPN 110 FMI 0");
        tracker.troubleCodes.add("SPN 3251 FMI 2");
        tracker.setDashboard("62", "1450", "78");

        PtPlugin plugin = new PtPlugin();
        DartSide dart = new DartSide(plugin, RuntimeEnvironment.getApplication());
        dart.print = true;
        // Listening before the first setupDevice means connection-state events from setup are
        // already collected in dart.events.
        for (String channel : new String[] {"connectionState", "event", "dashboard", "updateProgress"}) {
            dart.listen("eld_event_channel/" + channel);
        }

        // A remoteId that is not a Bluetooth address is tried first, so its answer and the
        // following isDeviceConnected are printed before the real address is used.
        call(dart, "setupDevice", Map.of("remoteId", "not-an-address"));
        call(dart, "isDeviceConnected", null);
        call(dart, "setupDevice", Map.of("remoteId", ADDRESS));
        call(dart, "isDeviceConnected", null);
        call(dart, "getTrackerInfo", null);
        call(dart, "getVehicleInfo", null);

        // getStoreEvents is called twice, with the tracker's remaining stored count printed in
        // between.
        call(dart, "getStoreEventsCount", null);
        call(dart, "getStoreEvents", null);
        System.out.println("tracker: " + tracker.storedEvents.size() + " stored events left");
        call(dart, "getStoreEvents", null);
        call(dart, "getDtcCodes", null);

        System.out.println("tracker: live events without LIVE_EVENT, with \"1\", with \"0\"; an SPN event");
        tracker.pushEvent(Tracker.event(100, 1, 44.4400, 26.1200, 1797500120), null);
        tracker.pushEvent(Tracker.event(101, 1, 44.4410, 26.1210, 1797500130), "1");
        tracker.pushEvent(Tracker.event(102, 1, 44.4420, 26.1220, 1797500140), "0");
        tracker.pushSpnEvent(7);
        System.out.println("tracker: dashboard changes");
        tracker.setDashboard("64", "1500", "77");
        // The supplier is never true, so this runs the looper and sleeps the full 200 ms, letting
        // acknowledgements reach tracker.received before it is scanned.
        DartSide.await(() -> false, 200);
        for (String message : tracker.received) {
            if (message.startsWith("Ack")) System.out.println("tracker got: " + message);
        }
        System.out.println("dart: listens on the event channel anew");
        // DartSide.listen puts a fresh list under this channel and hands the handler a new sink,
        // so later events land in the new list.
        dart.listen("eld_event_channel/event");

        // The image is the text 3.2.0, a newline and 1000 'x' characters, 1006 bytes in all; call
        // logs the array as <bytes>.
        byte[] image = ("3.2.0\n" + "x".repeat(1000)).getBytes();
        call(dart, "fwUpdate", Map.of("fileName", "trk30-3.2.0.bin", "file", image));
        // The event list is joined with List.toString and searched for "code":3; the loop ends
        // there or after 3 s.
        DartSide.await(() -> dart.events.get("eld_event_channel/updateProgress").toString().contains("\"code\":3"), 3000);
        System.out.println("dart: fwUpdate, then cancelFwUpdate at once");
        // dart.call does not wait, so cancelFwUpdate is sent while this fwUpdate is still
        // unanswered.
        dart.call("pt_plugin", "fwUpdate", Map.of("fileName", "trk30-3.3.0.bin", "file", image));
        call(dart, "cancelFwUpdate", null);
        DartSide.await(() -> false, 200);
        System.out.println("tracker: firmware still " + tracker.firmware);
        System.out.println("tracker: refuses firmware");
        // With firmwareError set, the next update is expected to end with "code":4 rather than 3.
        tracker.firmwareError = "Flash write failed";
        call(dart, "fwUpdate", Map.of("fileName", "trk30-3.3.0.bin", "file", image));
        DartSide.await(() -> dart.events.get("eld_event_channel/updateProgress").toString().contains("\"code\":4"), 3000);

        List<Object> states = dart.events.get("eld_event_channel/connectionState");
        System.out.println("tracker: drops its link (supervision timeout); the app reconnects after 1 s");
        // before is the number of connection-state events so far; the wait ends once the reconnect
        // after the drop adds one.
        int before = states.size();
        tracker.dropLink(8);
        idleFor(1);
        DartSide.await(() -> states.size() > before, 3000);
        System.out.println("tracker: hangs up and refuses connections; the app tries three times");
        tracker.refuse = true;
        tracker.dropLink(19);
        // The looper is advanced 1, 5, 5 and 5 seconds, 16 s in all, with a 300 ms real wait after
        // each so timed reconnect attempts run; tracker.connects then shows how many were tried.
        for (int seconds : new int[] {1, 5, 5, 5}) {
            idleFor(seconds);
            DartSide.await(() -> false, 300);
        }
        System.out.println("tracker: connections tried " + tracker.connects);
        call(dart, "isDeviceConnected", null);
        // refuse is cleared first, so this setupDevice can connect again.
        tracker.refuse = false;
        call(dart, "setupDevice", Map.of("remoteId", ADDRESS));

        call(dart, "getCachedRecords", null);
        call(dart, "disconnect", null);
        DartSide.await(() -> false, 300);
        call(dart, "isDeviceConnected", null);
        plugin.onDetachedFromEngine(dart.binding);
        System.out.println("detached; tracker linked: " + tracker.isLinked());
    }

    /**
     * Advances the main looper clock and runs tasks due in that span, so delayed work fires
     * without real waiting.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void call(DartSide dart, String method, Object arguments) {
        // The replaceAll turns a default byte-array toString ("[B@" plus hex) into <bytes>; it
        // applies only to the argument text.
        System.out.println("dart: " + method + (arguments == null ? "" : " " + arguments).replaceAll("\\[B@\\w+", "<bytes>"));
        dart.callAndWait("pt_plugin", method, arguments, 3000);
    }
}
