// Stand-in for the aquarium monitor (the device itself is not here). It keeps its state (readings,
// thresholds, switches, backlight, log level, time zone, nickname, key, versions, warnings, records,
// history and bound users) and answers the app's frames in the format that the app's request
// classes write and parse, using the app's own protocol utilities. The public methods below the
// frame handler are the console: what the device's sensors and a person at the tank would do.
package standin;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.ble.utils.DesUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AquariumDevice {
    private static final Map<String, AquariumDevice> DEVICES = new LinkedHashMap<>();
    /** The Wi-Fi network around the tank: its name and password, or none. */
    private static String networkSsid;
    private static String networkPassword;

    /** Sensor types as the protocol numbers them: water temperature, pH, TDS, ORP, air temperature, humidity. */
    private final short[] readings = {255, 720, 180, 250, 2600, 6000};
    private final short[][] thresholds = new short[4][];
    private final List<byte[]> switches = new ArrayList<>();
    private final List<int[]> warnings = new ArrayList<>();
    private final List<int[]> history = new ArrayList<>();
    private final List<Object[]> records = new ArrayList<>();
    private final Map<String, int[]> users = new LinkedHashMap<>();
    private final long bootTime = System.currentTimeMillis();

    public final String id;
    private final byte key;
    private byte[] bindKey = {1, 2, 3, 4, 5, 6, 7, 8};
    private String ip = "127.0.0.1";
    private int port;
    private String ssid = "";
    private String nickname = "";
    private int softVersionWiFi = 5;
    private int softVersionStm32 = 3;
    private short[] backlight = {30, 80, 20};
    private int logLevel;
    private int timezoneMinutes;
    private String timezoneName = "";
    private String upgradeInfo = "";
    private boolean waiting;
    private boolean inRange = true;
    private DatagramSocket udp;
    /** Where the app listens for uploads, as it told the device; the app's own port until then. */
    private int appPort = MainApplication.getPort();

    private AquariumDevice(String id) {
        this.id = id;
        listen();
        this.key = id.getBytes(StandardCharsets.UTF_8)[id.length() - 1];
        short[][] limits = {{200, 300}, {650, 800}, {100, 300}, {200, 400}};
        for (int i = 0; i < 4; i++) {
            thresholds[i] = new short[]{(short) i, 1, limits[i][0], limits[i][1], 0, 0, 0, 0};
        }
        for (byte type = 1; type <= 2; type++) {
            switches.add(newSwitch(type));
        }
    }

    private static byte[] newSwitch(byte type) {
        byte[] s = new byte[37];
        s[0] = type;
        s[1] = 1;
        s[3] = type;
        return s;
    }

    /** Console: the device with this id, made on first use. */
    public static synchronized AquariumDevice add(String id) {
        return DEVICES.computeIfAbsent(id, AquariumDevice::new);
    }

    public static synchronized AquariumDevice get(String id) {
        return DEVICES.get(id);
    }

    /** Answers one request frame, enciphered when cipher is set; null when the frame is not for it. */
    public synchronized byte[] handle(byte[] frame, boolean cipher) {
        if (frame.length < 47 || frame[0] != (byte) 0xF0 || frame[1] != (byte) 0xA5) {
            return null;
        }
        int cmd = frame[4] & 0xFF;
        byte[] head = DesUtil.decrypt(Arrays.copyOfRange(frame, 5, 45), 40, key);
        String user = new String(head, 11, 29, StandardCharsets.UTF_8).replace("\0", "");
        if (BytesUtils.crcCompute(frame, 4, frame.length - 6) != BytesUtils.readShort(frame, frame.length - 2)) {
            return error(user, 0x01, cipher);
        }
        if (!new String(head, 0, 11, StandardCharsets.UTF_8).equals(id)) {
            return error(user, 0x03, cipher);
        }
        BytesReadHelper in = new BytesReadHelper(DesUtil.decrypt(Arrays.copyOfRange(frame, 45, frame.length - 2),
                frame.length - 47, key));
        BytesWriteHelper out = new BytesWriteHelper();
        int now = (int) (System.currentTimeMillis() / 1000);
        switch (cmd) {
            case 0x01:
            case 0x52: {
                String appUser = in.readString(in.readByte());
                in.skipCursor(16);
                appPort = in.readShort() & 0xFFFF;
                users.putIfAbsent(appUser, new int[]{now, now});
                out.write((byte) 0);
                out.write(bindKey);
                out.write((byte) 1);
                writeIp(out);
                out.writeStringWithLength(ssid);
                out.write((byte) 0);
                out.writeStringWithLength(id);
                out.write((short) softVersionStm32);
                break;
            }
            case 0x40:
                tlv(in, out);
                break;
            case 0x03: {
                String newSsid = in.readString(in.readByte());
                String password = in.readString(in.readByte());
                in.skipCursor(8);
                appPort = in.readShort() & 0xFFFF;
                if (join(newSsid, password, "") == null) {
                    out.write((byte) 1);
                    out.write(new byte[18]);
                    break;
                }
                out.write((byte) 0);
                writeIp(out);
                break;
            }
            case 0x19:
                in.skipCursor(11);
                users.remove(in.readString(in.readByte()));
                out.write((byte) 0);
                out.write(id);
                break;
            case 0x73:
                warnings(in.readByte(), in.readInt(), out);
                break;
            case 0x69:
                out.write((short) softVersionStm32);
                writeIp(out);
                out.write(now - (int) (bootTime / 1000));
                out.write(now - (int) (bootTime / 1000));
                for (short b : backlight) {
                    out.write(b);
                }
                out.writeStringWithLength(ssid);
                out.writeStringWithLength(nickname);
                out.write(new byte[8]);
                break;
            case 0x63: {
                byte control = in.readByte();
                if (control == 0x11) {
                    users.clear();
                    ssid = "";
                    waiting = true;
                } else if (control == 0x14) {
                    backlight = new short[]{in.readShort(), in.readShort(), in.readShort()};
                } else if (control == 18) {
                    warnings.clear();
                }
                record(now, 9, "control " + control);
                out.write((byte) 0);
                break;
            }
            case 0x83:
                timezoneMinutes = in.readShort();
                timezoneName = in.readString(64).replace("\0", "");
                out.write((byte) 0);
                break;
            case 0x87:
                logLevel = in.readByte();
                out.write((byte) 0);
                break;
            case 0x71:
                nickname = in.readString(in.readByte());
                out.write((byte) 0);
                break;
            case 0x21: {
                in.skipCursor(12);
                byte type = in.readByte();
                in.skipCursor(11);
                upgradeInfo = BytesUtils.bytes2String(in.readToEnd());
                record(now, 2, "upgrade type " + type + " with " + upgradeInfo);
                out.write(id);
                out.write((byte) 0);
                break;
            }
            case 0x85:
                for (short r : new short[]{readings[0], readings[1], readings[2], readings[3]}) {
                    for (int i = 0; i < 10; i++) {
                        out.write((short) (r + i % 3 - 1));
                    }
                }
                break;
            case 0x75:
                out.write((byte) users.size());
                out.write((byte) users.size());
                for (Map.Entry<String, int[]> u : users.entrySet()) {
                    byte[] name = Arrays.copyOf(u.getKey().getBytes(StandardCharsets.UTF_8), 24);
                    out.write(name);
                    out.write(u.getValue()[1]);
                    out.write(u.getValue()[0]);
                }
                break;
            case 0x81: {
                in.readByte();
                int since = in.readInt();
                List<Object[]> list = new ArrayList<>();
                for (Object[] r : records) {
                    if ((Integer) r[0] > since && list.size() < 4) {
                        list.add(r);
                    }
                }
                out.write((byte) list.size());
                for (Object[] r : list) {
                    byte[] text = ((String) r[2]).getBytes(StandardCharsets.UTF_8);
                    out.write((byte) (int) (Integer) r[1]);
                    out.write((Integer) r[0]);
                    out.write((byte) text.length);
                    out.write(text);
                }
                break;
            }
            case 0x77:
                for (byte[] s : switches) {
                    out.write(s);
                }
                break;
            case 0x79:
                while (in.getLeave() >= 34) {
                    byte[] p = in.readbytes(34);
                    for (byte[] s : switches) {
                        if (s[0] == p[0] && p[0] != 0) {
                            System.arraycopy(p, 1, s, 4, 33);
                        }
                    }
                }
                record(now, 12, "switch parameters");
                out.write((byte) 0);
                break;
            case 0x57: {
                byte type = in.readByte();
                byte set = in.readByte();
                byte[] s = null;
                for (byte[] x : switches) {
                    if (x[0] == type) {
                        s = x;
                    }
                }
                if (s == null) {
                    out.write(type);
                    out.write((byte) 1);
                    break;
                }
                if (set == 3) {
                    switches.remove(s);
                } else {
                    s[2] = set;
                }
                record(now, set == 3 ? 11 : 10, "switch " + type + " set " + set);
                out.write(type);
                out.write((byte) 0);
                break;
            }
            default:
                return error(user, 0x02, cipher);
        }
        // Each answer's command reads as the request's in decimal plus one: 0x69 is answered by 0x70.
        return frame(Integer.parseInt(String.valueOf(Integer.parseInt(Integer.toHexString(cmd)) + 1), 16), user, out.toBytes(), cipher);
    }

    /** Answers the app's request datagrams on a loopback port of its own, which it reports as its address. */
    private void listen() {
        // The app keeps a port as a signed short, so the device takes one below 32768.
        for (port = 20000 + Math.floorMod(id.hashCode(), 10000); udp == null; port++) {
            try {
                udp = new DatagramSocket(port, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                if (port >= 32767) {
                    throw new IllegalStateException(e);
                }
            }
        }
        port = udp.getLocalPort();
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(packet);
                    byte[] reply = handle(Arrays.copyOf(packet.getData(), packet.getLength()), false);
                    if (reply != null) {
                        udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "device " + id);
        t.setDaemon(true);
        t.start();
    }

    /** Sends an upload (a 32-byte head, not enciphered) to the app's port on this machine and waits for its answer. */
    private boolean upload(int cmd, byte[] body) {
        byte[] f = new byte[39 + body.length];
        f[0] = (byte) 0xF0;
        f[1] = (byte) 0xA5;
        BytesUtils.writeShort(f, 2, (short) f.length);
        f[4] = (byte) cmd;
        byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(idBytes, 0, f, 5, idBytes.length);
        System.arraycopy(body, 0, f, 37, body.length);
        BytesUtils.writeShort(f, f.length - 2, BytesUtils.crcCompute(f, 4, f.length - 6));
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(3000);
            s.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), appPort));
            s.receive(new DatagramPacket(new byte[4096], 4096));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The Wi-Fi network around the tank, which the devices can join. */
    public static synchronized void network(String ssid, String password) {
        networkSsid = ssid;
        networkPassword = password;
    }

    /** The devices within Bluetooth range of the phone, advertising their ids. */
    public static synchronized List<AquariumDevice> inRange() {
        List<AquariumDevice> list = new ArrayList<>();
        for (AquariumDevice d : DEVICES.values()) {
            if (d.inRange) {
                list.add(d);
            }
        }
        return list;
    }

    /** Console: the device is carried into or out of Bluetooth range. */
    public synchronized void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    /** The devices waiting to be provisioned (their own access point open, listening for credentials). */
    public static synchronized List<AquariumDevice> waiting() {
        List<AquariumDevice> list = new ArrayList<>();
        for (AquariumDevice d : DEVICES.values()) {
            if (d.waiting) {
                list.add(d);
            }
        }
        return list;
    }

    /** Console: the device waits to be provisioned, as after a long press of its set button. */
    public synchronized void waitForNetwork() {
        waiting = true;
    }

    /**
     * Provisioning hands the device a network: it joins when the network is there with that
     * password, and then registers a bind token with the cloud; null when it cannot join.
     */
    public String join(String ssid, String password, String productKey) {
        synchronized (AquariumDevice.class) {
            if (ssid == null || !ssid.equals(networkSsid) || !String.valueOf(password).equals(networkPassword)) {
                return null;
            }
        }
        synchronized (this) {
            waiting = false;
            this.ssid = ssid;
            record((int) (System.currentTimeMillis() / 1000), 5, "joined " + ssid);
        }
        return CloudStandIn.get().issueToken(id, productKey);
    }

    /** Console: the device reports its address and port (IP upload 0x05); whether the app answered. */
    public boolean uploadIp() {
        BytesWriteHelper out = new BytesWriteHelper();
        synchronized (this) {
            for (String part : ip.split("\\.")) {
                out.write((byte) Integer.parseInt(part));
            }
            out.write(new byte[4]);
            out.write((short) port);
        }
        return upload(0x05, out.toBytes());
    }

    /** Console: a warning upload (0x13): sensor type, limits and current value in whole units, restored or not. */
    public boolean uploadWarning(int type, int low, int high, int current, boolean restored) {
        int now = (int) (System.currentTimeMillis() / 1000);
        BytesWriteHelper out = new BytesWriteHelper();
        out.write((byte) type);
        out.write(now);
        out.write(restored ? now : 0);
        out.write(low);
        out.write(high);
        out.write(current);
        return upload(0x13, out.toBytes());
    }

    /** Console: an upgrade state upload (0x23): 1 download failed, 2 downloaded, 3 upgraded, 4 failed. */
    public boolean uploadUpgradeState(int state, int version) {
        BytesWriteHelper out = new BytesWriteHelper();
        out.write(id);
        out.write((byte) state);
        out.write((short) version);
        return upload(0x23, out.toBytes());
    }

    private void writeIp(BytesWriteHelper out) {
        for (String part : ip.split("\\.")) {
            out.write((byte) Integer.parseInt(part));
        }
        out.write(new byte[12]);
        out.write((short) port);
    }

    private void tlv(BytesReadHelper in, BytesWriteHelper out) {
        int count = in.readByte();
        List<byte[]> answers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int req = in.readByte();
            BytesReadHelper data = new BytesReadHelper(in.readbytes(in.readShort()));
            BytesWriteHelper a = new BytesWriteHelper();
            switch (req) {
                case 24:
                    for (int t = 0; t < 6; t++) {
                        a.write((short) (t == 4 ? readings[t] + 200 : readings[t]));
                    }
                    a.write((byte) 1);
                    a.write((byte) softVersionStm32);
                    a.write((byte) 1);
                    a.write((short) softVersionWiFi);
                    a.write((int) (System.currentTimeMillis() / 1000));
                    a.write((short) timezoneMinutes);
                    break;
                case 0x0B:
                    for (int t = 0; t < 4; t++) {
                        if (data.readByte() == 1) {
                            short[] th = thresholds[t];
                            a.write((byte) th[0]);
                            a.write((byte) th[1]);
                            a.write(th[2]);
                            a.write(th[3]);
                            a.write((byte) th[4]);
                            a.write(th[5]);
                            a.write(th[6]);
                            a.write(th[7]);
                        }
                    }
                    break;
                case 0x0D:
                    while (data.getLeave() >= 13) {
                        short[] th = {data.readByte(), data.readByte(), data.readShort(), data.readShort(),
                                data.readByte(), data.readShort(), data.readShort(), data.readShort()};
                        if (th[0] >= 0 && th[0] < 4) {
                            thresholds[th[0]] = th;
                        }
                    }
                    a.write((byte) 0);
                    break;
                case 20:
                    // The app's cipher takes at most 256 bytes, so an answer carries the oldest
                    // points after each asked time and the app asks again from the last one.
                    int room = 24;
                    for (int t = 0; data.getLeave() >= 5; t++) {
                        boolean wanted = data.readByte() == 1;
                        int since = data.readInt();
                        if (!wanted) {
                            continue;
                        }
                        BytesWriteHelper points = new BytesWriteHelper();
                        for (int[] h : history) {
                            if (h[0] == t && h[1] > since && room-- > 0) {
                                points.write(h[1]);
                                points.write((short) (t == 4 ? h[2] + 200 : h[2]));
                                points.write((byte) h[3]);
                            }
                        }
                        a.write((byte) t);
                        a.write((short) points.getLength());
                        a.write(points.toBytes());
                    }
                    break;
                default:
                    continue;
            }
            answers.add(new byte[]{(byte) (req + 1)});
            answers.add(a.toBytes());
        }
        out.write((byte) (answers.size() / 2));
        for (int i = 0; i < answers.size(); i += 2) {
            out.write(answers.get(i));
            out.write((short) answers.get(i + 1).length);
            out.write(answers.get(i + 1));
        }
    }

    /**
     * Warnings: {kind 0 threshold / 1 fluctuation, sensor type, time, value or high, highOrLow or low, restore time}.
     * Type 0 answers those still on; 1 and 2 the restored ones of kind 0 or 1 warned at or after since.
     */
    private void warnings(int type, int since, BytesWriteHelper out) {
        out.write((byte) type);
        List<int[]> list = new ArrayList<>();
        for (int[] w : warnings) {
            boolean restored = w[5] != 0;
            if (type == 0 ? !restored : restored && w[0] == type - 1 && w[2] >= since) {
                list.add(w);
            }
        }
        if (type == 0) {
            int thresholdCount = 0;
            for (int[] w : list) {
                thresholdCount += w[0] == 0 ? 1 : 0;
            }
            out.write((byte) thresholdCount);
            out.write((byte) (list.size() - thresholdCount));
        } else {
            out.write((byte) list.size());
        }
        for (int[] w : list) {
            if (type == 0) {
                out.write((byte) w[0]);
            }
            out.write((byte) w[1]);
            out.write(w[2]);
            if (type != 0) {
                out.write(w[5]);
            }
            if (w[0] == 0) {
                out.write((short) w[3]);
                out.write((byte) w[4]);
            } else {
                out.write((short) w[3]);
                out.write((short) w[4]);
                out.write(w[2]);
                out.write(w[2]);
                out.write((short) 60);
            }
        }
        out.write(new byte[8]);
    }

    private byte[] error(String user, int code, boolean cipher) {
        byte[] f = frame(0x30, user, new byte[]{(byte) code, 0, 0, 0, 0, 0, 0, 0}, cipher);
        f[45] = (byte) code;
        BytesUtils.writeShort(f, f.length - 2, BytesUtils.crcCompute(f, 4, f.length - 6));
        return f;
    }

    private byte[] frame(int ack, String user, byte[] body, boolean cipher) {
        byte[] head = new byte[40];
        byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(idBytes, 0, head, 0, idBytes.length);
        byte[] userBytes = user.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(userBytes, 0, head, 11, Math.min(24, userBytes.length));
        if (cipher) {
            head = DesUtil.encrypt(head, head.length, key);
            body = DesUtil.encrypt(body, body.length, key);
        }
        byte[] f = new byte[47 + body.length];
        f[0] = (byte) 0xF0;
        f[1] = (byte) 0xA5;
        BytesUtils.writeShort(f, 2, (short) f.length);
        f[4] = (byte) ack;
        System.arraycopy(head, 0, f, 5, 40);
        System.arraycopy(body, 0, f, 45, body.length);
        BytesUtils.writeShort(f, f.length - 2, BytesUtils.crcCompute(f, 4, f.length - 6));
        return f;
    }

    private void record(int time, int type, String text) {
        records.add(new Object[]{time, type, text});
    }

    /** Console: what the sensors read, in °C, pH, ppm, mV, °C and %; the protocol carries 0.1 °C, 0.01 pH, 0.01 °C and 0.01 %. */
    public synchronized void setReadings(float temp, float ph, float tds, float orp, float airTemp, float humidity) {
        float[] v = {temp * 10, ph * 100, tds, orp, airTemp * 100, humidity * 100};
        for (int i = 0; i < 6; i++) {
            readings[i] = (short) Math.round(v[i]);
        }
    }

    /** Console: hours of history every 10 minutes up to now, around the current readings. */
    public synchronized void fillHistory(int hours) {
        int now = (int) (System.currentTimeMillis() / 1000);
        now -= now % 600;
        for (int t = now - hours * 3600; t <= now; t += 600) {
            for (int type = 0; type < 6; type++) {
                int swing = Math.max(2, Math.abs(readings[type]) / 20);
                history.add(new int[]{type, t, readings[type] + (int) Math.round(swing * Math.sin(t / 7200.0 + type)), 10});
            }
        }
    }

    /** Console: a threshold warning of a sensor (0 to 3), its value in protocol units, 1 high or 0 low; restored at 0 means still on. */
    public synchronized void warn(int sensor, int value, int high, int minutesAgo, int restoredMinutesAgo) {
        int now = (int) (System.currentTimeMillis() / 1000);
        warnings.add(new int[]{0, sensor, now - minutesAgo * 60, value, high,
                restoredMinutesAgo > 0 ? now - restoredMinutesAgo * 60 : 0});
    }

    /** Console: the device's record of something done to it. */
    public synchronized void addRecord(int type, String text) {
        record((int) (System.currentTimeMillis() / 1000) - 60, type, text);
    }

    /** Console: a switch of this type plugged in, so the device finds it. */
    public synchronized void plugSwitch(int type) {
        switches.add(newSwitch((byte) type));
    }

    public synchronized String state() {
        return "{\"nickname\":\"" + nickname + "\",\"logLevel\":" + logLevel + ",\"timezoneMinutes\":" + timezoneMinutes
                + ",\"timezone\":\"" + timezoneName + "\",\"backlight\":" + Arrays.toString(backlight)
                + ",\"upgradeInfo\":\"" + upgradeInfo + "\"" + ",\"switches\":" + switches.size()
                + ",\"warnings\":" + warnings.size() + ",\"users\":" + users.size() + "}";
    }
}
