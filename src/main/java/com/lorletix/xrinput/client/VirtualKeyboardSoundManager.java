/*
 * Plays short virtual-keyboard feedback sounds on a background HandlerThread, so callers never
 * wait on audio playback. The outer class creates the thread, starts it and then builds its
 * Handler. Each playSound call is posted to that thread as a message whose what field is a sound
 * id from 0 to 4. On the thread, handleRequest maps that id to a preloaded SoundPool sample and
 * plays it, scaled to the current music volume.
 */
package com.lorletix.xrinput.client;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class VirtualKeyboardSoundManager {
  public SoundManagerThread mSoundManagerThread;

  public VirtualKeyboardSoundManager(Context context) {
    mSoundManagerThread = new SoundManagerThread(context);
    // start must come before prepareHandler, because getLooper only returns the looper once the
    // thread is running, and queuePlaySound needs mHandler to be set.
    mSoundManagerThread.start();
    mSoundManagerThread.prepareHandler();
  }

  /**
   * Accepted ids are 0 primary, 1 secondary, 2 accept, 3 delete and 4 swipe complete; any other
   * value is logged and dropped on the sound thread.
   */
  public void playSound(int iSoundId) {
    mSoundManagerThread.queuePlaySound(iSoundId);
  }

  public static class SoundManagerThread extends HandlerThread
      implements SoundPool.OnLoadCompleteListener {
    public static final String TAG = "VirtualKeyboardSoundManagerThread";
    public Context mContext;
    public SoundPool mSoundPool;
    public AudioManager mAudioManager;
    public int mPrimarySound;
    public int mSecondarySound;
    public int mAcceptSound;
    public int mDeleteSound;
    public int mSwipeCompleteSound;
    public Handler mHandler;

    public SoundManagerThread(Context context) {
      super("VirtualKeyboardSoundManagerThread");
      mContext = context;
      mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

      AudioAttributes attributes = new AudioAttributes.Builder()
                                       .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                                       .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                                       .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                       .build();
      // At most three sounds play at once, so rapid key presses can overlap up to that count.
      mSoundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(attributes).build();
      mSoundPool.setOnLoadCompleteListener(this);
      // These loads run on the constructing thread; each load returns the sample id that play
      // later needs.
      mPrimarySound = mSoundPool.load(context, R.raw.virtualkeyboard_audio_primary, 1);
      mSecondarySound = mSoundPool.load(context, R.raw.virtualkeyboard_audio_secondary, 1);
      mAcceptSound = mSoundPool.load(context, R.raw.virtualkeyboard_audio_accept, 1);
      mDeleteSound = mSoundPool.load(context, R.raw.virtualkeyboard_audio_deletion, 1);
      mSwipeCompleteSound = mSoundPool.load(context, R.raw.virtualkeyboard_audio_swipekeyboard, 1);
    }

    public void prepareHandler() {
      Looper looper = getLooper();

      Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
          // The message's what field carries the requested sound id; returning true marks the
          // message as handled.
          handleRequest(message.what);
          return true;
        }
      };

      mHandler = new Handler(looper, callback);
    }

    public void queuePlaySound(int iSoundId) {
      mHandler.obtainMessage(iSoundId).sendToTarget();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {}

    final void handleRequest(final int iSoundId) {
      final int toPlay;
      switch (iSoundId) {
        case 0:
          toPlay = mPrimarySound;
          break;
        case 1:
          toPlay = mSecondarySound;
          break;
        case 2:
          toPlay = mAcceptSound;
          break;
        case 3:
          toPlay = mDeleteSound;
          break;
        case 4:
          toPlay = mSwipeCompleteSound;
          break;
        default:
          toPlay = -1;
      }
      if (toPlay != -1) {
        // The fraction of the music stream's maximum volume sets playback volume; for example,
        // volume 5 of maximum 15 plays both channels at about 0.33.
        final float volume = ((float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSoundPool.play(
            toPlay, /* soundID */
            volume, /* leftVolume */
            volume, /* rightVolume */
            1, /* priority */
            0, /* loop */
            1.0f /* rate */);
      } else {
        Log.w(TAG, "Unexpected sound id " + iSoundId + ", ignored.");
      }
    }
  }
}
