package com.garmin.autooem;

import android.content.DialogInterface;

import com.garmin.autooem.util.GarminUtils;

/**
 * OK on the install error dialog always ends the app through forceExit.
 */
final class InstallFailureExitListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        // exit, we can't continue without the resources installed
        GarminUtils.forceExit();
    }
}
