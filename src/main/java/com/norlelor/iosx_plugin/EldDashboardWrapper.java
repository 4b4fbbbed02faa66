package com.norlelor.iosx_plugin;

import com.sollaria.eldblelib.EldEngineRecord;
import com.sollaria.eldblelib.EldFuelRecord;

/**
 * The latest engine and fuel records, sent together as JSON on the dashboard channel.
 */
public class EldDashboardWrapper {
    EldEngineRecord engineRecord;
    EldFuelRecord fuelRecord;

    public void setEngineRecord(EldEngineRecord engineRecord) {
        this.engineRecord = engineRecord;
    }

    public void setFuelRecord(EldFuelRecord fuelRecord) {
        this.fuelRecord = fuelRecord;
    }
}
