// Replacement for the tracker SDK, which no registry serves: the base of responses, both the tracker's
// answers and the app's acks: a status (0 is success) and optional keyed values.
package com.pt.sdk;

import java.util.HashMap;
import java.util.Map;

public class BaseResponse {
    public int mStatus;
    public Map<String, String> mValues = new HashMap<>();

    public enum Key { VIN }

    public int getStatus() {
        return mStatus;
    }

    public boolean containsKey(Key key) {
        return mValues.containsKey(key.name());
    }

    public String getValue(Key key) {
        return mValues.get(key.name());
    }
}
