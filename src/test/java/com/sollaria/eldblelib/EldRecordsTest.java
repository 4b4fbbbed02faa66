/*
 * Checks ProcessEldData and the record classes: each payload prefix maps to its broadcast type,
 * and the record is stored as the latest of that type in the EldLatestRecords singleton. The
 * fields of data, event and cached records are read from comma-separated text. Because the
 * singleton is shared, each check reads the latest record right after storing it. Bad or empty
 * numbers come back as null, and an unknown event name gives a null enum.
 */
package com.sollaria.eldblelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.time.Instant;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.Test;

public class EldRecordsTest {
    /**
     * Fields after the "Data: " prefix, counted from zero: 0 engine state, 1 VIN, 2 rpm, 9 and 10
     * GPS date and time, 13 GPS speed, 18 sequence and 19 firmware version.
     */
    static final String DATA = "Data: 1,1FUJGLDR7CLBP8834,1250.5,88.5,152340.2,12.4,4210.5,0.6,13.8,"
            + "01/02/24,03:04:05,40.7128,-74.006,88,270,9,35,0.9,42,2.1.7";
    final EldLatestRecords latest = EldLatestRecords.getInstance();

    /**
     * substring(6) drops the six characters of "Data: "; the limit of -1 keeps empty fields, so
     * setting one to "" still leaves all twenty in place.
     */
    static EldDataRecord data(int field, String value) {
        String[] fields = DATA.substring(6).split(",", -1);
        fields[field] = value;
        return new EldDataRecord("Data: " + String.join(",", fields));
    }

    /**
     * IdentifyBroadcastType both returns the type and stores the record, so the supplier reads it
     * back; a diagnostic payload's own record type is ELD_RAW_DIAGNOSTIC_RECORD.
     */
    static void assertStored(String payload, EldBroadcastTypes type, Supplier<EldBroadcast> latest) {
        assertEquals(type, ProcessEldData.IdentifyBroadcastType(payload));
        assertEquals(payload, latest.get().getBroadcastString());
        assertEquals(type == EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD
                ? EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD : type, latest.get().getRecType());
    }

    /**
     * Some prefixes are followed by a space and some are not, and each must be matched exactly as
     * written.
     */
    @Test
    public void eachPrefixBecomesItsRecordStoredAsLatest() {
        assertStored(DATA, EldBroadcastTypes.ELD_DATA_RECORD, latest::getLastDataRecord);
        assertStored("Buffer: 7,9,3,9997", EldBroadcastTypes.ELD_BUFFER_RECORD, latest::getLastBufferRecord);
        assertStored("Record: 2,7,1700000000,152340.2,4210.5", EldBroadcastTypes.ELD_CACHED_RECORD,
                latest::getLastCachedDataRec);
        assertStored("Fuel: 62.5,18250.4,28.3", EldBroadcastTypes.ELD_FUEL_RECORD, latest::getLatestFuelDataRec);
        assertStored("Diagnostic:7,1", EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD,
                latest::getLatestRawDiagnosticRecord);
        assertStored("Driver:3", EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD, latest::getLatestDriverBehaviorRec);
        assertStored("Engine: 310,88,95,42", EldBroadcastTypes.ELD_ENGINE_RECORD, latest::getLatestEngineRec);
        assertStored("Transmission:4", EldBroadcastTypes.ELD_TRANSMISSION_RECORD, latest::getLatestTransmissionRec);
        assertStored("Emissions:2", EldBroadcastTypes.ELD_EMISSIONS_RECORD, latest::getLatestEmissionsRec);
        assertStored("Assist:1", EldBroadcastTypes.ELD_ASSIST_RECORD, latest::getLatestAssistRecord);
        assertStored("Event: braking,3,0.5", EldBroadcastTypes.ELD_EVENT_RECORD, latest::getLatestEventRecord);

        // An unknown payload, or "Data:" without its space, is ELD_UNKNOWN and leaves the latest
        // data record as it was.
        EldDataRecord before = latest.getLastDataRecord();
        assertEquals(EldBroadcastTypes.ELD_UNKNOWN, ProcessEldData.IdentifyBroadcastType("Hello"));
        assertEquals(EldBroadcastTypes.ELD_UNKNOWN, ProcessEldData.IdentifyBroadcastType("Data:" + DATA.substring(6)));
        assertSame(before, latest.getLastDataRecord());
    }

