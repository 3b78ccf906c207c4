package jedi.force.batterylightsaber;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundUtils {
    /**
     * Each call creates a fresh player and starts it; the player is released when its sound ends.
     */
    public static void playSound2 (Context context) {
        MediaPlayer sound = MediaPlayer.create(context, R.raw.charge_sound_2);
        sound.setOnCompletionListener(MediaPlayer::release);
        sound.start();
    }
    public static void playSound (Context context) {
        MediaPlayer sound = MediaPlayer.create(context, R.raw.charge_sound_3);
        sound.setOnCompletionListener(MediaPlayer::release);
        sound.start();
    }
}
