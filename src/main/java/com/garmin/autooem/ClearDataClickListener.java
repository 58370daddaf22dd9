/*
 * Starts the data wipe when the clear-data dialog is confirmed: it shows a progress dialog, then
 * runs ClearDataTask on a new thread.
 */
package com.garmin.autooem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.garmin.hud.indonesia.R;

final class ClearDataClickListener implements DialogInterface.OnClickListener {

    final ManagerSpaceActivity activity;
    private final Resources resources;

    ClearDataClickListener(ManagerSpaceActivity act, Resources resources) {
        activity = act;
        this.resources = resources;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {

        // The dialog is stored on the activity so ClearDataFinishTask can cancel it once deletion
        // ends, while the deletion itself runs off the UI thread.
        activity.progressDialog = ProgressDialog.show(activity, null, resources.getString(R.string.str_clear_data_ing));
        Thread th = new Thread(new ClearDataTask(this));
        th.start();
    }
}
