package com.sollaria.eldblelib;

/**
 * Gets the connection state as a BluetoothProfile state: STATE_CONNECTED once the box is ready,
 * STATE_DISCONNECTED when the link is closed, lost or refused.
 */
public interface EldBleConnectionStateChangeCallback {
    void onConnectionStateChange(int newState);
}
