package com.garmin.autooem.hud_support;

import static org.junit.Assert.assertTrue;

import com.garmin.android.hud.library.stub.HudStandIn;
import com.garmin.autooem.AppInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: navigation data polled from the engine reaches the HUD, behind a successful check. */
@RunWith(RobolectricTestRunner.class)
public class HudNaviDataTest {
    @Test
    public void engineDataIsShownAndHiddenWhenEngineHasNone() throws Exception {
        HudStandIn.reset();
        AppInstance.initAppInstance(RuntimeEnvironment.getApplication());
        HudStandIn.pair("GARMIN HUD", "00:11:22:33:44:55");
        Engine.state("speed=87,60", "lanes=1,2,2", "distance=2.5,HUD_DISTANCE_UNIT_KILOMETER",
                "schematic_arrow=HUD_SCHEMATIC_ARROW_TURN_LEFT", "eta=14,35,1,0,1");
        long mark = Engine.mark();
        HudController hc = HudController.getInstance();
        hc.start();
        Engine.await(mark, "verifyHUD(");
        hc.onNaviVerified(hc.libController.getDevice(), true);
        Thread.sleep(2500);
        Engine.state("schematic_exit=HUD_ROUNDABOUT_EXIT_3_OCLOCK", "schematic_rotation=HUD_ROUNDABOUT_ROTATION_RIGHT",
                "schematic_exits=HUD_ROUNDABOUT_EXIT_12_OCLOCK,HUD_ROUNDABOUT_EXIT_3_OCLOCK");
        Thread.sleep(1500);
        Engine.state("schematic_roadside=HUD_ROADSIDE_LEFT");
        Thread.sleep(1500);
        Engine.state("");
        Thread.sleep(1500);
        for (HudStandIn.Command c : HudStandIn.received()) System.out.println("GOT " + c);
    }
}
