/*
 * Covers app launch. The first start copies the display and language resources into the Garmin
 * folder under the storage path, shows and closes the install dialog, binds NaviService and starts
 * HudUpdaterDestroyService. A second start leaves the installed files untouched and shows no
 * install dialog. launch() is shared with other tests that need a fully started activity.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.garmin.autooem.service.HudUpdaterDestroyService;
import com.garmin.autooem.service.NaviService;
import com.garmin.autooem.util.GarminUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchTest {
    /** Starts the launcher activity and runs the main looper until the service is bound. */
    static NaviActivity launch() throws Exception {
        NaviActivity act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        // Polls up to 500 times with 10 ms sleeps, about 5 s, because mDestroyService is set only
        // after looper work. The activity is returned even if the field stays null.
        for (int i = 0; i < 500 && act.mDestroyService == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return act;
    }

    @Test
    public void firstStartInstallsResourcesThenStartsServicesSecondStartInstallsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long mark = EngineLog.mark();
        NaviActivity act = launch();
        String garmin = GarminUtils.getStoragePath() + "Garmin/";
        File gir = new File(garmin + "img_rsrc_800x480.gir");
        File glr = new File(garmin + "langs/id_ID.glr");
        assertTrue(gir.length() > 0 && glr.length() > 0);
        assertTrue(ShadowDialog.getShownDialogs().contains(act.mInstallDlg));
        assertFalse(act.mInstallDlg.isShowing());
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(act.mServiceConnection));
        assertEquals(NaviService.class.getName(), act.mServiceIntent.getComponent().getClassName());
        // Robolectric does not run the bound service by itself, so the test creates and binds it
        // from the activity's intent to see the engine entry run.
        Robolectric.buildService(NaviService.class, act.mServiceIntent).create().bind();
        assertTrue(EngineLog.since(mark).contains("[engine] android_service_main()"));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(HudUpdaterDestroyService.class.getName())));

        long girTime = gir.lastModified();
        // The resource file's time is moved back 100000 ms. A rewrite by the second launch would
        // change it, so an equal time shows nothing was installed again.
        gir.setLastModified(girTime - 100000);
        NaviActivity second = launch();
        assertEquals(girTime - 100000, gir.lastModified());
        assertFalse(ShadowDialog.getShownDialogs().contains(second.mInstallDlg));
        assertNotNull(second.mDestroyService);
    }
}
