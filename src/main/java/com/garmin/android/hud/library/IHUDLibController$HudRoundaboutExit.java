package com.garmin.android.hud.library;

/**
 * Eight exits, 1.5 clock hours (45 degrees) apart, running clockwise from 12 o'clock to 10:30.
 */
public enum IHUDLibController$HudRoundaboutExit {
    HUD_ROUNDABOUT_EXIT_12_OCLOCK,
    HUD_ROUNDABOUT_EXIT_1_30_OCLOCK,
    HUD_ROUNDABOUT_EXIT_3_OCLOCK,
    HUD_ROUNDABOUT_EXIT_4_30_OCLOCK,
    HUD_ROUNDABOUT_EXIT_6_OCLOCK,
    HUD_ROUNDABOUT_EXIT_7_30_OCLOCK,
    HUD_ROUNDABOUT_EXIT_9_OCLOCK,
    HUD_ROUNDABOUT_EXIT_10_30_OCLOCK;
    
    private IHUDLibController$HudRoundaboutExit() {
    }
}
