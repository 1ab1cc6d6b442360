/*
 * Checks that sound ids 0 to 4 each play their matching raw sample exactly once, at the music
 * volume taken as a fraction of its maximum. It also checks that id 5 plays no sample and produces
 * a log line naming it.
 */
package com.lorletix.xrinput.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardSoundManagerTest {
    @Test
    public void playSoundPlaysEachSampleAtTheMusicVolumeAndDropsOtherIds() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Sets the volume to half the maximum with integer division; for example a maximum of 15
        // gives 7, so the expected volume is 7/15, about 0.467.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        float volume = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Requires a nonzero expected volume, so a manager that always played at 0 could not pass.
        assertTrue(volume > 0f);
        VirtualKeyboardSoundManager manager = new VirtualKeyboardSoundManager(context);
        int[] samples = {R.raw.virtualkeyboard_audio_primary, R.raw.virtualkeyboard_audio_secondary,
                R.raw.virtualkeyboard_audio_accept, R.raw.virtualkeyboard_audio_deletion,
                R.raw.virtualkeyboard_audio_swipekeyboard};
        ShadowSoundPool pool = shadowOf(manager.mSoundManagerThread.mSoundPool);
        // The index into samples is also the sound id passed to playSound.
        for (int id = 0; id < samples.length; id++) {
            manager.playSound(id);
            shadowOf(manager.mSoundManagerThread.getLooper()).idle();
            assertEquals(1, pool.getResourcePlaybacks(samples[id]).size());
            // A delta of 0f demands the exact float the test derived from the same stream volume
            // and maximum.
            assertEquals(volume, pool.getResourcePlaybacks(samples[id]).get(0).leftVolume, 0f);
            pool.clearPlayed();
        }
        // 5 is one past the last id that has a sample.
        manager.playSound(5);
        shadowOf(manager.mSoundManagerThread.getLooper()).idle();
        for (int sample : samples) {
            assertFalse(pool.wasResourcePlayed(sample));
        }
        // Takes the first log entry under the tag, so it relies on no earlier log for that tag in
        // this test.
        assertTrue(ShadowLog.getLogsForTag(VirtualKeyboardSoundManager.SoundManagerThread.TAG).get(0).msg.contains("id 5"));
    }
}
