/*
 * Builds the app's main screen and the services around it. It wraps the existing default
 * uncaught-exception handler in CrashLogHandler, wires the hidden keyboard input field to its
 * main-looper handler, registers the exit/restart and NMEA receivers, and prepares the install
 * progress dialog before the update check. While resumed, it follows the media router and shows a
 * second screen on a live-video presentation display; that screen is dropped on stop. Receivers
 * registered in onCreate are released in onDestroy, so the two methods must stay paired.
 */
package com.garmin.autooem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Presentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaRouter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.garmin.autooem.service.NaviService;
import com.garmin.autooem.update.UpdateManager;
import com.garmin.autooem.util.FileLogger;
import com.garmin.autooem.util.GarminUtils;
import com.garmin.hud.indonesia.R;

import java.io.File;

/**
 * Launcher activity. onCreate runs the update check (behind the storage prompt when the saved
 * storage path is gone); InstallStatusHandler then binds NaviService and starts the HUD side.
 */
public class NaviActivity extends Activity {
    public static final String TAG = "NaviActivity";

    /**
     * Static so the static keyboard path can reach the field; each onCreate reassigns it to the
     * new view.
     */
    static InvisibleEditText mKbInputText = null;
    /**
     * Created on the main looper in onCreate; displayKeyboard posts to it from any thread.
     */
    private static KeyboardMessageHandler mKbHandler = null;

    /**
     * Receives install progress from UpdateManager.start; it must exist before the update check
     * runs.
     */
    Handler mInstallHandler;
    /**
     * Horizontal bar with range 0 to 100 that the user cannot cancel; it is only configured here.
     */
    ProgressDialog mInstallDlg;
    Intent mServiceIntent;
    ServiceConnection mServiceConnection;
    Intent mDestroyService;
    /**
     * The presentation on an external display, or null. It is cleared on stop, on dismissal, when
     * the display changes, and when show fails.
     */
    Presentation mPresentation;

    private RestartExitReceiver mRestartExitReceiver;
    private GpsNmeaReceiver mGpsNmeaReceiver;
    private MediaRouter mMediaRouter;
    private MediaRouteCallback mMediaRouteCallback;

