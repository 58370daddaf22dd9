package com.garmin.android.hud.library.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

/**
 * STAND-IN (test only) for the HUD device, which a test run cannot have. It is not the
 * device: it speaks the library's frame format (PackageSerializer / PackageDeserializer) on the
 * shadow Bluetooth socket the app opens (see {@link ShadowHudBluetoothDevice}).
 *
 * Frames both ways: 10 | message, every 0x10 doubled | 10 03; message = CMD, LEN,
 * [CMD 0x7B: LE32 size, LE16 ext id], payload, checksum (message sums to 0 mod 256).
 * It ACKs every command (id 6, payload = the CMD byte), answers ProductRequest (0xFE) with id 0xFF
 * (LE16 product id, LE16 software version, ASCII description, one trailing byte), DownloadEsn (0x0A)
 * with id 0x26 (LE32 serial), the SecBb packet (ext 5462, first LE32 = 6) by switching to its boot
 * description, region start (75) and end (45) with a region status (id 0x4A, LE16), and counts the
 * region data (36) bytes. It prints one "[hud] ..." line per decoded command.
 *
 * How a test pairs it (Robolectric):
 * <pre>
 *   HudStandIn.reset();                                   // in @Before: defaults, nothing received
 *   BluetoothDevice hud = HudStandIn.pair("TEST HUD", "00:11:22:33:44:55"); // adapter on, bonded
 *   ... connect through the app / library to that address ...
 *   HudStandIn.Command c = HudStandIn.await(5461, 6);      // next speed command (waits up to 5 s)
 *   c.at(1) ... ;  HudStandIn.received() ...;  HudStandIn.sockets ...
 * </pre>
 * Ids: the CMD byte, or the ext id for CMD 0x7B (5461 display commands, whose first payload byte
 * names the element; 5462 loop commands). Knobs (public static, set before connecting):
 * refuse, hang, ignore, productId, softwareVersion, description, bootDescription, serial, regionStatus,
 * split, hangUp; switchOff() breaks open links (setting refuse back to null lets the app reconnect).
 */
public final class HudStandIn extends Thread {

    /** Sockets whose kind ("secure &lt;uuid&gt;", "insecure &lt;uuid&gt;", "channel N") starts with this refuse to connect; "" refuses all. */
    public static volatile String refuse;
    public static volatile int productId;
    public static volatile int softwareVersion;
    public static volatile String description;
    /** Description answered after the SecBb packet (the HUD restarted in its boot block). */
    public static volatile String bootDescription;
    public static volatile long serial;
    /** Status answered to region start (0 = ready). */
    public static volatile int regionStatus;
    /** Connecting blocks until the app closes the socket (a HUD that never answers the page). */
    public static volatile boolean hang;
    /** Commands with this id get no answer at all, not even an ACK (-1: none). */
    public static volatile int ignore;
    /** Frames longer than this go out in two writes, the first of this many bytes (0: one write). */
    public static volatile int split;
    /** switchOff() closes the stream the app reads (its end of stream) instead of breaking it. */
    public static volatile boolean hangUp;
    /** Kinds of the sockets opened, in order. */
    public static final List<String> sockets = new ArrayList<>();

    private static final List<Command> received = new ArrayList<>();
    private static int cursor;
    private static boolean bootMode;
    private static long firmwareBytes;
    private static volatile int power;

    static {
        reset();
    }

    /** One command as the HUD decoded it. */
    public static final class Command {
        public final int id;
        public final byte[] payload;
        public final String text;

        Command(int id, byte[] payload, String text) {
            this.id = id;
            this.payload = payload;
            this.text = text;
        }

