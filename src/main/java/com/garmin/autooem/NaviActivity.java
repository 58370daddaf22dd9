package com.garmin.autooem;

import android.app.Activity;
import android.app.Presentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

// SKELETON: to be completed (issue 4)
public class NaviActivity extends Activity {
    public static final String TAG = "NaviActivity";

    static InvisibleEditText mKbInputText = null;

    Handler mInstallHandler;
    ProgressDialog mInstallDlg;
    Intent mServiceIntent;
    ServiceConnection mServiceConnection;
    Intent mDestroyService;
    Presentation mPresentation;

    public static String getEmbDiskPath() {
        return null;
    }

    void updatePresentation() {
    }

    void onPresentationDismissed() {
    }
}