    /**
     * The primary storage without a trailing separator, e.g. "/sdcard".
     */
    public static String getEmbDiskPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Called by the engine to show (true) or hide (false) the keyboard of the input field.
     */
    public static void displayKeyboard(boolean display) {
        // Must not be called before onCreate has set mKbHandler. The handler decides what message
        // 1001 and the boolean under data_display_keyboard do.
        Message msg = mKbHandler.obtainMessage(1001);
        Bundle data = new Bundle();
        data.putBoolean("data_display_keyboard", display);
        msg.setData(data);
        mKbHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed first so that failures in the rest of onCreate are covered; the previous
        // default handler is passed in.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(Thread.getDefaultUncaughtExceptionHandler()));
        // The context must be set before GarminUtils and the update classes are first used.
        AppInstance.initAppInstance(this);
        FileLogger.initLogPath();

        setContentView(R.layout.main);
        // The main layout must contain kb_input_text; the handler is created only after the field
        // exists.
        mKbInputText = findViewById(R.id.kb_input_text);
        mKbInputText.setOnEditorActionListener(new KeyboardEditorActionListener());
        mKbHandler = new KeyboardMessageHandler(getMainLooper());

        mServiceIntent = new Intent(this, NaviService.class);
        mServiceConnection = new GarminOsServiceConnection();

        mRestartExitReceiver = new RestartExitReceiver(this);
        IntentFilter filter = new IntentFilter("com.garmin.autooem.exit");
        filter.addAction("com.garmin.autooem.restart");
        // RECEIVER_NOT_EXPORTED keeps other apps from sending the exit and restart actions to this
        // receiver.
        registerReceiver(mRestartExitReceiver, filter, RECEIVER_NOT_EXPORTED);

        mGpsNmeaReceiver = new GpsNmeaReceiver(this);
        // Started here and stopped in onDestroy, so the listener lives exactly as long as the
        // activity.
        mGpsNmeaReceiver.startListening();

        mMediaRouter = (MediaRouter) getSystemService(MEDIA_ROUTER_SERVICE);
        // The callback is attached only between onResume and onPause.
        mMediaRouteCallback = new MediaRouteCallback(this);

        mInstallDlg = new ProgressDialog(this);
        mInstallDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mInstallDlg.setMessage(getString(R.string.str_installing));
        mInstallDlg.setCancelable(false);
        mInstallDlg.setMax(100);
        // Created before the branch below, because UpdateManager.start reports to it.
        mInstallHandler = new InstallStatusHandler(this);

        if (GarminUtils.isStoragePathInvalid()) {
            // OK leads to the download-to-internal prompt; Cancel exits.
            new AlertDialog.Builder(this).setTitle(getString(R.string.str_dlg_title)).setMessage(getString(R.string.str_storage_invalid))
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.str_ok), new DownloadPromptListener(this))
                    .setNegativeButton(getString(R.string.str_cancel), new GenericExitListener()).show();
        } else {
            try {
                // Any exception thrown while starting the update, not only I/O errors, leads to
                // the dialog below.
                UpdateManager.getInstance().start(mInstallHandler);
            } catch (Exception e) {
                GarminUtils.logError("update failed: " + e);
                // The dialog cannot be cancelled, so OK, handled by UpdateFailureExitListener, is
                // the only way out.
                new AlertDialog.Builder(this).setTitle(getString(R.string.str_dlg_title)).setMessage(getString(R.string.str_update_error))
                        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.str_ok), new UpdateFailureExitListener()).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A storage that went away while paused (card removed) leaves the engine without its data.
        if (new File(GarminUtils.getStoragePath()).getUsableSpace() == 0) {
            // The check runs on every resume, including the first one after onCreate.
            // getUsableSpace also returns 0 when the path names no partition, so a missing
            // directory ends here too. The route callback below is still added after the dialog.
            new AlertDialog.Builder(this).setTitle(getString(R.string.str_dlg_title)).setMessage(getString(R.string.str_resume_error))
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.str_ok), new ResumeFailureExitListener()).show();
        }
        // Route changes are followed only while resumed; the direct updatePresentation call
        // catches up on any change made while paused.
        mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouteCallback);
        updatePresentation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the addCallback in onResume.
        mMediaRouter.removeCallback(mMediaRouteCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presentation is dismissed on stop and is not restored until the next onResume.
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate; unregisterReceiver throws
        // IllegalArgumentException if the receiver is not registered.
        mGpsNmeaReceiver.stopListening();
        unregisterReceiver(mRestartExitReceiver);
        super.onDestroy();
    }

    /**
     * Shows ExternalDisplayPresentation on the selected live-video route's presentation display,
     * and dismisses it when that display changes or goes away.
     */
    void updatePresentation() {
        // A missing route and a route without a presentation display both give a null display,
        // which only tears down.
        MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display display = route != null ? route.getPresentationDisplay() : null;

        // Compares the display by identity, so a presentation on an old display is dismissed
        // before a new one is made.
        if (mPresentation != null && mPresentation.getDisplay() != display) {
            mPresentation.dismiss();
            mPresentation = null;
        }

        if (mPresentation == null && display != null) {
            mPresentation = new ExternalDisplayPresentation(this, display);
            // Set before show, so no dismissal is missed.
            mPresentation.setOnDismissListener(new PresentationDismissListener(this));
            try {
                mPresentation.show();
            } catch (WindowManager.InvalidDisplayException e) {
                // The display can vanish between the lookup and show. Resetting the field lets the
                // next updatePresentation try again.
                mPresentation = null;
            }
        }
    }

    /**
     * Only drops the reference; it does not dismiss anything.
     */
    void onPresentationDismissed() {
        mPresentation = null;
    }
}
