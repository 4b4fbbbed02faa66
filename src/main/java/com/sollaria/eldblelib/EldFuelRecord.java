package com.sollaria.eldblelib;

/**
 * Payload: "Fuel: <fuelLevel>,<fuelUsed>,<fuelRate>": tank level in percent, fuel used by the
 * engine over its life in litres, and fuel rate in litres per hour. The box sends it once
 * EldParameterTypes.FUEL_PARAMETERS are enabled. A bad number gives null.
 */
public class EldFuelRecord extends EldBroadcast {

    private Double fuelLevel;
    private Double fuelUsed;
    private Double fuelRate;

    EldFuelRecord() {
    }

    EldFuelRecord(String fuelBroadCastString) {
        super(fuelBroadCastString);

        if (getRecType() == EldBroadcastTypes.ELD_FUEL_RECORD) {
            String[] splitBString = fuelBroadCastString.replace("Fuel:", "").trim().split(",", -1);

            try{fuelLevel = Double.valueOf(splitBString[0]);}catch(NumberFormatException ex){fuelLevel = null;}
            try{fuelUsed = Double.valueOf(splitBString[1]);}catch(NumberFormatException ex){fuelUsed = null;}
            try{fuelRate = Double.valueOf(splitBString[2]);}catch(NumberFormatException ex){fuelRate = null;}
        }
    }
}
