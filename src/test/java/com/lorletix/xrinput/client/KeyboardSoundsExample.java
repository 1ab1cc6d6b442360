/*
 * Runs as a Robolectric test but asserts nothing; it only prints outcomes. For each id it calls
 * playSound and idles the sound thread's looper. It then checks the shadow SoundPool for every
 * known sample and clears the played records, so each id is judged on its own playback. Finally it
 * prints every log line written under the sound thread's tag.
 */
package com.lorletix.xrinput.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A keyboard playing its click sounds: the device's music volume is -Dvolume (default 8 of 15),
 * each id in -Dsounds (default 0,1,2,3,4,9) goes to playSound; prints the sample each one played
 * at what volume, and the log line of a dropped id.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSoundsExample {
    @Test
    public void playSounds() {
        Context context = RuntimeEnvironment.getApplication();
        // Integer.getInteger reads the system property and falls back to 8; flag 0 asks for no
        // volume UI.
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, Integer.getInteger("volume", 8), 0);
        VirtualKeyboardSoundManager sounds = new VirtualKeyboardSoundManager(context);
        ShadowSoundPool pool = shadowOf(sounds.mSoundManagerThread.mSoundPool);
        int[] samples = {R.raw.virtualkeyboard_audio_primary, R.raw.virtualkeyboard_audio_secondary,
                R.raw.virtualkeyboard_audio_accept, R.raw.virtualkeyboard_audio_deletion,
                R.raw.virtualkeyboard_audio_swipekeyboard};
        for (String id : System.getProperty("sounds", "0,1,2,3,4,9").split(",")) {
            sounds.playSound(Integer.parseInt(id.trim()));
            // Runs the tasks pending on the sound thread's looper before the pool is checked.
            shadowOf(sounds.mSoundManagerThread.getLooper()).idle();
            String played = "nothing";
            // If several samples matched, the last one in the array would win; "nothing" stays for
            // an id that played none, such as the default 9.
            for (int sample : samples) {
                if (pool.wasResourcePlayed(sample)) {
                    played = context.getResources().getResourceEntryName(sample) + " at volume "
                            + pool.getResourcePlaybacks(sample).get(0).leftVolume;
                }
            }
            System.out.println("playSound(" + id.trim() + "): " + played);
            // Resets the played records so the next id's check sees only its own playback.
            pool.clearPlayed();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VirtualKeyboardSoundManager.SoundManagerThread.TAG)) {
            System.out.println("log: " + item.msg);
        }
    }
}
