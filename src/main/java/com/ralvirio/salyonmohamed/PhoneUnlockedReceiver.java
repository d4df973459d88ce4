/*
 * Handles the unlock broadcast that MainActivity registers. On a device with a secure lock it adds
 * one to the "shownumber" count that MainActivity displays, then plays the sound saved under
 * "soundselect". Choices 1 to 4 play from MainActivity's static SoundPool and sound IDs, so they
 * rely on MainActivity.onCreate having built and loaded that pool. Choice 5 uses a new MediaPlayer
 * whose volume comes from the "soundvlume" preference.
 */
package com.ralvirio.salyonmohamed;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.IOException;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    private MediaPlayer mediaPlayer;
    Context mcontext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mcontext = context;
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure is true only when a PIN, pattern or password is set; without one,
        // nothing is counted or played.
        if (myKM.isKeyguardSecure()) {
            SharedPreferences showSavedata = context.getSharedPreferences("show", Context.MODE_PRIVATE);
            int savedata = showSavedata.getInt("shownumber", 0);
            SharedPreferences.Editor saveNumberShow = context.getSharedPreferences("show", Context.MODE_PRIVATE).edit();
            saveNumberShow.putInt("shownumber", savedata + 1);
            saveNumberShow.apply();
            saveNumberShow.commit();
            // Defaults to 1 when no sound was ever chosen; a value outside 1 to 5 plays nothing
            // but still counts.
            int statusSoundname = context.getSharedPreferences("soundselect", Context.MODE_PRIVATE).getInt("soundname", 1);
            if (statusSoundname == 1) {
                // Full left and right volume, priority 0, no looping and normal playback rate.
                MainActivity.soundPool.play(MainActivity.sound1, 1, 1, 0, 0, 1);

            } else if (statusSoundname == 2) {
                MainActivity.soundPool.play(MainActivity.sound2, 1, 1, 0, 0, 1);

            } else if (statusSoundname == 3) {
                MainActivity.soundPool.play(MainActivity.sound3, 1, 1, 0, 0, 1);
            } else if (statusSoundname == 4) {
                MainActivity.soundPool.play(MainActivity.sound4, 1, 1, 0, 0, 1);
            } else if (statusSoundname == 5) {
                try {
                    playmusic();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void playmusic() throws IOException {
        mediaPlayer = MediaPlayer.create(mcontext, R.raw.type_5);
        SharedPreferences soundLevel = mcontext.getSharedPreferences("soundvlume", Context.MODE_PRIVATE);
        // Stored as a 0 to 100 integer and read into a float, so the division keeps fractions: 50
        // gives 0.5, and the default 100 gives full volume 1.0.
        float level = soundLevel.getInt("sound", 100);
        float vol = level / 100;
        mediaPlayer.setVolume(vol, vol);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

    }
}
