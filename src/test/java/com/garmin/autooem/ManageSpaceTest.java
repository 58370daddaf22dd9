/*
 * Exercises the manage-space activity's dialog against files placed both on a storage path saved
 * in preferences and in the app's own data. Cancel only finishes the activity. OK removes the NVM
 * file, the Trips folder and the app's files while keeping the map image and the lib folder, then
 * broadcasts the exit action and finishes.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManageSpaceTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates missing parent folders and an empty file, and leaves an existing file as it is.
     */
    static File touch(File f) throws Exception {
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    boolean exitSent() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.garmin.autooem.exit".equals(i.getAction()));
    }

    @Test
    public void okClearsNvmDataFoldersAndAppDataExceptLibThenExitsCancelOnlyFinishes() throws Exception {
        // Two levels above the cache folder, beside the app's data folder, so the storage tree
        // lies outside the app data being cleared.
        File storage = new File(app.getCacheDir().getParentFile().getParentFile(), "card");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storage path", storage + "/").commit();
        File nvm = touch(new File(storage, "Garmin/GARMIN.NVM"));
        File trip = touch(new File(storage, "Garmin/Trips/t.trp"));
        File map = touch(new File(storage, "Garmin/map.img"));
        File data = touch(new File(app.getFilesDir(), "a.dat"));
        // lib sits in the app's data folder next to cache and is the entry there expected to
        // survive.
        File lib = touch(new File(app.getCacheDir().getParentFile(), "lib/libNaviApk.so"));

        ManagerSpaceActivity cancel = Robolectric.buildActivity(ManagerSpaceActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancel.isFinishing());
        assertTrue(nvm.exists() && data.exists() && !exitSent());

        ManagerSpaceActivity act = Robolectric.buildActivity(ManagerSpaceActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing completes only while the test sleeps and idles, so the loop waits up to about 5
        // s for the activity to finish.
        for (int i = 0; i < 500 && !act.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(act.isFinishing() && exitSent());
        assertFalse(nvm.exists() || trip.getParentFile().exists() || data.exists());
        assertTrue(map.exists() && lib.exists());
    }
}
