package com.garmin.autooem.hud_support;

import static org.junit.Assert.fail;

import com.garmin.android.hud.library.stub.HudStandIn;
import com.garmin.autooem.AppInstance;
import com.garmin.autooem.EngineLog;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The engine stand-in's log and state file (NAVI_LOG, NAVI_STATE), and what the HUD stand-in received. */
final class Engine {
    static long mark() {
        return EngineLog.mark();
    }

    static String since(long mark) throws Exception {
        return EngineLog.since(mark);
    }

    /** The host's part: app context set, Bluetooth on, a fresh HUD stand-in paired. */
    static void pairHud() {
        HudStandIn.reset();
        AppInstance.initAppInstance(RuntimeEnvironment.getApplication());
        HudStandIn.pair("TEST HUD", "00:11:22:33:44:55");
    }

    /** Waits up to 10 s for text among the lines logged since mark; returns those lines. */
    static String await(long mark, String text) throws Exception {
        for (int i = 0; i < 200 && !since(mark).contains(text); i++) {
            Thread.sleep(50);
        }
        return since(mark);
    }

    static void state(String... lines) throws Exception {
        Files.write(new File(System.getenv("NAVI_STATE")).toPath(), String.join("\n", lines).concat("\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Waits up to 5 s for a command starting with text among those the HUD received from index from on. */
    static void hudShows(int from, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            java.util.List<HudStandIn.Command> got = HudStandIn.received();
            for (int j = from; j < got.size(); j++) {
                if (got.get(j).text.startsWith(text)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("HUD never got \"" + text + "\" in " + HudStandIn.received().subList(from, HudStandIn.received().size()));
    }
}
