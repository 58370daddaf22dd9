/*
 * Dialog button handler that finishes the given ManagerSpaceActivity, closing its clear-data
 * prompt without deleting anything.
 */
package com.garmin.autooem;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private ManagerSpaceActivity activity;

    CancelClickListener(ManagerSpaceActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        activity.finish();
    }
}
