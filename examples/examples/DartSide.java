package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Dart side of a plugin, as the examples and tests need it: attaches the plugin to a
 * binding over the stand-in messenger, listens on event channels and calls methods, keeping every
 * event and answer. With print on, each one is also printed.
 */
public class DartSide {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final FlutterPlugin.FlutterPluginBinding binding;
    public final Map<String, List<Object>> events = new HashMap<>();
    public boolean print;

    public DartSide(FlutterPlugin plugin, Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context, messenger);
        plugin.onAttachedToEngine(binding);
    }

    /** Listens on the channel; its events are kept in events.get(channel). */
    public List<Object> listen(String channel) {
        List<Object> received = new ArrayList<>();
        events.put(channel, received);
        EventChannel.StreamHandler handler = messenger.getMessageHandler(channel);
        handler.onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                received.add(event);
                if (print) System.out.println("event " + channel + ": " + event);
            }

            @Override
            public void error(String code, String message, Object details) {
                success("error " + code + " " + message);
            }

            @Override
            public void endOfStream() {
            }
        });
        return received;
    }

    /** Calls a method as Dart would; the answer may come later, when the device has answered. */
    public Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer(method);
        MethodChannel.MethodCallHandler handler = messenger.getMessageHandler(channel);
        handler.onMethodCall(new MethodCall(method, arguments), answer);
        return answer;
    }

    /** Runs the main looper and waits, in real time too, until done holds or the time is up. */
    public static boolean await(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Calls, then waits for the answer. */
    public Answer callAndWait(String channel, String method, Object arguments, long timeoutMs) {
        Answer answer = call(channel, method, arguments);
        await(() -> answer.count > 0, timeoutMs);
        return answer;
    }

    public class Answer implements MethodChannel.Result {
        final String method;
        public int count;
        public Object value;
        public boolean notImplemented;

        Answer(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            value = result;
            answered(String.valueOf(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            value = "error " + code + " " + message;
            answered((String) value);
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered("notImplemented");
        }

        private void answered(String text) {
            count++;
            if (print) System.out.println("answer " + method + ": " + text);
        }
    }
}
