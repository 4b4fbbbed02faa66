package com.sollaria.eldblelib;

/**
 * Record groups the box sends only once EldManager.EnableAdditionalParameters asked for them:
 * fuel records ("Fuel: ") and engine records ("Engine:").
 */
public enum EldParameterTypes {
    FUEL_PARAMETERS,
    ENGINE_PARAMETERS,
}
