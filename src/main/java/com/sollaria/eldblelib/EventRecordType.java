/*
 * Names the event kinds an event record can carry, each with a unit string, "g" for the
 * force-based kinds and null for the rest.
 */
package com.sollaria.eldblelib;

public enum EventRecordType {
    braking("g"),
    acceleration("g"),
    turn("g"),

    fcw(null),
    stability(null),
    traction(null),
    abs(null),

    speed_braking("g"),
    speed_acceleration("g");

    private final String unit;

    EventRecordType(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Matching is exact and case-sensitive against constant names; a null argument throws
     * NullPointerException, which this does not catch.
     */
    public static boolean contains(String event) {
        try {
            EventRecordType.valueOf(event);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static EventRecordType fromString(String event) {
        try {
            return EventRecordType.valueOf(event);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("No unit found for: " + event);
        }
    }
}
