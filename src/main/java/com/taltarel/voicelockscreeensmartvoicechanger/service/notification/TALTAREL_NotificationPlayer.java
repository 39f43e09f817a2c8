/*
 * Plays a user-chosen sound, stored as a URI string in the default preferences, through a new
 * MediaPlayer on each call. playSound reads the pref_key_notif key and playNotification reads the
 * pref_key_nsms key; apart from that the two follow the same steps. Playback is skipped when the
 * key is empty or the notification stream volume is 0. The sound goes to the voice-call stream
 * while a wired headset is on or the Bluetooth flag is set. Every player is released when it
 * finishes, when playback is skipped, or on any exception.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.service.bluetooth.TALTAREL_BluetoothHelper;

public class TALTAREL_NotificationPlayer {
    /**
     * Frees each player once its sound has played, or failed while playing.
     */
    private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };

    /**
     * Kept from construction and used for preferences, system services and setDataSource.
     */
    private Context context;

    public TALTAREL_NotificationPlayer(Context context)
    {
        this.context=context;
    }

    public void playSound ()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String alert = sp.getString("pref_key_notif","");
        Log.d("playSound", alert);
        // An empty string means no sound was chosen, so no player is created.
        if(!(alert.equals("")))
        {
            Uri uri = Uri.parse(alert);
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this.context, uri);
                AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

                // A notification stream volume of 0 is treated as silence even when the sound
                // would go to the voice-call stream. The unused player is released in the else
                // branch.
                if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)

                {
                    // With a wired headset or the Bluetooth flag set, the voice-call stream is
                    // used instead of the notification stream.
                    if (audioManager.isWiredHeadsetOn() || TALTAREL_BluetoothHelper.btConnected)
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    else
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

                    // The listener is attached before start, so even a very short clip still
                    // releases its player when it finishes.
                    mediaPlayer.setOnCompletionListener(RELEASE_ON_COMPLETION);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Log.d("play sound", "successful");
                }
                else
                    mediaPlayer.release();

            } catch (Exception e) {
                // setDataSource, prepare and start all land here when they fail. The player is
                // released, and the caller is never told.
                mediaPlayer.release();
                Log.d("play sound", "unsuccessful");
            }
        }
    }

    public void playNotification ()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String alert = sp.getString("pref_key_nsms","");
        Log.d("playNotification", alert);
        if(!(alert.equals("")))
        {
            Uri uri = Uri.parse(alert);
            MediaPlayer mediaPlayer = new MediaPlayer();
            try
            {
                mediaPlayer.setDataSource(this.context, uri);
                AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);

                // Uses the same volume check and stream choice as playSound.
                if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=0)
                {
                    if(audioManager.isWiredHeadsetOn() || TALTAREL_BluetoothHelper.btConnected)
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    else
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

                    mediaPlayer.setOnCompletionListener(RELEASE_ON_COMPLETION);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Log.d("play sound","successful");
                }
                else
                    mediaPlayer.release();

            }
            catch(Exception e)
            {
                mediaPlayer.release();
                Log.d("play sound", "unsuccessful");
            }
        }
    }
}
