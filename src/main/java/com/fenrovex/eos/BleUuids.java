package com.fenrovex.eos;

/**
 * Read by the BLE notification handlers before they match a service UUID.
 */
public final class BleUuids {
    public static final int INIT = 0;
}
