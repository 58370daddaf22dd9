/*
 * Dismiss listener that calls NaviActivity.onPresentationDismissed only when the dismissed dialog
 * is the activity's current mPresentation, ignoring any other dialog.
 */
package com.garmin.autooem;

import android.content.DialogInterface;

final class PresentationDismissListener implements DialogInterface.OnDismissListener {

    PresentationDismissListener(NaviActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (dialog == activity.mPresentation) {
            activity.onPresentationDismissed();
        }
    }

    private NaviActivity activity;

}
