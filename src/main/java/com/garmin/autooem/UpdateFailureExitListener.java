/*
 * Dialog button handler for an update failure that exits the app through GarminUtils.forceExit.
 */
package com.garmin.autooem;

import android.content.DialogInterface;

import com.garmin.autooem.util.GarminUtils;

final class UpdateFailureExitListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        GarminUtils.forceExit();
    }
}
