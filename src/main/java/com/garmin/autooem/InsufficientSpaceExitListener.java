/*
 * Dialog button handler for the insufficient-space error that exits the app through
 * GarminUtils.forceExit.
 */
package com.garmin.autooem;

import android.content.DialogInterface;

import com.garmin.autooem.util.GarminUtils;

final class InsufficientSpaceExitListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        // exit, we can't continue
        GarminUtils.forceExit();
    }
}
