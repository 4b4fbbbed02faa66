/*
 * Three engine states: on, off and invalid.
 */
package com.sollaria.eldblelib;

public enum EldEngineStates {
    ENGINE_ON,
    ENGINE_OFF,
    ENGINE_INVALID,
}
