// Replacement for the tracker SDK, which no registry serves: the SDK's entry point: it keeps the logger,
// the application context and the API key it is given.
package com.pt.sdk;

import android.content.Context;

public class Sdk {
    private static final Sdk instance = new Sdk();
    private Logger logger;
    private Context context;
    private String apiKey;

    public static Sdk getInstance() {
        return instance;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    Logger getLogger() {
        return logger;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Receives the SDK's log lines, with android.util.Log priorities. */
    public interface Logger {
        void log(int priority, String message);
    }
}
