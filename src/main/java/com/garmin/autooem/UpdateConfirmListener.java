/*
 * On confirmation, saves the storage path through GarminUtils, then starts UpdateManager with the
 * install handler of the activity reached through the prompt listener.
 */
package com.garmin.autooem;

import android.content.DialogInterface;

import com.garmin.autooem.update.UpdateManager;
import com.garmin.autooem.util.GarminUtils;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private DownloadPromptListener prompt;

    UpdateConfirmListener(DownloadPromptListener dialogListener) {
        prompt = dialogListener;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton) {
        GarminUtils.saveStoragePath();

        UpdateManager.getInstance().start(prompt.activity.mInstallHandler);
    }
}
