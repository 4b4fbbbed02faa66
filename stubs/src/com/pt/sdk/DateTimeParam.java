// Replacement for the tracker SDK, which no registry serves: an event's time, in seconds since 1970 (UTC).
package com.pt.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeParam {
    public long mTime;

    /** The time as "yyyy-MM-dd HH:mm:ss" in UTC, as acks carry it. */
    public String toDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(mTime * 1000));
    }
}
