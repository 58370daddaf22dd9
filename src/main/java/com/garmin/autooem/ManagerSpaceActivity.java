/*
 * Activity that asks whether to clear the app's data and, if confirmed, lets
 * ClearDataClickListener and ClearDataTask do the wipe using the fields kept here. onCreate
 * derives storagePath from the saved storage location, and the two name arrays list the files and
 * folders removed under it.
 */
package com.garmin.autooem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.garmin.hud.indonesia.R;

import java.io.File;

public class ManagerSpaceActivity extends Activity {
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    String storagePath;
    final String[] nvmFileNames = { "GARMIN.NVM", "GARMIN.NVM_BAK", "GARMIN_NOR.NVM", "GARMIN_NOR.NVM_BAK" };
    final String[] dataDirNames = { "Logs", "Diag", "Trips", "update", "sqlite" };

    /**
     * Depth-first delete that stops at the first child it cannot remove and returns false, leaving
     * the rest in place. Null returns false; otherwise the result is that of deleting the file
     * itself.
     */
    final boolean deleteRecursively(File file) {
        boolean result = false;
        if (file != null) {
            if (file.isDirectory()) {
                for (String element : file.list()) {
                    if (deleteRecursively(new File(file, element)) == false) {
                        return result;
                    }
                }
            }
            result = file.delete();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        String savedPath;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        savedPath = prefs.getString("storage path", null);

        if (savedPath != null) {
            File dir = new File(savedPath);

            // The path is joined without a separator, so a saved value of /sdcard/ gives
            // /sdcard/Garmin/. storagePath stays null when the path is missing or reports no
            // usable space.
            if (0 < dir.getUsableSpace()) {
                storagePath = savedPath + "Garmin" + File.separator;
            }
        }

        Resources r = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(r.getString(R.string.str_clear_data_title)).setMessage(r.getString(R.string.str_clear_data_msg))
                .setCancelable(false).setPositiveButton(r.getString(R.string.str_ok), new ClearDataClickListener(this, r))
                .setNegativeButton(r.getString(R.string.str_cancel), new CancelClickListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
