/*
 * On click, shows a second dialog asking to download content to internal storage. The positive
 * button, labelled with the cancel string, exits through DownloadDeclineExitListener. The negative
 * one, labelled OK, continues through UpdateConfirmListener, which reads this listener's activity.
 */
package com.garmin.autooem;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garmin.hud.indonesia.R;

final class DownloadPromptListener implements DialogInterface.OnClickListener {
    final NaviActivity activity;

    DownloadPromptListener(NaviActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.str_dlg_title))
                .setMessage(activity.getString(R.string.str_download_to_internal)).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(activity.getString(R.string.str_cancel), new DownloadDeclineExitListener())
                .setNegativeButton(activity.getString(R.string.str_ok), new UpdateConfirmListener(this)).create().show();

    }

}
