/*
 * Dialog button handler that ends the app through GarminUtils.forceExit, whatever button was
 * pressed.
 */
package com.garmin.autooem;

import android.content.DialogInterface;

import com.garmin.autooem.util.GarminUtils;

final class GenericExitListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        GarminUtils.forceExit();
    }
}
