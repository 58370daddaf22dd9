/*
 * Checks the path between the navigation activity and the engine for text input and GPS. Keyboard
 * requests take effect only after the main looper runs. Text committed, or an editor action on the
 * hidden input field, is forwarded to the engine and read back through EngineLog. NMEA sentences
 * from the location manager reach the engine only while the activity lives, each ending in one
 * newline.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** Keyboard and GPS: what the engine asks for and what reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EngineInputTest {
    @Test
    public void engineShowsAndHidesKeyboardAndGetsTypedTextAndActions() throws Exception {
        NaviActivity act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        InvisibleEditText field = NaviActivity.mKbInputText;
        InputMethodManager imm = act.getSystemService(InputMethodManager.class);
        field.setText("old");

        NaviActivity.displayKeyboard(true);
        // The looper must run before the soft input state changes. Showing the keyboard also
        // clears the field's old text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("", field.getText().toString());
        NaviActivity.displayKeyboard(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        long mark = EngineLog.mark();
        // Text committed through the input connection goes to the engine and not into the field,
        // which stays empty.
        InputConnection ic = field.onCreateInputConnection(new EditorInfo());
        ic.commitText("jalan", 1);
        assertEquals("", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // IME_ACTION_SEARCH has the value 3, so the action is sent as actionId=3 with empty text
        // and cmd=0.
        assertEquals("[engine] sendInputToNative(\"jalan\", cmd=0, actionId=0)\n"
                + "[engine] sendInputToNative(\"\", cmd=0, actionId=3)\n", EngineLog.since(mark));
    }

    @Test
    public void nmeaSentencesReachEngineWithNewlineUntilStopped() throws Exception {
        ActivityController<NaviActivity> ctl = Robolectric.buildActivity(NaviActivity.class).create();
        ShadowLocationManager lm = shadowOf(ctl.get().getSystemService(LocationManager.class));
        // registration is posted to the main looper
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lm.getLocationUpdateListeners().size());

        long mark = EngineLog.mark();
        lm.simulateNmeaMessage("$GPGGA,1", 1);
        lm.simulateNmeaMessage("$GPRMC,2\n", 2);
        // Only the first two of these sentences reach the engine: "$GPGGA,1" gains a newline,
        // "$GPRMC,2\n" keeps its single one, and "$GPGS" is not logged.
        lm.simulateNmeaMessage("$GPGS", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[engine] onNmeaUpdate(\"$GPGGA,1\\n\")\n[engine] onNmeaUpdate(\"$GPRMC,2\\n\")\n", EngineLog.since(mark));

        // Destroying the activity removes its listener, so the later sentence adds nothing to the
        // log.
        ctl.destroy();
        lm.simulateNmeaMessage("$GPGGA,4", 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        assertEquals("[engine] onNmeaUpdate(\"$GPGGA,1\\n\")\n[engine] onNmeaUpdate(\"$GPRMC,2\\n\")\n", EngineLog.since(mark));
    }
}