    /**
     * Engine state "1" is on, "0" off and an empty field invalid; a non-number rpm or a decimal
     * GPS speed reads as null.
     */
    @Test
    public void dataRecordEngineStateBadNumbersAndUtcTime() {
        assertEquals(EldEngineStates.ENGINE_ON, data(0, "1").getEngineState());
        assertEquals(EldEngineStates.ENGINE_OFF, data(0, "0").getEngineState());
        assertEquals(EldEngineStates.ENGINE_INVALID, data(0, "").getEngineState());

        assertNull(data(2, "abc").getRpm());
        assertNull(data(13, "12.5").getGpsSpeed());
        EldDataRecord record = new EldDataRecord(DATA);
        assertEquals("1FUJGLDR7CLBP8834", record.getVin());
        assertEquals(Integer.valueOf(42), record.getSequence());
        assertEquals("2.1.7", record.getFirmwareVersion());

        // The GPS date, month first, and time are taken as UTC, so a different default zone leaves
        // the instant unchanged; the old zone is restored in finally so other tests are not
        // affected.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals(Instant.parse("2024-01-02T03:04:05Z").toEpochMilli(),
                    new EldDataRecord(DATA).getGpsDateTime().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A known event name maps to its enum, an unknown one to null while the other fields still
     * parse, and empty duration and maximum come back null.
     */
    @Test
    public void eventRecordKnownUnknownAndEmptyFields() {
        EldEventRecord known = new EldEventRecord("Event: speed_braking,3,0.5");
        assertEquals(EventRecordType.speed_braking, known.getEventRecordType());
        assertEquals(Integer.valueOf(3), known.getDuration());
        assertEquals(Float.valueOf(0.5f), known.getMaxValue());

        EldEventRecord unknown = new EldEventRecord("Event: skid,4,1.5");
        assertNull(unknown.getEventRecordType());
        assertEquals(Integer.valueOf(4), unknown.getDuration());

        EldEventRecord empty = new EldEventRecord("Event: turn,,");
        assertEquals(EventRecordType.turn, empty.getEventRecordType());
        assertNull(empty.getDuration());
        assertNull(empty.getMaxValue());
    }

    /**
     * The first field picks the class: 1 periodic, 2 engine on, 3 engine off, and an unlisted id
     * such as 9 the base cached record; calling IdentifyCachedRecordType directly still stores it
     * as the latest cached record.
     */
    @Test
    public void cachedRecordKindsById() {
        // Counting from the id as zero: 1 sequence, 2 Unix seconds, 4 engine hours, 8 longitude, 9
        // satellite count.
        ProcessEldCachedDataRecord.IdentifyCachedRecordType(
                "Record: 1,8,1700000060,152341.0,4210.6,1250.5,88.5,40.7128,-74.006,9");
        EldCachedPeriodicRecord periodic = (EldCachedPeriodicRecord) latest.getLastCachedDataRec();
        assertEquals(Integer.valueOf(8), periodic.getSeqNum());
        assertEquals(Long.valueOf(1700000060L), periodic.getUnixTime());
        assertEquals(Double.valueOf(4210.6), periodic.getEngineHours());
        assertEquals(Double.valueOf(-74.006), periodic.getLongitude());
        assertEquals(Integer.valueOf(9), periodic.getNumSats());

        ProcessEldCachedDataRecord.IdentifyCachedRecordType("Record: 2,7,1700000000,152340.2,4210.5");
        assertEquals(EldCachedEngineonRecord.class, latest.getLastCachedDataRec().getClass());
        ProcessEldCachedDataRecord.IdentifyCachedRecordType("Record: 3,x,1700000120,152342.0,4210.7");
        assertEquals(EldCachedEngineoffRecord.class, latest.getLastCachedDataRec().getClass());
        // A sequence of "x" reads as null instead of failing the whole record.
        assertNull(latest.getLastCachedDataRec().getSeqNum());
        ProcessEldCachedDataRecord.IdentifyCachedRecordType("Record: 9,10,1700000180,152343.0,4210.8");
        assertEquals(EldCachedDataRecord.class, latest.getLastCachedDataRec().getClass());
    }
}
