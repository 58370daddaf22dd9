/*
 * Writes navigation values into the engine state, lets the controller poll them, and checks the
 * byte commands the HUD receives for speed, lanes, distance, maneuver and ETA. The engine's verify
 * check refuses the HUD, so the test waits for that refusal in the log and then calls
 * onNaviVerified with true itself, after which data flows. Rewriting the state then swaps the
 * schematic, and an empty state sends every field cleared.
 */
package com.garmin.autooem.hud_support;

import static com.garmin.autooem.hud_support.Engine.hudShows;

import com.garmin.android.hud.library.stub.HudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Navigation data polled from the engine reaches the HUD, behind a successful check. */
@RunWith(RobolectricTestRunner.class)
public class HudNaviDataTest {
    @Test
    public void engineDataIsShownAndHiddenWhenEngineHasNone() throws Exception {
        Engine.pairHud();
        // Speed, lanes, distance and ETA are shared by every state written below, so only the
        // schematic lines vary.
        String data = "speed=87,60\nlanes=1,2,2\ndistance=2.5,HUD_DISTANCE_UNIT_KILOMETER\neta=14,35,1,0,1";
        Engine.state(data, "schematic_arrow=HUD_SCHEMATIC_ARROW_TURN_LEFT");
        HudController hc = HudController.getInstance();
        hc.start();
        // the engine stand-in's refusal applied first, then as NaviVerifyThread does on VERIFY_SUCCESS
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("HudController").stream()
                .noneMatch(l -> l.msg.equals("navi verified: 00:11:22:33:44:55 false")); i++) {
            Thread.sleep(50);
        }
        // Passes the controller's own device, so the verified flag applies to the connected HUD.
        hc.onNaviVerified(hc.libController.getDevice(), true);
        hudShows(0, "speed/limit: 06 00 08 07 FF 00 06 0A 00 FF");   // 87, limit 60
        hudShows(0, "lanes: 02 7C 30");                               // 5 lanes, 2nd and 3rd active
        hudShows(0, "distance/heading: 03 00 00 02 FF 05 03");        // 2.5 km
        hudShows(0, "schematic: 01 01 41 40");                        // turn left
        hudShows(0, "time/eta: 05 FF 01 04 FF 03 05 00 FF");          // 14:35, traffic, flag

        int seen = HudStandIn.received().size();
        Engine.state(data, "schematic_exit=HUD_ROUNDABOUT_EXIT_3_OCLOCK", "schematic_rotation=HUD_ROUNDABOUT_ROTATION_RIGHT",
                "schematic_exits=HUD_ROUNDABOUT_EXIT_12_OCLOCK,HUD_ROUNDABOUT_EXIT_3_OCLOCK");
        hudShows(seen, "schematic: 01 08 05 04");                     // roundabout right, exit at 3
        seen = HudStandIn.received().size();
        Engine.state(data, "schematic_roadside=HUD_ROADSIDE_LEFT");
        hudShows(seen, "schematic: 01 40 00 40");                     // destination on the left

        seen = HudStandIn.received().size();
        // With an empty state file the engine has no data, and each command must go out with its
        // fields cleared.
        Engine.state("");
        hudShows(seen, "speed/limit: 06 00 00 00 00 00 00 00 00");
        hudShows(seen, "lanes: 02 00 00");
        hudShows(seen, "distance/heading: 03 00 00 00 00 00 10");
        hudShows(seen, "schematic: 01 00 00 00");
        hudShows(seen, "time/eta: 05 00 00 00 00 00 00 00 00");
    }
}
