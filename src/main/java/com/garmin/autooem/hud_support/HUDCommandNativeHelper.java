/*
 * Bridge between Java and native code. The native methods report connection, version and progress
 * and return navigation data. The plain static methods route native requests to HudController,
 * HudUpdateDownloader and UnzipHandler.
 */
package com.garmin.autooem.hud_support;

import com.garmin.autooem.hudupdate.HudUpdateDownloader;
import com.garmin.autooem.hudupdate.UnzipHandler;

public class HUDCommandNativeHelper {
    /**
     * Progress sentinels: -1 marks failure and 100 marks completion. InstallProgressRunnable
     * deletes the update files on either one.
     */
    public static final int PROGRESS_ERROR = -1;
    public static final int PROGRESS_DONE = 100;

    /**
     * Results of verifyHUD. NaviVerifyThread retries after ten seconds on VERIFY_ERROR_NET and
     * stops on the other two.
     */
    public static final int VERIFY_ERROR_ESN = 0;
    public static final int VERIFY_ERROR_NET = 1;
    public static final int VERIFY_SUCCESS = 2;

    public native static void setConnected(boolean connected);

    public native static int getBrightness();

    // 0, 1, ... ,10, -1 (automatic)
    public static void setBrightness(final int brightness) {
        HudController.getInstance().updateBrightness(brightness);
    }

    public native static void setVersion(String version);

    /**
     * Starts the update download; the outcome comes back through downloadProgress.
     */
    public static void download(final String url, final long fileSize) {
        HudUpdateDownloader.getInstance().startDownload(url, fileSize);
    }

    public native static void downloadProgress(int progress);

    /**
     * Unzips the downloaded archive; the outcome comes back through installProgress.
     */
    public static void install() {
        UnzipHandler.getInstance().startUnzip();
    }

    public native static void installProgress(int progress);

    public native static int verifyHUD(String address, long esn);

    public native static boolean isOperable();

    public native static HeadingInfo getHeadingInfo();
    public native static SpeedInfo getSpeedInfo();
    public native static LaneAssistant getLaneInfo();
    public native static ManeuverDistanceInfo getManeuverDistanceInfo();
    public native static SchematicInfo getSchematicInfo();
    public native static TrafficETA getTrafficETA();

    public native static boolean isNavigating();
    public native static boolean isCalculation();

    public native static boolean isRequiringGPS();

}
