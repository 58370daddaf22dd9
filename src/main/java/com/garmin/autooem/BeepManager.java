/*
 * Plays the system key-click sound effect through the AudioManager of the shared AppInstance
 * Context, loading sound effects first.
 */
package com.garmin.autooem;

import android.content.Context;
import android.media.AudioManager;

public class BeepManager { 
	
	public static void playBeep() {
		AudioManager am = 
			(AudioManager)AppInstance.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		am.loadSoundEffects();
        am.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

}
