package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelor.iosx_plugin.IosxPlugin;

import devices.EldBox;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Flutter's part for IosxPlugin against the ELD box stand-in: listens on the three event
 * channels, calls each method as the Dart side would, has the box send data, engine, fuel and
 * buffer payloads, and prints each answer and event.
 */
@RunWith(RobolectricTestRunner.class)
public class IosxPluginExample {
    static final String CHANNEL = "iosx_plugin";

    @Test
    public void run() {
        EldBox box = new EldBox("0C:1D:2E:3F:40:51");
        box.dtcCode = "P0128";
        box.store(EldBox.ENGINE_ON, 41, 1765900000L);
        box.store(EldBox.PERIODIC, 42, 1765903600L);
        box.store(EldBox.ENGINE_OFF, 43, 1765907200L);

        IosxPlugin plugin = new IosxPlugin();
        DartSide dart = new DartSide(plugin, RuntimeEnvironment.getApplication());
        dart.print = true;
        dart.listen("iosx_event_channel/connectionState");
        dart.callAndWait(CHANNEL, "setupDevice", Map.of("remoteId", box.address), 1000);
        dart.listen("iosx_event_channel/event");
        dart.listen("iosx_event_channel/dashboard");
        // The service enables fuel and engine records 2 s after their sinks are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("-- the box sends 12 data records, the engine stops, then starts");
        for (int i = 0; i < 12; i++) box.sendData();
        box.engineOn = false;
        box.sendData();
        box.engineOn = true;
        box.sendData();
        DartSide.await(() -> false, 0);
        dart.callAndWait(CHANNEL, "getVinCode", null, 1000);

        System.out.println("-- the box sends engine and fuel records");
        box.sendEngine();
        box.sendFuel();
        DartSide.await(() -> false, 0);

        dart.callAndWait(CHANNEL, "getTrackerInfo", null, 1000);
        dart.callAndWait(CHANNEL, "getDtcCodes", null, 1000);

        System.out.println("-- the box reports its stored range");
        box.sendBuffer();
        DartSide.await(() -> false, 0);
        dart.callAndWait(CHANNEL, "getCachedRecords", null, 1000);
        System.out.println("box still stores: " + box.stored.keySet());

        dart.callAndWait(CHANNEL, "getOdometer", null, 1000);
        dart.callAndWait(CHANNEL, "disconnect", null, 1000);
        plugin.onDetachedFromEngine(dart.binding);
        System.out.println("box got the commands: " + box.commands);
    }
}
