// Stand-in for Flutter's BinaryMessenger: no engine and no codec. It keeps each channel's
// handler (a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler) by channel name,
// so that an example or a test can play the Dart side by calling that handler.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getMessageHandler(String channel) {
        return (T) handlers.get(channel);
    }
}
