/*
 * Checks that SCO audio state broadcasts drive the static btConnected flag only while the voice
 * service runs and a Bluetooth headset profile is reported connected. Once the service stops, the
 * flag is cleared and later broadcasts no longer change it.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_BluetoothHelperTest extends TALTAREL_TestBase {

    /**
     * Idling after the broadcast lets the registered receiver run before the caller asserts on
     * btConnected.
     */
    private void scoState(int state) {
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
        idle();
    }

    @Test
    public void scoStateFollowsHeadsetWhileVoiceServiceRuns() {
        // The headset profile must report connected before the service starts; without it, the
        // second test shows the same broadcasts are ignored.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        TALTAREL_VoiceService service = startVoiceService();

        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertTrue(TALTAREL_BluetoothHelper.btConnected);
        scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        assertFalse(TALTAREL_BluetoothHelper.btConnected);

        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // Stopping clears btConnected even though SCO was just reported connected, and a later
        // connected broadcast leaves it false.
        stopService(service);
        assertFalse(TALTAREL_BluetoothHelper.btConnected);
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertFalse(TALTAREL_BluetoothHelper.btConnected);
    }

    @Test
    public void withoutHeadsetScoBroadcastsAreIgnored() {
        startVoiceService();

        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);

        assertFalse(TALTAREL_BluetoothHelper.btConnected);
    }
}
