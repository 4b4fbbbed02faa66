package utils;

import android.util.Log;

import com.pt.sdk.Sdk;

/**
 * The tracker SDK's logger: each SDK log line goes to android.util.Log, at its own priority, under
 * one fixed tag.
 */
public class DefaultLogger implements Sdk.Logger {

    @Override
    public void log(int priority, String message) {
        Log.println(priority, "PtSdk", message);
    }

}
