/*
 * Drives NaviActivity under Robolectric with a saved storage path that does not exist, and checks
 * the prompt shown before any update runs. The @Before step writes that path into the default
 * shared preferences, and each scenario in the test builds a fresh activity. click presses a
 * button on the newest dialog and then drains the main looper so the button's effects land before
 * the caller asserts. exited requires both parts of an app exit: the exit broadcast and the kill
 * of the test's own process.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.garmin.autooem.util.GarminUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The saved storage path has no usable space (card gone): the prompt comes before the update. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StoragePromptTest {
    /**
     * A path that does not exist on the test filesystem; the test expects isStoragePathInvalid to
     * report it as unusable.
     */
    static final String GONE = "/nonexistent/card/";
    Application app;
    SharedPreferences prefs;

    @Before
    public void savedPathGone() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the value is in place before any activity is built.
        prefs.edit().putString("storage path", GONE).commit();
    }

    static AlertDialog click(int which) {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(which).performClick();
        // Idling runs what the button's listener posted, such as the exit broadcast or the next
        // dialog, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return dlg;
    }

    boolean exited() {
        // Both must hold: a broadcast alone, or a kill alone, does not count as an exit.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.garmin.autooem.exit".equals(i.getAction()))
                && ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void promptCancelExitsOkSavesPathAndRunsUpdate() throws Exception {
        NaviActivity act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        assertTrue(GarminUtils.isStoragePathInvalid());
        assertEquals(GONE, prefs.getString("storage path", null)); // not overwritten before the answer
        assertEquals(app.getString(com.garmin.hud.indonesia.R.string.str_storage_invalid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE); // Cancel
        assertTrue(exited());

        // Cleared so the next exited() check can only see an exit caused by the second activity.
        shadowOf(app).clearBroadcastIntents();
        ShadowProcess.clearKilledProcesses();
        act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE); // OK: the download-to-internal prompt
        assertEquals(app.getString(com.garmin.hud.indonesia.R.string.str_download_to_internal),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // In the download-to-internal prompt the positive button is labelled Cancel, so the click
        // below is the refusal that must exit without starting the service.
        assertEquals("Cancel", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(exited());
        assertNull(act.mDestroyService);

        act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        // On this dialog the negative button carries OK; accepting writes the current storage path
        // over the missing one.
        click(DialogInterface.BUTTON_NEGATIVE); // OK
        assertEquals(GarminUtils.getStoragePath(), prefs.getString("storage path", null));
        // Binding happens asynchronously, so this polls up to 500 times, about 5 s, idling the
        // looper each time until mDestroyService is set.
        for (int i = 0; i < 500 && act.mDestroyService == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(act.mServiceConnection));
    }
}
