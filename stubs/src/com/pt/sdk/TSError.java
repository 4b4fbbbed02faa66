// Replacement for the tracker SDK, which no registry serves: an error the tracker reports: code and cause.
package com.pt.sdk;

public class TSError {
    public int mCode;
    public String mCause;

    public TSError(int code, String cause) {
        mCode = code;
        mCause = cause;
    }
}
