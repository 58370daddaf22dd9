package com.garmin.android.hud.library;

/**
 * No members; the lane bit values are in ProtocolDescriptor$LaneAssistant$Lanes.
 */
public class ProtocolDescriptor$LaneAssistant {
}
