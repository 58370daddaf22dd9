/*
 * Checks how the app ends itself. forceExit and restartApp both stop the HUD destroy service and
 * kill the process. Only a restart also starts RestartService, which, once created, launches the
 * navigation activity in a new task. A second test removes the storage folder while the activity
 * is paused. It then checks that resuming shows the resume error dialog, whose OK button kills the
 * process.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.garmin.autooem.service.HudUpdaterDestroyService;
import com.garmin.autooem.service.RestartService;
import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.GarminUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExitRestartTest {
    final Application app = RuntimeEnvironment.getApplication();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitStopsDestroyServiceAndKillsRestartAlsoRelaunches() throws Exception {
        NaviActivity act = LaunchTest.launch();
        GarminUtils.forceExit();
        idle();
        assertEquals(HudUpdaterDestroyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // A plain exit starts no RestartService.
        assertFalse(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(RestartService.class.getName())));

        // The kill record from forceExit is cleared, so the next check reflects restartApp alone.
        ShadowProcess.clearKilledProcesses();
        GarminUtils.restartApp();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(HudUpdaterDestroyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent restart = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(RestartService.class.getName())).findFirst().get();
        // The recorded intent creates the service as the system would, and that creation launches
        // NaviActivity.
        Robolectric.buildService(RestartService.class, restart).create();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void storageGoneWhilePausedShowsResumeFailureWhoseOkExits() {
        ActivityController<NaviActivity> ctl = Robolectric.buildActivity(NaviActivity.class).setup();
        idle();
        ctl.pause();
        // deleteRecursive must succeed, so the storage folder is gone before the activity resumes.
        assertTrue(UpdateStorage.deleteRecursive(new File(GarminUtils.getStoragePath())));
        ctl.resume();
        assertEquals(app.getString(com.garmin.hud.indonesia.R.string.str_resume_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
