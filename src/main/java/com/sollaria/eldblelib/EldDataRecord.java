/*
 * Turns a "Data:" broadcast into typed vehicle and GPS fields: the string constructor strips the
 * prefix, splits on commas and parses each position on its own, leaving a field null when its text
 * does not parse. The no-argument constructor builds an empty placeholder whose type is
 * ELD_UNKNOWN, and the getters return boxed values so callers can tell missing from zero.
 */
package com.sollaria.eldblelib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EldDataRecord extends EldBroadcast{

    private EldEngineStates engineState;
    private String vin;
    private Double rpm;
    private Double speed;
    private Double odometer;
    private Double tripDistance;
    private Double engineHours;
    private Double tripHours;
    private Double voltage;
    private Date gpsDateTime;
    private Double latitude;
    private Double longitude;
    private Integer gpsSpeed;
    private Integer course;
    private Integer numSats;
    private Integer mslAlt;
    private Double dop;
    private Integer sequence;
    private String firmwareVersion;

    //hidden constructor for encapsulated elements so they are always null, or must be invalidated
    EldDataRecord(){
        // Engine starts as OFF rather than INVALID, strings start empty and every numeric or date
        // field starts null.
        this.engineState = EldEngineStates.ENGINE_OFF;
        this.vin = "";
        this.rpm = null;
        this.speed = null;
        this.odometer = null;
        this.tripDistance = null;
        this.engineHours = null;
        this.tripHours = null;
        this.voltage = null;
        this.gpsDateTime = null;
        this.latitude = null;
        this.longitude = null;
        this.gpsSpeed = null;
        this.course = null;
        this.numSats = null;
        this.mslAlt = null;
        this.dop = null;
        this.sequence = null;
        this.firmwareVersion = "";

    }

    EldDataRecord(String dataBroadCastString){
        super(dataBroadCastString);

        // Parsing runs only when the base constructor classified this object as a plain data
        // record, so a subclass that calls this constructor keeps its raw string but none of these
        // fields.
        if (getRecType() == EldBroadcastTypes.ELD_DATA_RECORD){
            // replace removes every "Data:" occurrence, not only the leading one; the -1 limit
            // keeps trailing empty fields, so "1,VIN,," yields four entries and the empty ones
            // later become null.
            String[] splitBString = dataBroadCastString.replace("Data:","").trim().split(",",-1);

            //process the string
            try{
                // Only the first character counts: "1" or "10" mean ON, any other character means
                // OFF, and an empty field throws from charAt and lands in INVALID.
                if (splitBString[0].charAt(0) == '1'){
                    //engine on
                    engineState = EldEngineStates.ENGINE_ON;
                }else{
                    //engine off
                    engineState = EldEngineStates.ENGINE_OFF;
                }
            }catch(Exception ex){
                engineState = EldEngineStates.ENGINE_INVALID;
            }

            //do not error check this try-catch is just a string
            vin = splitBString[1];

            // Each field has its own try so one bad value nulls only that field; an empty string
            // also fails Double.valueOf and gives null, but a missing position throws an index
            // exception that these catches do not handle.
            try{rpm = Double.valueOf(splitBString[2]);}catch(NumberFormatException ex){rpm = null;}
            try{speed = Double.valueOf(splitBString[3]);}catch(NumberFormatException ex){speed = null;}
            try{odometer = Double.valueOf(splitBString[4]);}catch(NumberFormatException ex){odometer = null;}
            try{tripDistance = Double.valueOf(splitBString[5]);}catch(NumberFormatException ex){tripDistance = null;}
            try{engineHours = Double.valueOf(splitBString[6]);}catch(NumberFormatException ex){engineHours = null;}
            try{tripHours = Double.valueOf(splitBString[7]);}catch(NumberFormatException ex){tripHours = null;}
            try{voltage = Double.valueOf(splitBString[8]);}catch(NumberFormatException ex){voltage = null;}

            //Processing GPS Date Time
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss z");

            // Joins the date and time fields with a UTC zone so the pattern MM/dd/yy HH:mm:ss z
            // reads them as UTC; a malformed part gives null.
            try {gpsDateTime = sdf.parse(splitBString[9] + " " + splitBString[10] + " " + "UTC");}catch(ParseException ex){gpsDateTime = null;}

            try{latitude = Double.valueOf(splitBString[11]);}catch(NumberFormatException ex){latitude = null;}
            try{longitude = Double.valueOf(splitBString[12]);}catch(NumberFormatException ex){longitude = null;}
            // Integer fields reject decimals, so "12.5" becomes null rather than 12.
            try{gpsSpeed = Integer.valueOf(splitBString[13]);}catch(NumberFormatException ex){gpsSpeed = null;}
            try{course = Integer.valueOf(splitBString[14]);}catch(NumberFormatException ex){course = null;}
            try{numSats = Integer.valueOf(splitBString[15]);}catch(NumberFormatException ex){numSats = null;}
            try{mslAlt = Integer.valueOf(splitBString[16]);}catch(NumberFormatException ex){mslAlt = null;}
            try{dop = Double.valueOf(splitBString[17]);}catch(NumberFormatException ex){dop = null;}
            try{sequence = Integer.valueOf(splitBString[18]);}catch(NumberFormatException ex){sequence = null;}

            //dont yet need to error check this
            firmwareVersion = splitBString[19];



        }
    }


    /**
     * Returns INVALID only when the first field was empty.
     */
    public EldEngineStates getEngineState(){
        return engineState;
    }

    public String getVin(){
        return vin;
    }

    public Double getRpm(){
        return rpm;
    }

    public Double getSpeed(){
        return speed;
    }

    public Double getOdometer(){
        return odometer;
    }

    public Double getTripDistance(){
        return tripDistance;
    }

    public Double getEngineHours(){
        return engineHours;
    }

    public Double getTripHours(){
        return tripHours;
    }

    public Double getVoltage(){
        return voltage;
    }

    public  Date getGpsDateTime(){
        return gpsDateTime;
    }

    public Double getLatitude(){
        return latitude;
    }

    public Double getLongitude(){
        return longitude;
    }

    public Integer getGpsSpeed(){
        return gpsSpeed;
    }

    public Integer getCourse(){
        return course;
    }

    public Integer getNumSats(){
        return numSats;
    }

    public Integer getMslAlt(){
        return mslAlt;
    }

    public Double getDop() {return dop;}

    public Integer getSequence(){
        return sequence;
    }

    public String getFirmwareVersion(){
        return firmwareVersion;
    }






}
