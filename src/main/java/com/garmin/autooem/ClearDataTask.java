/*
 * Deletes the app's stored files on a background thread, then posts ClearDataFinishTask to the
 * activity's handler to close the progress dialog and exit. External files under storagePath are
 * removed first, then every entry of the app data folder except lib.
 */
package com.garmin.autooem;

import java.io.File;

final class ClearDataTask implements Runnable {
    final ClearDataClickListener clearListener;

    ClearDataTask(ClearDataClickListener listener) {
        clearListener = listener;
    }

    @Override
    public final void run() {
        ManagerSpaceActivity act = clearListener.activity;

        // storagePath is null when no usable saved path was found, so in that case only the app
        // data folder is cleared.
        if (act.storagePath != null) {
            int len = act.nvmFileNames.length;
            for (int i = 0; i < len; ++i) {
                File delFile = new File(act.storagePath + act.nvmFileNames[i]);
                if (delFile.exists()) {
                    delFile.delete();
                }
            }

            len = act.dataDirNames.length;
            for (int i = 0; i < len; ++i) {
                File deleteDir = new File(act.storagePath + act.dataDirNames[i]);
                act.deleteRecursively(deleteDir);
            }
        }

        // Delete everything in the app data folder except the native libraries
        File cacheDir = act.getCacheDir();
        File appDataFolder = new File(cacheDir.getParent());
        if (appDataFolder.exists() == true) {
            String[] fileNames = appDataFolder.list();
            for (String fileName : fileNames) {
                // Entries named lib are kept. deleteRecursively failures are ignored, so a partly
                // deleted entry does not stop the loop.
                if (fileName.equals("lib") == false) {
                    act.deleteRecursively(new File(appDataFolder, fileName));
                }
            }
        }

        act.handler.post(new ClearDataFinishTask(this));
    }

}
