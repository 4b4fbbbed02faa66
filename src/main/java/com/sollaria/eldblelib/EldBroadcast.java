/*
 * Base of every parsed broadcast: it keeps the raw received string and a record type, and the
 * string constructor picks that type from the concrete subclass being built, so subclass
 * constructors can call getRecType() right after super() to decide whether to parse.
 */
package com.sollaria.eldblelib;

public class EldBroadcast {


    //no data construtor for BroadCast Type Unknown
    EldBroadcast(){
        // Placeholder state: the no-argument constructors of subclasses reach this through
        // implicit super(), so their records report ELD_UNKNOWN.
        this.broadcastString = "";
        this.recType = EldBroadcastTypes.ELD_UNKNOWN;
    }


    EldBroadcast(String eldBroadCastString){
        this.broadcastString = eldBroadCastString;

        // Checks run against the runtime class and the first match wins, so a subclass must be
        // tested before any class it extends; a subclass matching no branch leaves recType null.
        if (this instanceof EldDriverBehaviorRecord) {
            this.recType = EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD;
        }
        else if (this instanceof  EldEngineRecord) {
            this.recType = EldBroadcastTypes.ELD_ENGINE_RECORD;
        }
        else if (this instanceof  EldTransmissionRecord) {
            this.recType = EldBroadcastTypes.ELD_TRANSMISSION_RECORD;
        }
        else if (this instanceof EldEmissionsRecord) {
            this.recType = EldBroadcastTypes.ELD_EMISSIONS_RECORD;
        }
        else if (this instanceof EldCachedDataRecord) {
            this.recType = EldBroadcastTypes.ELD_CACHED_RECORD;
        }
        else if (this instanceof EldBufferRecord) {
            this.recType = EldBroadcastTypes.ELD_BUFFER_RECORD;
        }
        else if (this instanceof EldDataRecord) {
            this.recType = EldBroadcastTypes.ELD_DATA_RECORD;
        }
        else if (this instanceof EldFuelRecord) {
            this.recType = EldBroadcastTypes.ELD_FUEL_RECORD;
        }
        else if (this instanceof EldRawDiagnosticRecord) {
            this.recType = EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD;
        }
        else if (this instanceof EldAssistRecord) {
            this.recType = EldBroadcastTypes.ELD_ASSIST_RECORD;
        }
        else if (this instanceof EldEventRecord) {
            this.recType = EldBroadcastTypes.ELD_EVENT_RECORD;
        }
    }




    private String broadcastString;
    private EldBroadcastTypes recType;

    public String getBroadcastString(){ return broadcastString; }
    public EldBroadcastTypes getRecType() { return recType; }



}
