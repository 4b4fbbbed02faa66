package com.sollaria.eldblelib;

/**
 * Payload: "Record: <id>,<seqNum>,<unixTime>,<odometer>,<engineHours>[,<more>]", one record the
 * box stored, sent when EldManager.RequestRecord asks for its range. unixTime is in seconds. The
 * id says the kind (see ProcessEldCachedDataRecord); a kind with more fields is a subclass. A
 * record of an unknown id is of this class. A bad number gives null.
 */
public class EldCachedDataRecord extends EldBroadcast {

    private Integer seqNum;
    private Long unixTime;
    private Double odometer;
    private Double engineHours;

    EldCachedDataRecord() {
    }

    EldCachedDataRecord(String cachedBroadCastString) {
        super(cachedBroadCastString);

        if (getRecType() == EldBroadcastTypes.ELD_CACHED_RECORD) {
            String[] splitBString = cachedBroadCastString.replace("Record:", "").trim().split(",", -1);

            try{seqNum = Integer.valueOf(splitBString[1]);}catch(NumberFormatException ex){seqNum = null;}
            try{unixTime = Long.valueOf(splitBString[2]);}catch(NumberFormatException ex){unixTime = null;}
            try{odometer = Double.valueOf(splitBString[3]);}catch(NumberFormatException ex){odometer = null;}
            try{engineHours = Double.valueOf(splitBString[4]);}catch(NumberFormatException ex){engineHours = null;}
        }
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public Long getUnixTime() {
        return unixTime;
    }

    public Double getOdometer() {
        return odometer;
    }

    public Double getEngineHours() {
        return engineHours;
    }
}
