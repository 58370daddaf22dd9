package com.garmin.autooem;

import android.content.DialogInterface;

import com.garmin.autooem.util.GarminUtils;

/**
 * Declining to store content in internal storage exits through forceExit.
 */
final class DownloadDeclineExitListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        // exit, since they don't agree to store the content on the internal storage
        GarminUtils.forceExit();
    }
}
