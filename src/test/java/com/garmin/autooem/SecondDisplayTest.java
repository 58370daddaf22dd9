/*
 * Checks that the navigation activity shows an ExternalDisplayPresentation on the presentation
 * display of the selected live video route, and follows route and display changes. A new
 * presentation virtual display gets a showing presentation. Selecting a user video route without
 * such a display removes it, and the default route restores it. Releasing the display or
 * dismissing the presentation clears the field.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRouter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SecondDisplayTest {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presentationFollowsSelectedRoutesPresentationDisplay() {
        NaviActivity act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        assertNull(act.mPresentation);
        DisplayManager dm = act.getSystemService(DisplayManager.class);
        // 480 × 320 at 160 dpi with the presentation flag, so the display counts as a presentation
        // display.
        VirtualDisplay vd = dm.createVirtualDisplay("hud", 480, 320, 160, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        idle();
        assertTrue(act.mPresentation instanceof ExternalDisplayPresentation);
        assertTrue(act.mPresentation.isShowing());
        assertEquals(vd.getDisplay().getDisplayId(), act.mPresentation.getDisplay().getDisplayId());

        // a selected video route without a presentation display takes it away, the default brings it back
        MediaRouter router = act.getSystemService(MediaRouter.class);
        MediaRouter.UserRouteInfo user = router.createUserRoute(router.createRouteCategory("c", false));
        // Setting the supported types by reflection makes the user route a live video route, so
        // selectRoute accepts it for that type.
        ReflectionHelpers.setField(user, "mSupportedTypes", MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        router.addUserRoute(user);
        android.app.Presentation first = act.mPresentation;
        router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, user);
        idle();
        assertNull(act.mPresentation);
        assertFalse(first.isShowing());
        router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, router.getDefaultRoute());
        idle();
        assertTrue(act.mPresentation.isShowing());

        vd.release();
        idle();
        assertNull(act.mPresentation);
        dm.createVirtualDisplay("hud", 480, 320, 160, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        idle();
        // Dismissing from outside also clears the field, just as removing the display does.
        act.mPresentation.dismiss();
        idle();
        assertNull(act.mPresentation);
    }
}
