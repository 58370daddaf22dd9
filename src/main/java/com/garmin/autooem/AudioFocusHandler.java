/*
 * Manages audio focus for the music stream through one lazily created shared instance that is also
 * the focus listener. requestFocus and abandonFocus both go through getInstance, so the first call
 * builds the instance, which needs AppInstance to hold a Context already. Focus changes are only
 * logged, together with the music volume read when the instance was built.
 */
package com.garmin.autooem;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	
	private static final String logTag = AudioFocusHandler.class.getSimpleName();
	private static AudioFocusHandler instance = null;
	private static int savedMusicVolume = -1;
	private AudioManager audioManager; 
	/**
	 * Reads the music volume once here; nothing later updates savedMusicVolume, so every log line
	 * shows this first value.
	 */
	private AudioFocusHandler(){
		audioManager = (AudioManager)AppInstance.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static AudioFocusHandler getInstance() {
		// Double-checked creation: the outer test skips locking once the instance exists, and the
		// inner test stops two threads from each constructing one.
		if (instance == null) {
			synchronized (AudioFocusHandler.class) {
				if (instance == null) {
					instance = new AudioFocusHandler();
				}
			}
		}
		return instance;
	}
	

	@Override
	public void onAudioFocusChange(int focusChange) {
		
		Log.i(logTag, "!!!!!!!!!!!!!!!!!onAudioFocusChange!!!!!!!!!!!!!!!!! ");
		
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.i(logTag, "onAudioFocusChange: AUDIOFOCUS_GAIN, mCurrentMusicVol = " + savedMusicVolume);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.i(logTag, "onAudioFocusChange: AUDIOFOCUS_LOSS, mCurrentMusicVol = " + savedMusicVolume);
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			Log.i(logTag, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT, mCurrentMusicVol = " + savedMusicVolume);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i(logTag, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT, mCurrentMusicVol = " + savedMusicVolume);
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			Log.i(logTag, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, mCurrentMusicVol = " + savedMusicVolume);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.i(logTag, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, mCurrentMusicVol = " + savedMusicVolume);
			break;
		}
	}
	
	public static int abandonFocus() {
		return 
			getInstance().audioManager.abandonAudioFocus(getInstance());
	}
	
	/**
	 * Asks for transient focus on the music stream and returns the AudioManager result code. It
	 * registers the same instance that abandonFocus later removes.
	 */
	public static int requestFocus() {
		return
			getInstance().audioManager.requestAudioFocus(getInstance(), AudioManager.STREAM_MUSIC, 
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
	
}
