/*
 * Connects before every test, calls each display setter of the library and uses assertHud to check
 * the message id and values the HUD received. The expected arrays fix the exact encoding of speed,
 * speed-cam, GPS text, distance, incoming message, heading, lanes, schematics, arrival time,
 * brightness and animations. Any change to an encoder therefore has to be mirrored in these
 * arrays, and each hide call is checked alongside its set call.
 */
package com.garmin.android.hud.library;

import static com.garmin.android.hud.library.IHUDLibController.HudDistanceUnit.*;
import static com.garmin.android.hud.library.IHUDLibController.HudIncommingMessage.*;
import static com.garmin.android.hud.library.IHUDLibController.HudRoundaboutExit.*;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** What the HUD stand-in received for each display command (ids 5461: element in byte 0). */
public class HudDisplayTest extends HudLibTestBase {

    @Before
    public void connected() throws Exception {
        connect();
    }

    @Test
    public void speedSpeedcamAndGps() throws Exception {
        // Speed and limit are set first, then hidden; both go out as element 6 of id 5461.
        lib.setCurrentSpeed(50, 60, false);
        assertHud(5461, 6, 6, 0, 5, 10, 255, 0, 6, 10, 0, 255);
        lib.hideSpeedInfo();
        assertHud(5461, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 10);
        lib.setSpeedcamWarnerIconActive(true);
        assertHud(5461, 4, 4, 255);
        lib.setSpeedcamWarnerIconActive(false);
        assertHud(5461, 4, 4, 0);
        lib.setShowNoGpsText(true);
        assertHud(5461, 7, 7, 255);
    }

    @Test
    public void distanceInEachUnitAndItsHideForm() throws Exception {
        // Expected last value for each HudDistanceUnit, indexed by ordinal, so this array must
        // follow the order of the enum's constants.
        int[] codes = {1, 3, 5, 8, 16};
        for (IHUDLibController.HudDistanceUnit unit : IHUDLibController.HudDistanceUnit.values()) {
            lib.setDistanceToNextManeuver(12.5f, unit);
            assertHud(5461, 3, 3, 0, 1, 2, 255, 5, codes[unit.ordinal()]);
        }
        // A small value is checked apart from the loop, because it encodes differently from 12.5.
        lib.setDistanceToNextManeuver(2.1f, HUD_DISTANCE_UNIT_METER);
        assertHud(5461, 3, 3, 0, 0, 2, 255, 1, 1);
        lib.hideDistanceToNextManeuver();
        assertHud(5461, 3, 3, 0, 0, 0, 0, 0, 16);
    }

    @Test
    public void incomingMessageMarksDistanceThenHeading() throws Exception {
        // Starts from a plain distance so that each later step changes only the values it affects.
        lib.setDistanceToNextManeuver(250, HUD_DISTANCE_UNIT_METER);
        assertHud(5461, 3, 3, 0, 2, 5, 0, 10, 1);
        lib.setShowIncommingMessage(HUD_MESSAGE_INCOMMING_CALL);
        // The message types differ only in the fourth value; the other distance values stay the
        // same.
        assertHud(5461, 3, 3, 'C', 2, 5, 0, 10, 1);
        lib.setShowIncommingMessage(HUD_MESSAGE_INCOMMING_MESSAGE);
        assertHud(5461, 3, 3, 'M', 2, 5, 0, 10, 1);
        lib.setDrivingDirection(135);
        // After setDrivingDirection(135), element 3 carries the direction and keeps the last
        // message marker.
        assertHud(5461, 3, 3, 'M', 'N', 'W', 0, 0, 0);
        lib.setShowIncommingMessage(HUD_MESSAGE_INCOMMING_KAKAO);
        assertHud(5461, 3, 3, 'K', 'N', 'W', 0, 0, 0);
    }

    @Test
    public void lanesAndSchematics() throws Exception {
        // Free lanes left, free lanes right and active lanes, packed into two values.
        lib.setLaneAssistantInfo(1, 4, 2);
        assertHud(5461, 2, 2, 0x7D, 0x30);
        lib.hideLaneAssistant();
        assertHud(5461, 2, 2, 0, 0);
        lib.setSchematicArrow(IHUDLibController.HudSchematicArrow.HUD_SCHEMATIC_ARROW_TURN_LEFT);
        assertHud(5461, 1, 1, 1, 0x41, 0x40);
        lib.setSchematicArrow(IHUDLibController.HudSchematicArrow.HUD_SCHEMATIC_EXT_TUNNEL);
        assertHud(5461, 9, 9, 5);
        // Two roundabouts with different exits and rotations check that exits and rotation both
        // affect the packed values.
        lib.setSchematicRoundabout(Arrays.asList(HUD_ROUNDABOUT_EXIT_12_OCLOCK, HUD_ROUNDABOUT_EXIT_3_OCLOCK),
                HUD_ROUNDABOUT_EXIT_3_OCLOCK, IHUDLibController.HudRoundaboutRotation.HUD_ROUNDABOUT_ROTATION_RIGHT);
        assertHud(5461, 1, 1, 8, 5, 4);
        lib.setSchematicRoundabout(Arrays.asList(HUD_ROUNDABOUT_EXIT_12_OCLOCK, HUD_ROUNDABOUT_EXIT_9_OCLOCK,
                HUD_ROUNDABOUT_EXIT_7_30_OCLOCK), HUD_ROUNDABOUT_EXIT_7_30_OCLOCK,
                IHUDLibController.HudRoundaboutRotation.HUD_ROUNDABOUT_ROTATION_LEFT);
        assertHud(5461, 1, 1, 4, 0x81, 0x80);
        lib.setSchematicApproachingDestinationOnRoadside(IHUDLibController.HudRoadside.HUD_ROADSIDE_LEFT);
        assertHud(5461, 1, 1, 0x40, 0, 0x40);
        lib.hideSchematicInformation();
        assertHud(5461, 1, 1, 0, 0, 0);
    }

    @Test
    public void arrivalTimeTimeLeftAndHide() throws Exception {
        // Clock time, then time-or-time-to-destination, then time to destination, all through
        // element 5.
        lib.setArrivalTime(9, 5);
        assertHud(5461, 5, 5, 0, 0, 9, 255, 10, 5, 0, 255);
        lib.setTimeOrTimeToDestination(12, 0, true, false, false);
        assertHud(5461, 5, 5, 0, 1, 2, 255, 10, 10, 255, 0);
        lib.setTimeToDestination(1, 30, true);
        assertHud(5461, 5, 5, 255, 0, 1, 255, 3, 10, 255, 0);
        lib.hideArrivalTime();
        assertHud(5461, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void brightnessAndAnimations() throws Exception {
        lib.setBrightnessLevel(75);
        // Brightness uses its own message id and a shorter layout than the element messages.
        assertHud(15, -1, 0x4B, 0);
        lib.enableAutomaticBrightnessAdjustment();
        // Automatic brightness and the animations go out under id 5462 instead of 5461.
        assertHud(5462, 2, 2, 0, 0, 0, 0, 0, 0, 0);
        lib.startAnimationOfType(IHUDLibController.HudAnimationTypes.HUD_ANIMATION_OK);
        assertHud(5462, 5, 5, 0, 0, 0, 3, 0, 0, 0);
        lib.startAnimationOfType(IHUDLibController.HudAnimationTypes.HUD_ANIMATION_BLINKING);
        assertHud(5462, 3, 3, 0, 0, 0, 1, 0, 0, 0);
        // Stopping leaves the type from the blinking call and clears only one value.
        lib.stopAnimation();
        assertHud(5462, 3, 3, 0, 0, 0, 0, 0, 0, 0);
    }
}
