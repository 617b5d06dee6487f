package com.torsano.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

public class BluetoothUtils {

    /**
     * Returns whether Bluetooth is enabled, a headset is connected and SCO audio is available
     * off call.
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isBluetoothScoConnected(Context context, AudioManager am) {
        // Retrieving the default Bluetooth adapter requires the BLUETOOTH permission.
        BluetoothAdapter bluetoothAdapter;
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // A missing service is routed into the same fallback as an absent class.
            if (bluetoothManager == null) {
                throw new NullPointerException();
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
        } catch (NoClassDefFoundError | NullPointerException e) {
            // BluetoothManager does not exist in API versions below 18.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Devices without Bluetooth hardware have no adapter.
        if (bluetoothAdapter == null) {
            return false;
        }

        // Checking for the HEADSET profile to be connected.
        int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        // All three must hold. An enabled adapter with no connected headset returns false.
        return bluetoothAdapter.isEnabled()
                && headsetState == BluetoothProfile.STATE_CONNECTED
                && am.isBluetoothScoAvailableOffCall();
    }
}
