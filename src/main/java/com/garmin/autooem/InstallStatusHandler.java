/*
 * Turns install status messages into UI on NaviActivity: it drives the install progress dialog
 * and, once installation is done or not needed, starts the services and the HUD. Each message
 * carries an InstallMsg in obj. Every terminal state dismisses mInstallDlg before acting, so that
 * dialog must already be built on the activity.
 */
package com.garmin.autooem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garmin.autooem.hud_support.HudController;
import com.garmin.autooem.service.HudUpdaterDestroyService;
import com.garmin.autooem.update.InstallMsg;
import com.garmin.hud.indonesia.R;

final class InstallStatusHandler extends Handler {
    private NaviActivity activity;

    InstallStatusHandler(NaviActivity act) {
        activity = act;
    }

    @Override
    public final void handleMessage(Message msg) {
        // msg.obj must be an InstallMsg; a null obj makes the switch below throw.
        InstallMsg status = (InstallMsg) msg.obj;
        // START shows the dialog and RUNNING updates progress. The two failures show error
        // dialogs whose OK exits, and SUCCESS and NO_INSTALL start normal operation. Other values
        // are ignored.
        switch (status.mStatus) {
            case InstallMsg.START:
                activity.mInstallDlg.show();
                break;
    
            case InstallMsg.RUNNING:
                // mProgress is passed unchanged, so it is read against the dialog's own maximum.
                activity.mInstallDlg.setProgress(status.mProgress);
                break;
    
            case InstallMsg.FAID_UNKNOWN:
                activity.mInstallDlg.dismiss();
                // The error dialog is not cancelable, so its OK button, which calls forceExit, is
                // the only way out; mError supplies the message text.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.str_install_error)).setMessage(status.mError)
                        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(activity.getString(R.string.str_ok), new InstallFailureExitListener()).show();
                break;
    
            case InstallMsg.FAID_INSUFFICIENT_SPACE:
                activity.mInstallDlg.dismiss();
                // Same as the unknown failure above, but with a fixed insufficient-space message.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.str_install_error))
                        .setMessage(activity.getString(R.string.str_insuff_space)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(activity.getString(R.string.str_ok), new InsufficientSpaceExitListener()).show();
                break;
        
            case InstallMsg.SUCCESS:
            // NO_INSTALL falls through to the same start-up path as SUCCESS.
            case InstallMsg.NO_INSTALL:
                activity.mInstallDlg.dismiss();
                // On SUCCESS or NO_INSTALL, the service is bound first, then the HUD controller
                // starts, then HudUpdaterDestroyService starts. mDestroyService is kept so
                // RestartExitReceiver can stop it.
                activity.bindService(activity.mServiceIntent, activity.mServiceConnection, Context.BIND_AUTO_CREATE);
    
                HudController hc = HudController.getInstance();
                hc.start();
    
                activity.mDestroyService = new Intent(activity, HudUpdaterDestroyService.class);
                activity.startService(activity.mDestroyService);
    
                break;
            
            default:
                break;
        }
    }
}
