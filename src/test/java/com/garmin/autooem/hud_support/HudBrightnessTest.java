/*
 * Checks how engine brightness values reach the HUD. The value in the engine state is polled after
 * connecting, and setBrightness calls are forwarded as a percent (level times ten), with -1 sent
 * as automatic and out-of-range values dropped. Before each step the test records how many
 * commands the HUD has already received, so hudShows only looks at newer ones.
 */
package com.garmin.autooem.hud_support;

import static com.garmin.autooem.hud_support.Engine.hudShows;
import static org.junit.Assert.assertEquals;

import com.garmin.android.hud.library.stub.HudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brightness from the engine, 0..10 or -1 for automatic. */
@RunWith(RobolectricTestRunner.class)
public class HudBrightnessTest {
    @Test
    public void engineBrightnessIsSentInRangeOnly() throws Exception {
        Engine.pairHud();
        Engine.state("brightness=7");
        HudController.getInstance().start();
        hudShows(0, "brightness: 46 00");                 // polled on connect: 7 -> 70 %
        int seen = HudStandIn.received().size();
        HUDCommandNativeHelper.setBrightness(3);
        hudShows(seen, "brightness: 1E 00");              // 30 %
        seen = HudStandIn.received().size();
        HUDCommandNativeHelper.setBrightness(-1);
        hudShows(seen, "automatic brightness");
        seen = HudStandIn.received().size();
        HUDCommandNativeHelper.setBrightness(11);
        HUDCommandNativeHelper.setBrightness(-2);
        // Gives any command caused by 11 or -2 time to arrive, so the count below would catch it.
        Thread.sleep(500);
        HUDCommandNativeHelper.setBrightness(0);
        hudShows(seen, "brightness: 01 00");              // 0 %, raised to the library's lowest level
        // Only one brightness command, the one for 0, may appear after seen.
        int sent = 0;
        for (HudStandIn.Command c : HudStandIn.received().subList(seen, HudStandIn.received().size())) {
            sent += c.text.contains("brightness") ? 1 : 0;
        }
        assertEquals("11 and -2 send nothing", 1, sent);
    }
}
