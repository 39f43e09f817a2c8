/*
 * Keeps a Bluetooth headset's SCO audio link open while the voice service needs it. bluetoothStart
 * registers a receiver for SCO state broadcasts and asks AudioManager to start SCO; the receiver
 * keeps the static btConnected in step, and bluetoothStop undoes both. Because the receiver is
 * kept in an instance field, the helper that started SCO must be the one that stops it.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * Routes the voice service's audio through a connected Bluetooth headset using SCO audio.
 */
public class TALTAREL_BluetoothHelper {

    /**
     * True while SCO audio is connected, read by the notification player.
     */
    public static boolean btConnected = false;

    private Context context;
    private AudioManager audioManager;
    private BroadcastReceiver scoReceiver = null;

    public TALTAREL_BluetoothHelper(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Starts SCO audio and follows its state broadcasts when a headset is connected; with no
     * adapter or no headset it does nothing.
     */
    public void bluetoothStart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.d("TALTAREL_BluetoothHelper", "no adapter");
            return;
        }
        // Only the headset profile counts; a device connected through other profiles alone returns
        // here.
        if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
            Log.d("TALTAREL_BluetoothHelper", "no headset");
            return;
        }
        // Started again only after bluetoothStop, so one receiver is registered at a time.
        if (scoReceiver != null) {
            return;
        }
        scoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                // Any other state, including CONNECTING or a missing extra read as ERROR, sets the
                // flag false.
                btConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                Log.d("TALTAREL_BluetoothHelper", "sco state " + state);
            }
        };
        // Registered before startBluetoothSco, so the first state broadcast is not missed.
        context.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        // Returns at once; btConnected turns true only when the connected broadcast arrives.
        audioManager.startBluetoothSco();
        Log.d("TALTAREL_BluetoothHelper", "bluetooth sco start");
    }

    /**
     * Stops SCO audio and the broadcasts; btConnected is always cleared.
     */
    public void bluetoothStop() {
        if (scoReceiver != null) {
            audioManager.stopBluetoothSco();
            context.unregisterReceiver(scoReceiver);
            scoReceiver = null;
            Log.d("TALTAREL_BluetoothHelper", "bluetooth sco stop");
        }
        // Set directly because the receiver is already gone and will not see the disconnect; this
        // also runs when start had returned early.
        btConnected = false;
    }
}
