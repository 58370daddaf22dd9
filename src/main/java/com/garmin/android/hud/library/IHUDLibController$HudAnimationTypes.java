package com.garmin.android.hud.library;

/**
 * Argument of IHUDLibController.startAnimationOfType. HUD_ANIMATION_STOP exists beside the
 * separate stopAnimation call.
 */
public enum IHUDLibController$HudAnimationTypes {
    HUD_ANIMATION_STOP,
    HUD_ANIMATION_BLINKING,
    HUD_ANIMATION_CYCLING,
    HUD_ANIMATION_CYCLING_ONLY,
    HUD_ANIMATION_DEMO,
    HUD_ANIMATION_CONNECTION,
    HUD_ANIMATION_OK,
    HUD_ANIMATION_TEST,
    HUD_ANIMATION_BOOTING;
    
    private IHUDLibController$HudAnimationTypes() {
    }
}
