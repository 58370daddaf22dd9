package com.garmin.android.hud.library;

/**
 * Each constant must have a payload in PlayAnimationCommand's animationCommandMap.
 */
public enum PlayAnimationCommand$HudAnimations {
   STOP_PLAYING, BLINKING, CYCLING, CYCLING_ONLY, DEMO, CONNECTION,
   CONNECTED, DE_ME_TEST, BOOTING
}
