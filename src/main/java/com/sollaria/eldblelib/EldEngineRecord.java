package com.sollaria.eldblelib;

/**
 * Payload: "Engine: <oilPressure>,<coolantTemperature>,<oilTemperature>,<engineLoad>": oil
 * pressure in kPa, coolant and oil temperatures in degrees Celsius, engine load in percent. The
 * box sends it once EldParameterTypes.ENGINE_PARAMETERS are enabled. A bad number gives null.
 */
public class EldEngineRecord extends EldBroadcast {

    private Double oilPressure;
    private Double coolantTemperature;
    private Double oilTemperature;
    private Double engineLoad;

    EldEngineRecord() {
    }

    EldEngineRecord(String engineBroadCastString) {
        super(engineBroadCastString);

        if (getRecType() == EldBroadcastTypes.ELD_ENGINE_RECORD) {
            String[] splitBString = engineBroadCastString.replace("Engine:", "").trim().split(",", -1);

            try{oilPressure = Double.valueOf(splitBString[0]);}catch(NumberFormatException ex){oilPressure = null;}
            try{coolantTemperature = Double.valueOf(splitBString[1]);}catch(NumberFormatException ex){coolantTemperature = null;}
            try{oilTemperature = Double.valueOf(splitBString[2]);}catch(NumberFormatException ex){oilTemperature = null;}
            try{engineLoad = Double.valueOf(splitBString[3]);}catch(NumberFormatException ex){engineLoad = null;}
        }
    }
}
