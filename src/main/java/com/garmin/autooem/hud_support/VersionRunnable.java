/*
 * Turns a received version string into text with HudController.parseVersion. It takes the last
 * space-separated word and passes it to native setVersion only if that word contains a dot.
 */
package com.garmin.autooem.hud_support;

final class VersionRunnable implements Runnable {
    private HudController controller;
    private final String version;

    VersionRunnable(HudController controller, final String version) {
        this.controller = controller;
        this.version = version;
    }

    @Override
    public void run() {
        HudController.log("version received: " + this.version);

        String validVersion;
        String firendlyVersion = HudController.parseVersion(this.version);
        // For example, text ending in " 3.40" yields "3.40". Text with no space at all is ignored.
        int index = firendlyVersion.lastIndexOf(" ");
        if (-1 != index) {
            validVersion = firendlyVersion.substring(index + 1);
            HudController.log("valid versoin: " + validVersion);

            // A last word without a dot, such as "beta", is logged but not sent.
            if (validVersion.contains(".")) {
                HUDCommandNativeHelper.setVersion(validVersion);
            }
        }
    }
}
