package com.sollaria.eldblelib;

/**
 * IdentifyBroadcastType also parses the payload and stores the record as the latest of its type,
 * replacing the previous one. A null payload throws NullPointerException at the first check.
 * "Data: ", "Buffer: ", "Record: " and "Fuel: " need a space after the colon, the others don't, so
 * "Data:1,..." returns ELD_UNKNOWN.
 */
class ProcessEldData {

    //takes a broad received string from a bluetooth device and coerces it to the right data object
    //based on record type.
    protected static EldBroadcastTypes IdentifyBroadcastType(String eldPayload) {

        //here we will look for the type of blurb in the string and then instantiate the right
        //object that is an extension of EldBroadcast.

        //if it exists it should be at the beginning of the sequence of chars

        if (eldPayload.indexOf("Data: ") == 0) {
            //then we have a Data type of record

            //process it, use data record constructor, and return the value.
            EldDataRecord latestDataRec = new EldDataRecord(eldPayload);

            //update the valued in the singleton class.
            EldLatestRecords.getInstance().updateDataRecord(latestDataRec);
            return EldBroadcastTypes.ELD_DATA_RECORD;
        } else if (eldPayload.indexOf("Buffer: ") == 0) {
            //instantiate a buffer record
            EldBufferRecord latestBufferRec = new EldBufferRecord(eldPayload);

            //update the valued in the singleton class.
            EldLatestRecords.getInstance().updateBufferRecord(latestBufferRec);

            return EldBroadcastTypes.ELD_BUFFER_RECORD;


        } else if (eldPayload.indexOf("Record: ") == 0) {
            //a cached data record will have a ID that tells us what kind of record it is
            //when we have that ID then we can fill that in and process accordingly
            ProcessEldCachedDataRecord.IdentifyCachedRecordType(eldPayload);

            // Nothing is stored in EldLatestRecords here; IdentifyCachedRecordType receives the
            // whole payload.
            return EldBroadcastTypes.ELD_CACHED_RECORD;
        } else if (eldPayload.indexOf("Fuel: ") == 0) {

            // In every branch, if the record constructor throws, the exception leaves before the
            // update, so the previous latest record stays.
            EldFuelRecord latestFuelDataRec = new EldFuelRecord(eldPayload);
            EldLatestRecords.getInstance().updateFuelDataRecord(latestFuelDataRec);

            return EldBroadcastTypes.ELD_FUEL_RECORD;
        } else if (eldPayload.indexOf("Diagnostic:") == 0) {

            EldRawDiagnosticRecord diagnosticRec = new EldRawDiagnosticRecord(eldPayload);
            EldLatestRecords.getInstance().updateDiagnosticRecord(diagnosticRec);

            // The stored record reports ELD_RAW_DIAGNOSTIC_RECORD, so callers cannot match it
            // against this return value.
            return EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD;
        } else if (eldPayload.indexOf("Driver:") == 0) {
            //driver behavior
            EldDriverBehaviorRecord latestDriverBehaviorRec = new EldDriverBehaviorRecord(eldPayload);

            EldLatestRecords.getInstance().updateEldDriverBehaviorRecord(latestDriverBehaviorRec);

            return EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD;
        } else if (eldPayload.indexOf("Engine:") == 0) {

            EldEngineRecord latestEngineRec = new EldEngineRecord(eldPayload);
            EldLatestRecords.getInstance().updateEldEngineRecord(latestEngineRec);

            return EldBroadcastTypes.ELD_ENGINE_RECORD;
        } else if (eldPayload.indexOf("Transmission:") == 0) {

            EldTransmissionRecord latestTransmissionRec = new EldTransmissionRecord(eldPayload);
            EldLatestRecords.getInstance().updateEldTransmissionRecord(latestTransmissionRec);
            return EldBroadcastTypes.ELD_TRANSMISSION_RECORD;
        } else if (eldPayload.indexOf("Emissions:") == 0) {

            EldEmissionsRecord latestEmissionsRec = new EldEmissionsRecord(eldPayload);
            EldLatestRecords.getInstance().updateEldEmissionsRecord(latestEmissionsRec);
            return EldBroadcastTypes.ELD_EMISSIONS_RECORD;
        } else if (eldPayload.indexOf("Assist:") == 0) {

            EldAssistRecord latestAssistRec = new EldAssistRecord(eldPayload);
            EldLatestRecords.getInstance().updateEldAssistRecord(latestAssistRec);
            return EldBroadcastTypes.ELD_ASSIST_RECORD;

        } else if (eldPayload.indexOf("Event:") == 0) {

            EldEventRecord latestEventRecord = new EldEventRecord(eldPayload);
            EldLatestRecords.getInstance().updateEldEventRecord(latestEventRecord);
            return EldBroadcastTypes.ELD_EVENT_RECORD;
        } else {
            //this is not any type that this class knows how to process.
            return EldBroadcastTypes.ELD_UNKNOWN; //Enum support

        }
    }
}
