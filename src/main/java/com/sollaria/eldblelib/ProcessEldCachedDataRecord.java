package com.sollaria.eldblelib;

/**
 * Reads the id, the first field of a "Record: " payload: 1 periodic, 2 engine on, 3 engine off.
 * The record built for it, or a plain EldCachedDataRecord for any other id, is stored as the
 * latest cached record.
 */
class ProcessEldCachedDataRecord {

    protected static void IdentifyCachedRecordType(String eldPayload) {
        String recordId = eldPayload.replace("Record:", "").trim().split(",", -1)[0];
        EldCachedDataRecord latestCachedRec;

        if (recordId.equals("1")) {
            latestCachedRec = new EldCachedPeriodicRecord(eldPayload);
        } else if (recordId.equals("2")) {
            latestCachedRec = new EldCachedEngineonRecord(eldPayload);
        } else if (recordId.equals("3")) {
            latestCachedRec = new EldCachedEngineoffRecord(eldPayload);
        } else {
            latestCachedRec = new EldCachedDataRecord(eldPayload);
        }

        EldLatestRecords.getInstance().updateCachedDataRecord(latestCachedRec);
    }
}
