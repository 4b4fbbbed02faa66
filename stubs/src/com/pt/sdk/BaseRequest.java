// Replacement for the tracker SDK, which no registry serves: the base of requests, both those the app
// sends and those the tracker sends; mValues holds optional keyed values.
package com.pt.sdk;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {
    public Map<String, String> mValues = new HashMap<>();

    public enum Key { LIVE_EVENT }

    public boolean containsKey(Key key) {
        return mValues.containsKey(key.name());
    }

    public String getValue(Key key) {
        return mValues.get(key.name());
    }
}
