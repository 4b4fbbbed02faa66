/*
 * Parses the five extra fields of a stored periodic record (indexes 5 to 9) after the superclass
 * has parsed the shared first five. Each field that fails to parse is left null.
 */
package com.sollaria.eldblelib;

/**
 * Payload: "Record: 1,<seqNum>,<unixTime>,<odometer>,<engineHours>,<rpm>,<speed>,<latitude>,
 * <longitude>,<numSats>", a periodic record the box stored. A bad number gives null.
 */
public class EldCachedPeriodicRecord extends EldCachedDataRecord {

    private Double rpm;
    private Double speed;
    private Double latitude;
    private Double longitude;
    private Integer numSats;

    EldCachedPeriodicRecord(String cachedBroadCastString) {
        super(cachedBroadCastString);

        // split with limit -1 keeps trailing empty fields, so an empty numSats arrives as "",
        // which Integer.valueOf rejects, giving null.
        String[] splitBString = cachedBroadCastString.replace("Record:", "").trim().split(",", -1);

        // For "Record: 1,7,100,1234.5,88.2,1500,62,44.43,26.10,9", index 5 gives rpm 1500.0 and
        // index 9 gives numSats 9.
        try{rpm = Double.valueOf(splitBString[5]);}catch(NumberFormatException ex){rpm = null;}
        try{speed = Double.valueOf(splitBString[6]);}catch(NumberFormatException ex){speed = null;}
        try{latitude = Double.valueOf(splitBString[7]);}catch(NumberFormatException ex){latitude = null;}
        try{longitude = Double.valueOf(splitBString[8]);}catch(NumberFormatException ex){longitude = null;}
        try{numSats = Integer.valueOf(splitBString[9]);}catch(NumberFormatException ex){numSats = null;}
    }

    public Double getRpm() {
        return rpm;
    }

    public Double getSpeed() {
        return speed;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getNumSats() {
        return numSats;
    }
}
