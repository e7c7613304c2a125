/*
 * Wraps the default adapter, which is null on a device without Bluetooth. In that case isEnabled
 * answers false, openBluetooth does nothing, and getBondedDevices gives an empty set.
 */
package com.norbeto.ttk.model.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Collections;
import java.util.Set;

/**
 * The device's Bluetooth, for finding the label printer.
 */
public class BluetoothManager {
    private final BluetoothAdapter adapter;

    public BluetoothManager(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void openBluetooth() {
        if (adapter != null) {
            // enable returns before the radio is on, so isEnabled may still be false right after
            // it.
            adapter.enable();
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter == null ? Collections.<BluetoothDevice>emptySet() : adapter.getBondedDevices();
    }
}
