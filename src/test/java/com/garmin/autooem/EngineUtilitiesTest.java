/*
 * Calls the static helpers the engine uses on the app, and the app's services, under a launched
 * navigation activity. Before each test, a storage path is saved in preferences and Bluetooth is
 * enabled. Only then is the activity built, since several helpers start activities from it or read
 * its system services. Results come from Robolectric shadows of started activities, system
 * managers and logs, and from engine calls recorded in EngineLog.
 */
package com.garmin.autooem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.garmin.autooem.service.HudUpdaterDestroyService;
import com.garmin.autooem.service.NaviBinder;
import com.garmin.autooem.service.NaviService;
import com.garmin.autooem.util.FileLogger;
import com.garmin.autooem.util.GarminUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the engine calls in the app, as it calls it (static Java entries), and the services. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EngineUtilitiesTest {
    /**
     * Static, so one temporary directory, created by the first test, serves every test in the
     * class.
     */
    static File saved;
    NaviActivity act;

    @Before
    public void launchWithSavedStorage() throws Exception {
        if (saved == null) {
            saved = Files.createTempDirectory("card").toFile();
        }
        // The path is saved with a trailing slash, and getStoragePath returns it unchanged.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("storage path", saved + "/").commit();
        // Bluetooth on, so that the HUD side started at launch asks for nothing
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        act = Robolectric.buildActivity(NaviActivity.class).setup().get();
    }

    @Test
    public void storagePathsPhoneGpsSettingsBluetoothOrientation() {
        assertEquals(saved + "/", GarminUtils.getStoragePath()); // a saved path with space wins
        // the primary storage of the first start is the inner one
        assertEquals(Environment.getExternalStorageDirectory().getName(), new File(GarminUtils.getInnerStoragePath()).getName());
        assertTrue(GarminUtils.getInnerStoragePath().endsWith("/"));
        assertTrue(GarminUtils.isOnExternalStorage()); // no removable storage: outer path is ""

        GarminUtils.callPhone("0215551234");
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // callPhone starts the call from the activity with a tel: URI built from the number as
        // given.
        assertEquals("tel:0215551234", call.getDataString());

        LocationManager lm = act.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(GarminUtils.checkGPSEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(GarminUtils.checkGPSEnabled());

        GarminUtils.launchWifiSetting();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // The settings screen is started from the application rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        GarminUtils.requestEnableBluetooth();
        // With Bluetooth already on, no enable request is started. After switching it off, the
        // next call starts ACTION_REQUEST_ENABLE.
        assertNull(shadowOf(act).getNextStartedActivity());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        GarminUtils.requestEnableBluetooth();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(act).getNextStartedActivity().getAction());

        GarminUtils.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    }

    @Test
    public void networkTypeMobileOverridesWifiNoneIs103() {
        ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        // Wi-Fi connected with mobile down gives 101, and a connected network makes
        // checkNetworkState true.
        assertEquals(101, GarminUtils.getNetworkType());
        assertTrue(GarminUtils.checkNetworkState());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With both connected, mobile wins and the type is 102.
        assertEquals(102, GarminUtils.getNetworkType());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(GarminUtils.checkNetworkState());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        // With no Wi-Fi entry and mobile down, nothing is connected: the type is 103 and the state
        // is false.
        assertEquals(103, GarminUtils.getNetworkType());
        assertFalse(GarminUtils.checkNetworkState());
    }

    @Test
    public void audioFocusBeepLogPathAndCrashLogging() throws Exception {
        AudioManager am = act.getSystemService(AudioManager.class);
        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, AudioFocusHandler.requestFocus());
        // requestFocus asks for transient focus on the music stream. abandonFocus then passes the
        // same singleton handler as its listener.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(am).getLastAudioFocusRequest().durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(am).getLastAudioFocusRequest().streamType);
        AudioFocusHandler.abandonFocus();
        assertSame(AudioFocusHandler.getInstance(), shadowOf(am).getLastAbandonedAudioFocusListener());
        // playBeep is only run to show it completes without throwing.
        BeepManager.playBeep();

        long mark = EngineLog.mark();
        FileLogger.initLogPath();
        // initLogPath sends the engine the primary external storage path plus /Garmin/log.txt.
        assertEquals("[engine] setLogFilePath(\"" + Environment.getExternalStorageDirectory() + "/Garmin/log.txt\")\n", EngineLog.since(mark));

        // the activity put CrashLogHandler in front of the handler it found
        List<Throwable> passedOn = new ArrayList<>();
        // The collecting handler is installed first, so the activity created next finds it and
        // wraps it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        act = Robolectric.buildActivity(NaviActivity.class).create().get();
        Throwable boom = new IllegalStateException("boom");
        // Calling the wrapper logs "message: boom" under NaviNative and passes the same throwable
        // on to the collecting handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        // Cleared at once so the lambda does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(boom), passedOn);
        assertTrue(ShadowLog.getLogsForTag("NaviNative").stream().anyMatch(l -> l.msg.equals("message: boom")));
    }

    @Test
    public void servicesRunThroughTheirLifecycles() throws Exception {
        long mark = EngineLog.mark();
        ServiceController<NaviService> navi = Robolectric.buildService(NaviService.class).create();
        // Creating NaviService calls the engine's main entry once, before any bind.
        assertEquals("[engine] android_service_main()\n", EngineLog.since(mark));
        assertTrue(navi.get().onBind(new Intent()) instanceof NaviBinder);
        navi.destroy();

        Robolectric.buildService(HudUpdaterDestroyService.class).create().startCommand(0, 1).destroy();
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("HudUpdaterDestroyService").forEach(l -> logs.add(l.msg));
        // The destroy service logs the start and end of onCreate and onDestroy in this order, and
        // startCommand adds no entry of its own.
        assertEquals(List.of("Service DestroyService onCreate started.", "Service DestroyService onCreate finished.",
                "Service DestroyService onDestroy started.", "Service DestroyService onDestroy finished."), logs);
    }
}
