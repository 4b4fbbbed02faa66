package com.sollaria.eldblelib;

//handles the encapsulation of the singleton pattern to ensure
//never getting null values from empty variables on the records
class EldLatestRecords {
    //singleton support
    private static EldLatestRecords instance;

    //global variables to hold the latest bluetooth data
    private EldBufferRecord latestBufferRec = new EldBufferRecord();
    /**
     * Each slot starts with a placeholder, so getters return a non-null record before any
     * broadcast arrives. The data placeholder reads ENGINE_OFF with an empty VIN and null
     * readings.
     */
    private EldDataRecord latestDataRec = new EldDataRecord();
    private EldCachedDataRecord latestCachedDataRec = new EldCachedDataRecord();
    private EldFuelRecord latestFuelDataRec = new EldFuelRecord();
    private EldRawDiagnosticRecord latestRawDiagnosticRec = new EldRawDiagnosticRecord();
    private EldDriverBehaviorRecord latestDriverBehaviorRec = new EldDriverBehaviorRecord();
    private EldEngineRecord latestEngineRec = new EldEngineRecord();
    private EldTransmissionRecord latestTransmissionRec =new EldTransmissionRecord();
    private EldEmissionsRecord latestEmissionsRec = new EldEmissionsRecord();
    private EldAssistRecord latestAssistRec = new EldAssistRecord();
    private EldEventRecord latestEventRec = new EldEventRecord();

    //Singleton getter
    public static EldLatestRecords getInstance() {
        // To ensure only one instance is created
        if (instance == null) {
            // Created on first use. Later calls return this same instance and the records it
            // holds.
            instance = new EldLatestRecords();
        }

        return instance;
    }

    //hide constructor to eliminate null optics.
    protected EldLatestRecords() {

    }

    //return latest driver behavior data
    public EldDriverBehaviorRecord getLatestDriverBehaviorRec() {
        return this.latestDriverBehaviorRec;
    }

    //return latest engine data
    public EldEngineRecord getLatestEngineRec() {
        return this.latestEngineRec;
    }

    //return latest transmission Data
    public EldTransmissionRecord getLatestTransmissionRec() {
        return this.latestTransmissionRec;
    }

    //return latest emmissions data
    public EldEmissionsRecord getLatestEmissionsRec() {
        return this.latestEmissionsRec;
    }

    public EldDataRecord getLastDataRecord() {
        return this.latestDataRec;
    }

    public EldBufferRecord getLastBufferRecord() {
        return this.latestBufferRec;
    }


    public EldCachedDataRecord getLastCachedDataRec() {
        return this.latestCachedDataRec;
    }

    public EldFuelRecord getLatestFuelDataRec() {
        return this.latestFuelDataRec;
    }

    public EldRawDiagnosticRecord getLatestRawDiagnosticRecord() {
        return this.latestRawDiagnosticRec;
    }

    public EldAssistRecord getLatestAssistRecord() {
        return latestAssistRec;
    }

    //setters by type for each of the singleton data rec types.

    //update buffer record
    public void updateBufferRecord(EldBufferRecord eldBuffRec) {
        // Updates store the given reference as is: readers get that same object. Passing null
        // makes the matching getter return null afterwards.
        this.latestBufferRec = eldBuffRec;
    }

    //update diagnostic record
    public void updateDiagnosticRecord(EldRawDiagnosticRecord eldRawDiagnosticRecord) {
        this.latestRawDiagnosticRec = eldRawDiagnosticRecord;
    }


    //update data record
    public void updateDataRecord(EldDataRecord eldDataRecord) {
        this.latestDataRec = eldDataRecord;
    }


    public void updateCachedDataRecord(EldCachedDataRecord eldCachedDataRecord) {
        this.latestCachedDataRec = eldCachedDataRecord;
    }

    /**
     * Until the first "Event:" payload is processed, this returns the placeholder with every field
     * null.
     */
    public EldEventRecord getLatestEventRecord() { return this.latestEventRec; }

    public void updateFuelDataRecord(EldFuelRecord eldFuelRecord) {
        this.latestFuelDataRec = eldFuelRecord;
    }

    public void updateEldDriverBehaviorRecord(EldDriverBehaviorRecord eldDriverBehaviorRecord) {
        this.latestDriverBehaviorRec = eldDriverBehaviorRecord;
    }


    public void updateEldEngineRecord(EldEngineRecord eldEngineRecord) {
        this.latestEngineRec = eldEngineRecord;
    }

    public void updateEldTransmissionRecord(EldTransmissionRecord eldTransmissionRecord) {
        this.latestTransmissionRec = eldTransmissionRecord;
    }

    public void updateEldEmissionsRecord(EldEmissionsRecord eldEmissionsRecord) {
        this.latestEmissionsRec = eldEmissionsRecord;
    }

    public void updateEldAssistRecord(EldAssistRecord eldAssistRecord){
        this.latestAssistRec = eldAssistRecord;
    }

    public void updateEldEventRecord(EldEventRecord eldEventRecord) { this.latestEventRec = eldEventRecord; }
}
