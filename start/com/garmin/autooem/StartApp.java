package com.garmin.autooem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.garmin.android.hud.library.stub.HudStandIn;
import com.garmin.autooem.service.HudUpdaterDestroyService;
import com.garmin.autooem.service.NaviService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, the host (not a test): turns Bluetooth on with the HUD stand-in
 * paired, launches the launcher activity as the framework would, runs the main looper for a while,
 * and writes the window to target/navi-activity.png.
 * Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The host's part: Bluetooth on, the HUD stand-in paired.
        HudStandIn.pair("TEST HUD", "00:11:22:33:44:55");
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        boolean servicesStarted = false;
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            if (!servicesStarted && activity.mDestroyService != null) {
                // The host's part: create the services the app bound and started.
                Robolectric.buildService(NaviService.class, activity.mServiceIntent).create().bind();
                Robolectric.buildService(HudUpdaterDestroyService.class, activity.mDestroyService).create().startCommand(0, 1);
                servicesStarted = true;
            }
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/navi-activity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Log.i("StartApp", "window written to " + png.getAbsolutePath());
    }
}
