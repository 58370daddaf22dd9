package com.garmin.autooem;

import android.app.Activity;
import android.content.Intent;

final class ClearDataFinishTask implements Runnable {

    private ClearDataTask clearTask;

    ClearDataFinishTask(ClearDataTask task) {
        clearTask = task;
    }

    @Override
    public final void run() {
        // We have deleted all of the pertinent information so
        // we can finish the activity and cause the app to restart.
        clearTask.clearListener.activity.progressDialog.cancel();
        // The exit broadcast goes out before finish, and RestartExitReceiver kills the process
        // when it receives it.
        clearTask.clearListener.activity.sendBroadcast(new Intent("com.garmin.autooem.exit"));
        clearTask.clearListener.activity.setResult(Activity.RESULT_OK);
        clearTask.clearListener.activity.finish();
    }

}
