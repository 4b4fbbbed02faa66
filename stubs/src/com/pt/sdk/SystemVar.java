// Replacement for the tracker SDK, which no registry serves: the tracker's system variables, by tag.
package com.pt.sdk;

public enum SystemVar {
    PERIODIC_EVENT_GAP("PE");

    public final String mVal;

    SystemVar(String tag) {
        mVal = tag;
    }
}
