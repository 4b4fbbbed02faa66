/*
 * Parses an "Event:" broadcast into event type, duration and maximum value, each from its own
 * comma-separated position; any failure is printed and leaves that field null.
 */
package com.sollaria.eldblelib;

public class EldEventRecord extends EldBroadcast {

    private EventRecordType eventRecordType;
    private Integer duration;
    private Float max_value;

    EldEventRecord(){
        // Placeholder with all fields null and, through implicit super(), type ELD_UNKNOWN.
        this.eventRecordType = null;
        this.duration = null;
        this.max_value = null;
    }

    EldEventRecord(String eldBroadCastString){
        super(eldBroadCastString);

        if (getRecType() == EldBroadcastTypes.ELD_EVENT_RECORD){
            String[] splitBString = eldBroadCastString.replace("Event:","").trim().split(",",-1);

            try {
                // Checking contains first means an unknown or differently cased name, such as
                // "Braking", simply leaves the type null instead of throwing.
                if(EventRecordType.contains(splitBString[0])){
                    eventRecordType = EventRecordType.fromString(splitBString[0]);
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }


            try {
                String str_duration = splitBString[1];
                // Empty positions stay null; a non-numeric or missing position throws and is
                // printed by the catch below.
                if (!str_duration.isEmpty()) {
                    duration = Integer.valueOf(str_duration);
                }
            }
            catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            try
            {
                String str_max = splitBString[2];
                if (!str_max.isEmpty()) {
                    max_value = Float.valueOf(str_max);
                }
            }
            catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
    }


    public EventRecordType getEventRecordType(){
        return eventRecordType;
    }
    public Integer getDuration(){
        return duration;
    }
    public Float getMaxValue(){
        return max_value;
    }
}
