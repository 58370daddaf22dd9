/*
 * Holds the wire constants of the HUD protocol: frame bytes, command and extension ids, and the
 * bit masks and codes that fill display-command payloads. Two lookup maps turn navigation inputs
 * into those masks: ExitAngleMap turns an exit angle into a schematic exit bit, and LaneMap turns
 * a lane index into a lane bit. The maps are raw types filled with autoboxed Integer keys and Byte
 * values, so a lookup needs an Integer key and returns null for any key not listed.
 */
package com.garmin.android.hud.library;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class ProtocolDescriptor {

    public static final Map LaneMap = new HashMap(); // <Integer, Byte>

    public static final Map ExitAngleMap = new HashMap(); // <Integer, Byte>

    static {
        // Angles are in degrees at 45-degree steps, with 0 at 12 o'clock and positive angles
        // turning clockwise: 90 is 3 o'clock and -90 is 9 o'clock. Both 180 and -180 give 6
        // o'clock.
        ExitAngleMap.put(0, ProtocolDescriptor.Schematic.Exits.EXIT_12_OCLOCK);
        ExitAngleMap.put(45, ProtocolDescriptor.Schematic.Exits.EXIT_1_30_OCLOCK);
        ExitAngleMap.put(90, ProtocolDescriptor.Schematic.Exits.EXIT_3_OCLOCK);
        ExitAngleMap.put(135, ProtocolDescriptor.Schematic.Exits.EXIT_4_30_OCLOCK);
        ExitAngleMap.put(180, ProtocolDescriptor.Schematic.Exits.EXIT_6_OCLOCK);
        ExitAngleMap.put(-180, ProtocolDescriptor.Schematic.Exits.EXIT_6_OCLOCK);
        ExitAngleMap.put(-135, ProtocolDescriptor.Schematic.Exits.EXIT_7_30_OCLOCK);
        ExitAngleMap.put(-90, ProtocolDescriptor.Schematic.Exits.EXIT_9_OCLOCK);
        ExitAngleMap.put(-45, ProtocolDescriptor.Schematic.Exits.EXIT_10_30_OCLOCK);

        // Lane indexes 0 to 5 run from leftmost to rightmost and take bits 6 down to 1; the dot
        // bits have no index.
        LaneMap.put(0, ProtocolDescriptor.LaneAssistant.Lanes.LANE_LEFT);
        LaneMap.put(1, ProtocolDescriptor.LaneAssistant.Lanes.LANE_SECOND_LEFT);
        LaneMap.put(2, ProtocolDescriptor.LaneAssistant.Lanes.LANE_LEFT_CENTER);
        LaneMap.put(3, ProtocolDescriptor.LaneAssistant.Lanes.LANE_RIGHT_CENTER);
        LaneMap.put(4, ProtocolDescriptor.LaneAssistant.Lanes.LANE_SECOND_RIGHT);
        LaneMap.put(5, ProtocolDescriptor.LaneAssistant.Lanes.LANE_RIGHT);
    }

    public static class NumericValues {

       /**
        * Digit zero is sent as 10 because 0 means NOTHING_TO_DISPLAY. The value -1 is 0xFF, which
        * sets every bit.
        */
       public static final byte ZERO = 10;
       public static final byte ACTIVATE_ALL_ELEMENTS = -1;
       public static final byte NOTHING_TO_DISPLAY = 0;
       /**
        * The ASCII codes of the compass letters.
        */
       public static final byte N = 78;
       public static final byte S = 83;
       public static final byte W = 87;
       public static final byte E = 69;
    }

    public static class TypicalGarminIop {

       public static final int GRM_PRODUCT_NUM = 0;
       /**
        * Above 0xFF, so commands using it get the extended frame header, with INSTRUMENT_ID as the
        * command byte.
        */
       public static final short EXT_ID = 5462;
       public static final byte DOWNLOAD_ESN_EXT_ID = 10;
       public static final int DOWNLOAD_ESN_IOP_UNIT_ID_DATA = 38;
       public static final byte GET_BT_ADDRESS_EXT_ID = 10;
       public static final int GET_BT_ADDRESS_IOP_BT_ADDR_DATA = 351;
       public static final byte SET_BRIGHTNESS_EXT_ID = 15;
       public static final int SET_BRIGHTNESS_MIN_VALUE = 1;
       public static final int SET_BRIGHTNESS_MAX_VALUE = 100;
       public static final int GET_LUMINANCE_LOOP_DATA = 1;
       public static final int SET_LUMINANCE_LOOP_DATA = 2;
       public static final int LUMINANCE_AUTO_VALUE = 0;
       public static final int HUD_HELLO_LOOP_DATA = 3;
       public static final short GET_BT_ADDRESS_LOOP_DATA = 430;
       public static final short DOWNLOAD_ESN_LOOP_DATA = 14;
       /**
        * Same value as IOP_HUD_UNIT_STATUS_MESSAGE.
        */
       public static final int IOP_HELLO = 5463;
       /**
        * Fits in one byte, so ProductRequestCommand is framed with no extension. The reply it
        * parses comes back under PRODUCT_REQUEST_PID_PRODUCT_DATA.
        */
       public static final short PRODUCT_REQUEST_ID = 254;
       public static final int PRODUCT_REQUEST_PID_PRODUCT_DATA = 255;
       /**
        * Loop ids that PlayAnimationCommand.serialize chooses: 4 for CONNECTION, 5 for CONNECTED
        * and 3 for every other animation.
        */
       public static final int PLAY_ANIMATION_LOOP_DATA = 3;
       public static final int PLAY_CONNECTION_ANIMATION_LOOP_DATA = 4;
       public static final int PLAY_CONNECTED_ANIMATION_LOOP_DATA = 5;
       /**
        * Animation payload values. There is no constant for 3, which PlayAnimationCommand uses
        * literally for CONNECTED.
        */
       public static final int ANIMATION_STOP_PLAYING_PAYLOAD = 0;
       public static final int ANIMATION_BLINKING_PAYLOAD = 1;
       public static final int ANIMATION_CYCLING_PAYLOAD = 2;
       public static final int ANIMATION_CYCLING_ONLY_PAYLOAD = 4;
       public static final int ANIMATION_DEMO_PAYLOAD = 5;
       public static final int ANIMATION_DE_ME_TEST_PAYLOAD = 6;
       public static final int ANIMATION_BOOTING_PAYLOAD = 7;
       public static final short IOP_HUD_UNIT_STATUS_MESSAGE = 5463;
       public static final short IOP_HUD_STS_LUMINANCE = 1;
       /**
        * A TreeMap, so the keys stay in ascending order from 1 to 100 percent. The keys are Float,
        * so a lookup needs a Float such as 50.0F, which gives 7500.
        */
       public static final Map LuminanceMap = new TreeMap();

       // brightness percentage -> luminance value
       static {
          LuminanceMap.put(1.0F, 20);
          LuminanceMap.put(10.0F, 1500);
          LuminanceMap.put(20.0F, 3000);
          LuminanceMap.put(30.0F, 4500);
          LuminanceMap.put(50.0F, 7500);
          LuminanceMap.put(70.0F, 10000);
          LuminanceMap.put(100.0F, 15000);
       }
    }

    public static class BtCommunicationTest {

        /**
         * -1 sets every bit of the byte and 0 clears them all.
         */
        public static final byte LED_ON = -1;
        public static final byte LED_OFF = 0;
    }

    public static class HudIopCommandIds {

       /**
        * The first payload byte of each display command; for example, SchematicCommand appends 1.
        */
       public static final byte Schematic = 1;
       public static final byte ExtendedSchematic = 9;
       public static final byte LaneAssistant = 2;
       public static final byte DistanceToNextManeuver = 3;
       public static final byte SpeedcamWarner = 4;
       public static final byte TrafficETA = 5;
       public static final byte SpeedSpeedwarner = 6;
       public static final byte GpsSignalIcon = 7;
       public static final byte BtCommunicationTest = 8;
    }

    /**
     * No members; the lane bit values are in LaneAssistant.Lanes.
     */
    public static class LaneAssistant {

     public static class Lanes {

        /**
         * One bit per lane, from bit 6 (64) for the leftmost lane to bit 1 (2) for the rightmost.
         * The left dots take bit 7 (-128 as a signed byte) and the right dots take bit 0; -1 sets
         * all bits.
         */
        public static final byte DISPLAY_ALL = -1;
        public static final byte NO_DISPLAY = 0;
        public static final byte LANE_RIGHT_DOTS = 1;
        public static final byte LANE_RIGHT = 2;
        public static final byte LANE_SECOND_RIGHT = 4;
        public static final byte LANE_RIGHT_CENTER = 8;
        public static final byte LANE_LEFT_CENTER = 16;
        public static final byte LANE_SECOND_LEFT = 32;
        public static final byte LANE_LEFT = 64;
        public static final byte LANE_LEFT_DOTS = -128;
     }
    }

    /**
     * No members; the constants are in the nested Type, Exits and ExtendedType classes.
     */
    public static class Schematic {

     public static class ExtendedType {

        /**
         * Plain codes 0 to 10, not bits, so OR-ing two of them yields a different code, such as 1
         * | 2 = 3.
         */
        public static final byte NOTHING_TO_DISPLAY = 0;
        public static final byte OVERPASS = 1;
        public static final byte OVERPASS_ENTER = 2;
        public static final byte OVERPASS_RIGHT = 3;
        public static final byte OVERPASS_LEFT = 4;
        public static final byte TUNNEL = 5;
        public static final byte TUNNEL_ENTER = 6;
        public static final byte TUNNEL_RIGHT = 7;
        public static final byte TUNNEL_LEFT = 8;
        public static final byte PTURN_RIGHT = 9;
        public static final byte PTURN_LEFT = 10;
     }

     public static class Exits {

        /**
         * One bit per exit, running counterclockwise around the dial from 6 o'clock at bit 0 to
         * 7:30 at bit 7. The DESTINATION values reuse the 12, 9 and 3 o'clock bits.
         */
        public static final byte DISPLAY_ALL = -1;
        public static final byte NO_DISPLAY = 0;
        public static final byte EXIT_6_OCLOCK = 1;
        public static final byte EXIT_4_30_OCLOCK = 2;
        public static final byte EXIT_3_OCLOCK = 4;
        public static final byte EXIT_1_30_OCLOCK = 8;
        public static final byte EXIT_12_OCLOCK = 16;
        public static final byte EXIT_10_30_OCLOCK = 32;
        public static final byte EXIT_9_OCLOCK = 64;
        public static final byte EXIT_7_30_OCLOCK = -128;
        public static final byte EXIT_DESTINATION_UNKNOWN = 16;
        public static final byte EXIT_DESTINATION_LEFT = 64;
        public static final byte EXIT_DESTINATION_RIGHT = 4;
     }

     public static class Type {

        /**
         * Single-bit types; SchematicCommand picks out the two roundabouts by testing for
         * equality.
         */
        public static final byte DISPLAY_ALL = -1;
        public static final byte NO_DISPLAY = 0;
        public static final byte TURN_OR_GO_STRAIGHT = 1;
        public static final byte EXIT = 2;
        public static final byte ROUNDABOUT_LEFT = 4;
        public static final byte ROUNDABOUT_RIGHT = 8;
        public static final byte U_TURN_LEFT = 16;
        public static final byte U_TURN_RIGHT = 32;
        public static final byte DESTINATION = 64;
        public static final byte DIRECTION = -128;
     }
    }

    public static class DistanceUnit {

       /**
        * Codes, not bit flags: 3 and 5 share bit 0 with UNIT_METER.
        */
       public static final byte UNIT_METER = 1;
       public static final byte UNIT_KILOMETER = 3;
       public static final byte UNIT_MILE = 5;
       public static final byte UNIT_FEET = 8;
       public static final byte UNIT_YARD = 16;
    }

    public static class FrameLayout {

       /**
        * START_ID and PRE_END_ID share 16, which is why PackageSerializer doubles every 16 inside
        * the body. The frame ends with 16 and then END_ID 3.
        */
       public static final byte START_ID = 16;
       public static final byte PRE_END_ID = 16;
       public static final byte END_ID = 3;
       /**
        * The command byte of extended frames, whose real id is carried in the extension.
        */
       public static final short INSTRUMENT_ID = 123;
       /**
        * The extension id SchematicCommand uses; it is above 0xFF, so it takes the extended header
        * too.
        */
       public static final int EXT_ID = 5461;
    }

    public static class GenericCommandData {

       /**
        * The same values as FrameLayout's START_ID, PRE_END_ID and END_ID.
        */
       public static final byte START_IDENTIFIER = 16;
       public static final byte END_IDENTIFIER = 16;
       public static final byte END_BYTE = 3;
    }
}
