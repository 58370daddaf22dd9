package com.garmin.autooem.update;

import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmin.autooem.AppInstance;
import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.update.unlock.UnlockStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test support: an app process over the same storage, its install handler, files and the engine log. */
final class UpdateRun {
    static final String URL = "https://content.example.com/navi/";

    /** The context as NaviActivity sets it, an empty Garmin folder and no singletons yet. */
    static void freshStorage() {
        AppInstance.initAppInstance(RuntimeEnvironment.getApplication());
        UpdateStorage.deleteRecursive(new File(UpdateStorage.garminDir));
        UpdateStorage.makeDirs(UpdateStorage.primaryDir);
        restart();
    }

    /** A new process of the app: the singletons are built again from what is on storage. */
    static void restart() {
        for (Class<?> c : new Class<?>[] {UpdateManager.class, InstallTask.class, InstallManager.class})
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        ReflectionHelpers.setStaticField(UnlockStore.class, "instance", null);
    }

    /** UpdateManager.start as NaviActivity calls it; the messages up to the first that ends the install. */
    static String start(List<InstallMsg> out) throws InterruptedException {
        LinkedBlockingQueue<InstallMsg> q = new LinkedBlockingQueue<>();
        UpdateManager.getInstance().start(new Handler(Looper.getMainLooper()) {
            @Override public boolean sendMessageAtTime(Message m, long at) {
                return q.add((InstallMsg) m.obj);
            }
        });
        StringBuilder s = new StringBuilder();
        InstallMsg m;
        do {
            m = q.poll(20, TimeUnit.SECONDS);
            assertNotNull("install message after " + s, m);
            out.add(m);
            s.append(s.length() == 0 ? "" : " ").append(m.mStatus);
        } while (m.mStatus == InstallMsg.START || m.mStatus == InstallMsg.RUNNING);
        return s.toString();
    }

    static String start() throws InterruptedException {
        return start(new ArrayList<>());
    }

    /** Writes a file under the storage root ("Garmin/..."), making its folders. */
    static File put(String path, byte[] data) throws Exception {
        File f = new File(UpdateStorage.garminDir + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(UpdateStorage.garminDir + path).toPath()), "UTF-8");
    }

    static boolean exists(String path) {
        return new File(UpdateStorage.garminDir + path).exists();
    }

    /** A zip archive of name/text pairs. */
    static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return b.toByteArray();
    }
}
