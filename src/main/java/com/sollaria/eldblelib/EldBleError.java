/*
 * Outcome codes returned by EldManager's connect, disconnect and command calls, each with a
 * readable description.
 */
package com.sollaria.eldblelib;

public enum EldBleError {
    SUCCESS("Success"),
    NOT_CONNECTED("Not connected to an ELD"),
    CONNECTION_FAILED("The connection to the ELD could not be started");

    private final String description;

    EldBleError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
