/*
 * Reacts to a headset plug broadcast by raising the music stream to its maximum through the
 * activity's AudioManager, then shows a plugged or unplugged notice through
 * ConnectionReceiver.showNotice. The context it receives must be the MainActivity itself.
 */
package com.selravo.sinau53albaraja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import receiver.ConnectionReceiver;

// Headphone / speaker dipasang atau dicabut: volume ke maksimum agar peringatan tetap terdengar
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast only works when the receiver was registered on the activity, so that Android
        // hands the activity over as its context.
        final MainActivity activity = (MainActivity) context;
        final AudioManager audioManager = activity.audioManager;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), MainActivity.DEFAULT_FLAG);

        // A missing state extra counts as 0, so it reads as unplugged.
        if (intent.getIntExtra("state", 0) == 1) {
            ConnectionReceiver.showNotice(activity, "Headphone / speaker terpasang");
        } else {
            ConnectionReceiver.showNotice(activity, "Headphone / speaker dicabut");
        }
    }
}
