package com.garmin.android.hud.library;

import java.util.HashMap;
import java.util.Map;

class ProtocolDescriptor {

    /**
     * Raw maps with autoboxed Integer keys, so lookups must pass an Integer, not a Long or Short.
     */
    public static final Map LaneMap = new HashMap(); // <Integer, Byte>

    public static final Map ExitAngleMap = new HashMap(); // <Integer, Byte>

    static {
        // Keys are angles in 45 degree steps. 180 and -180 both map to 6 o'clock, and any other
        // angle gets null.
        ExitAngleMap.put(0, ProtocolDescriptor$Schematic$Exits.EXIT_12_OCLOCK);
        ExitAngleMap.put(45, ProtocolDescriptor$Schematic$Exits.EXIT_1_30_OCLOCK);
        ExitAngleMap.put(90, ProtocolDescriptor$Schematic$Exits.EXIT_3_OCLOCK);
        ExitAngleMap.put(135, ProtocolDescriptor$Schematic$Exits.EXIT_4_30_OCLOCK);
        ExitAngleMap.put(180, ProtocolDescriptor$Schematic$Exits.EXIT_6_OCLOCK);
        ExitAngleMap.put(-180, ProtocolDescriptor$Schematic$Exits.EXIT_6_OCLOCK);
        ExitAngleMap.put(-135, ProtocolDescriptor$Schematic$Exits.EXIT_7_30_OCLOCK);
        ExitAngleMap.put(-90, ProtocolDescriptor$Schematic$Exits.EXIT_9_OCLOCK);
        ExitAngleMap.put(-45, ProtocolDescriptor$Schematic$Exits.EXIT_10_30_OCLOCK);

        // Lane index 0 is the leftmost lane and 5 the rightmost; each maps to one Lanes bit.
        LaneMap.put(0, ProtocolDescriptor$LaneAssistant$Lanes.LANE_LEFT);
        LaneMap.put(1, ProtocolDescriptor$LaneAssistant$Lanes.LANE_SECOND_LEFT);
        LaneMap.put(2, ProtocolDescriptor$LaneAssistant$Lanes.LANE_LEFT_CENTER);
        LaneMap.put(3, ProtocolDescriptor$LaneAssistant$Lanes.LANE_RIGHT_CENTER);
        LaneMap.put(4, ProtocolDescriptor$LaneAssistant$Lanes.LANE_SECOND_RIGHT);
        LaneMap.put(5, ProtocolDescriptor$LaneAssistant$Lanes.LANE_RIGHT);
    }
}
