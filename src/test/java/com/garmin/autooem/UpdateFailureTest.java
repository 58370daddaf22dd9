/*
 * Checks that an update configuration holding the wrong kind of object brings up the update-error
 * dialog, and that its OK button ends the process without the service being set up.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdateFailureTest {
    @Test
    public void unreadableInstallListShowsUpdateFailureWhoseOkExits() throws Exception {
        // update.cfg holding something other than an install list makes the update check throw
        File cfg = new File(Environment.getExternalStorageDirectory(), "Garmin/update/update.cfg");
        // mkdirs creates the update directory under the test's external storage so the stream
        // below can open the file.
        cfg.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cfg))) {
            // The file holds valid serialized data, but it is a String and not an install list.
            out.writeObject("not a list");
        }
        NaviActivity act = Robolectric.buildActivity(NaviActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.garmin.hud.indonesia.R.string.str_update_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler posts its work; idling the main looper runs it before the kill is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No service was set up for the failed launch.
        assertNull(act.mDestroyService);
    }
}