        /** Unsigned payload byte. */
        public int at(int i) {
            return payload[i] & 0xFF;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static synchronized void reset() {
        refuse = null;
        productId = 1234;
        softwareVersion = 320;
        description = "GHUD SYS 3.20";
        bootDescription = "GHUD BB2";
        serial = 0x12AB34CDL;
        regionStatus = 0;
        hang = false;
        ignore = -1;
        split = 0;
        hangUp = false;
        sockets.clear();
        received.clear();
        cursor = 0;
        bootMode = false;
        firmwareBytes = 0;
    }

    /**
     * The HUD goes dark: open connections stop answering (the app sees the link break) and new
     * sockets are refused until refuse is set back to null.
     */
    public static void switchOff() {
        refuse = "";
        power++;
    }

    /** Turns the adapter on and adds a bonded device with this name and address. */
    public static BluetoothDevice pair(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        return device;
    }

    /** Everything received so far. */
    public static synchronized List<Command> received() {
        return new ArrayList<>(received);
    }

    /** Region data bytes received in firmware updates. */
    public static synchronized long firmwareBytes() {
        return firmwareBytes;
    }

    /**
     * Waits up to 5 s for the next command (after the one the last await returned) with this id
     * and, unless first is -1, this first payload byte; null if none came.
     */
    public static synchronized Command await(int id, int first) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            for (int i = cursor; i < received.size(); i++) {
                Command c = received.get(i);
                if (c.id == id && (first < 0 || (c.payload.length > 0 && c.at(0) == first))) {
                    cursor = i + 1;
                    return c;
                }
            }
            long left = (end - System.nanoTime()) / 1_000_000L;
            if (left <= 0) return null;
            HudStandIn.class.wait(Math.min(left, 50));
        }
    }

