/*
 * Plays the notification sound three times under different conditions and inspects each
 * MediaPlayer that playSound creates. The sound comes from the "pref_key_notif" preference. Zero
 * notification volume prevents playback, and a connected Bluetooth flag moves playback from the
 * notification stream to the voice-call stream.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.notification;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.bluetooth.TALTAREL_BluetoothHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class TALTAREL_NotificationPlayerTest extends TALTAREL_TestBase {

    @Test
    public void playSoundPlaysChosenSoundUnlessMutedOnCallStreamWithHeadset() {
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // The URI is stored in the preference and registered with ShadowMediaPlayer (500 ms
        // duration, no preparation delay) so that setting it as a data source succeeds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_notif", sound.toString()).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are recorded in creation order, so index 0, 1 and 2 match the three playSound
        // calls below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // At notification volume 0 a player is still created, but it is never started.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        new TALTAREL_NotificationPlayer(app).playSound();
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        new TALTAREL_NotificationPlayer(app).playSound();
        // With btConnected true, the third player starts on STREAM_VOICE_CALL instead of
        // STREAM_NOTIFICATION.
        TALTAREL_BluetoothHelper.btConnected = true;
        new TALTAREL_NotificationPlayer(app).playSound();

        assertEquals(3, players.size());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(sound, players.get(1).getSourceUri());
        assertEquals(AudioManager.STREAM_NOTIFICATION, players.get(1).getTheAudioStreamType());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
        assertEquals(AudioManager.STREAM_VOICE_CALL, players.get(2).getTheAudioStreamType());
    }
}