    static BluetoothSocket open(BluetoothDevice device, String kind) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        synchronized (HudStandIn.class) {
            sockets.add(kind);
        }
        String refused = refuse;
        if (refused != null && kind.startsWith(refused)) {
            shadow.setConnectException(new IOException("HUD stand-in: refused " + kind));
            try {
                socket.close();
            } catch (IOException e) {
                // the shadow does not throw
            }
        } else {
            if (hang) shadow.blockConnect();
            new HudStandIn(shadow).start();
        }
        return socket;
    }

    private final ShadowBluetoothSocket socket;
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private final int powerAtStart = power;
    private boolean inFrame;
    private boolean escape;

    private HudStandIn(ShadowBluetoothSocket socket) {
        super("HudStandIn");
        setDaemon(true);
        this.socket = socket;
    }

    private boolean closed() {
        Object state = ReflectionHelpers.getField(socket, "state");
        return "CLOSED".equals(String.valueOf(state));
    }

    /** Polls the app's output, so this thread stays alive (a live writer) until the socket closes. */
    @Override
    public void run() {
        InputStream in = socket.getOutputStreamSink();
        try {
            while (!closed() && power == powerAtStart) {
                if (in.available() == 0) {
                    Thread.sleep(2);
                    continue;
                }
                feed(in.read());
            }
            if (power != powerAtStart && hangUp) {
                socket.getInputStreamFeeder().close();
            } else if (power != powerAtStart) {
                // Switched off: one last byte of line noise, then this writer ends, so the app's
                // reader sees the pipe broken (a dropped link).
                socket.getInputStreamFeeder().write(0);
                socket.getInputStreamFeeder().flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its side
        }
    }

    private void feed(int b) throws IOException {
        if (!inFrame) {
            if (b == 0x10) {
                inFrame = true;
                message.reset();
            }
        } else if (escape) {
            escape = false;
            if (b == 0x03) {
                inFrame = false;
                handle(message.toByteArray());
            } else {
                message.write(b);
            }
        } else if (b == 0x10) {
            escape = true;
        } else {
            message.write(b);
        }
    }

    private static int le(byte[] m, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (m[at + i] & 0xFF);
        return v;
    }

    private void handle(byte[] m) throws IOException {
        int sum = 0;
        for (byte b : m) sum += b;
        if (m.length < 3 || (sum & 0xFF) != 0) {
            System.out.println("[hud] bad frame, ignored");
            return;
        }
        int cmd = m[0] & 0xFF;
        int id = cmd;
        int start = 2;
        int size = m[1] & 0xFF;
        if (cmd == 0x7B) {
            size = le(m, 2, 4);
            id = le(m, 6, 2);
            start = 8;
        }
        byte[] payload = new byte[Math.max(0, Math.min(size, m.length - 1 - start))];
        System.arraycopy(m, start, payload, 0, payload.length);
        Command c = new Command(id, payload, describe(id, payload));
        System.out.println("[hud] " + c.text);
        synchronized (HudStandIn.class) {
            received.add(c);
            if (id == 36) firmwareBytes += payload.length - 4;
            if (id == 5462 && payload.length >= 4 && le(payload, 0, 4) == 6) bootMode = true;
            HudStandIn.class.notifyAll();
        }
        if (id == ignore) return;
        send(6, new byte[] {(byte) cmd});
        if (id == 254) {
            byte[] text = (bootMode ? bootDescription : description).getBytes("US-ASCII");
            byte[] r = new byte[5 + text.length];
            r[0] = (byte) productId;
            r[1] = (byte) (productId >> 8);
            r[2] = (byte) softwareVersion;
            r[3] = (byte) (softwareVersion >> 8);
            System.arraycopy(text, 0, r, 4, text.length);
            send(0xFF, r);
        } else if (id == 10) {
            long s = serial;
            send(0x26, new byte[] {(byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24)});
        } else if (id == 75) {
            send(0x4A, new byte[] {(byte) regionStatus, (byte) (regionStatus >> 8)});
        } else if (id == 45) {
            send(0x4A, new byte[] {0, 0});
        }
    }

    private static String describe(int id, byte[] p) {
        String name;
        switch (id) {
            case 5461:
                String[] kinds = {"?", "schematic", "lanes", "distance/heading", "speedcam", "time/eta",
                        "speed/limit", "gps", "?", "extended schematic"};
                name = p.length > 0 && p[0] >= 0 && p[0] < kinds.length ? kinds[p[0]] : "?";
                break;
            case 5462:
                int loop = p.length >= 4 ? le(p, 0, 4) : -1;
                name = loop == 2 ? "automatic brightness" : loop == 6 ? "enter update mode"
                        : loop >= 3 && loop <= 5 ? "animation" : "loop " + loop;
                break;
            case 15: name = "brightness"; break;
            case 254: name = "product request"; break;
            case 10: name = "serial number request"; break;
            case 75: name = "region start"; break;
            case 45: name = "region end"; break;
            case 36: return "region data @" + le(p, 0, 4) + " +" + (p.length - 4);
            default: name = "command " + id;
        }
        StringBuilder sb = new StringBuilder(name).append(':');
        for (byte b : p) sb.append(String.format(" %02X", b & 0xFF));
        return sb.toString();
    }

    private void send(int id, byte[] payload) throws IOException {
        byte[] m = new byte[payload.length + 3];
        m[0] = (byte) id;
        m[1] = (byte) payload.length;
        System.arraycopy(payload, 0, m, 2, payload.length);
        int sum = 0;
        for (int i = 0; i < m.length - 1; i++) sum += m[i];
        m[m.length - 1] = (byte) -sum;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x10);
        for (byte b : m) {
            frame.write(b);
            if (b == 0x10) frame.write(0x10);
        }
        frame.write(0x10);
        frame.write(0x03);
        OutputStream out = socket.getInputStreamFeeder();
        byte[] bytes = frame.toByteArray();
        int first = split > 0 && split < bytes.length ? split : bytes.length;
        out.write(bytes, 0, first);
        out.flush();
        if (first < bytes.length) {
            LockSupport.parkNanos(100_000_000L); // the app reads the first part alone
            out.write(bytes, first, bytes.length - first);
            out.flush();
        }
    }
}
