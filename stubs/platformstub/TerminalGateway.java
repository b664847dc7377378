/*
 * TCP terminal gateway of the stand-in platform server (see PlatformServer): the binary link the
 * app opens after login. Frames are 7E 5E cmd MobileID(4) 03 DataID(2) length(2) body xor(body) 7F,
 * little-endian; the app's request bodies are enciphered with its MobileID (cipher() below, the
 * same keyed function as the app's), the answers are plain. The real gateway forwards commands to
 * the cars' terminals; here a command acts on the car's state in the Store, so the next status
 * record shows it.
 */
package platformstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class TerminalGateway {

    // Result codes of 0x08, 0x09, 0x10 and 0x15 (and of a failed 0x07, after its 0).
    static final int NOT_SUPPORTED = 1, NOT_ONLINE = 2, SUCCESS = 5, FAILED = 6, MASTER_TEL_WRONG = 7, PASSWORD_WRONG = 8;

    private final Store store;
    private final ServerSocket listener;
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    private long lastMobileId = 0x10000;
    private int lastDataId;

    TerminalGateway(PlatformServer server, String host, int port) throws IOException {
        store = server.store;
        listener = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread accept = new Thread(this::accept, "platformstub-tcp");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    void close() {
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        for (Link link : links) {
            link.close();
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Link link = new Link(listener.accept());
                links.add(link);
                Thread t = new Thread(link::run, "platformstub-link-" + link.mobileId);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends a car's status change to every connected app: 0x82 (BusID, StatusID, time), then 0x83 (its status record). */
    void push(Store.Car car) {
        Out notice = new Out();
        notice.text(car.busId);
        notice.b(car.statusId);
        notice.date(car.statusTime);
        for (Link link : links) {
            link.send(0x82, ++lastDataId, notice.toByteArray());
            link.send(0x83, ++lastDataId, statusRecord(car));
        }
    }

    /** One app's connection, with the MobileID this gateway gave it. */
    private final class Link {
        final Socket socket;
        final long mobileId;

        Link(Socket socket) {
            this.socket = socket;
            synchronized (store) {
                mobileId = ++lastMobileId;
            }
        }

        void run() {
            byte[] pending = new byte[0], chunk = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                for (int n; (n = in.read(chunk)) > 0; ) {
                    byte[] all = Arrays.copyOf(pending, pending.length + n);
                    System.arraycopy(chunk, 0, all, pending.length, n);
                    pending = frames(all);
                }
            } catch (IOException e) {
                // the app went away
            }
            close();
        }

        /** Handles every whole frame at the front of the bytes read so far; returns the unfinished rest. */
        byte[] frames(byte[] b) {
            int i = 0;
            while (b.length - i >= 14) {
                if (b[i] != 0x7E || b[i + 1] != 0x5E) {
                    i++;
                    continue;
                }
                int len = u16le(b, i + 10);
                if (b.length - i < len + 14) {
                    break;
                }
                if (b[i + len + 13] != 0x7F) {
                    i++;
                    continue;
                }
                byte[] body = Arrays.copyOfRange(b, i + 12, i + 12 + len);
                if (b[i + 2] == 0x03 || b[i + len + 12] == xor(body)) { // the app's 0x03 carries no checksum
                    long keyId = u16le(b, i + 3) | (long) u16le(b, i + 5) << 16;
                    synchronized (store) {
                        try {
                            handle(b[i + 2] & 0xFF, keyId, u16le(b, i + 8), body);
                        } catch (RuntimeException e) { // a body too short for its command
                            send(b[i + 2] & 0xFF, u16le(b, i + 8), new byte[] {FAILED});
                        }
                    }
                }
                i += len + 14;
            }
            return Arrays.copyOfRange(b, i, b.length);
        }

        void handle(int cmd, long keyId, int dataId, byte[] body) {
            if (cmd == 0x00) { // heartbeat: hand out this link's MobileID
                send(0x00, dataId, new byte[0]);
                return;
            }
            if (cmd != 0x07 && cmd != 0x08 && cmd != 0x09 && cmd != 0x10 && cmd != 0x15) {
                return; // the app's 0x82 / 0x84 acknowledgements, and commands it never sends
            }
            // Plain body: 6 date bytes, u16 LE byte count, UTF-16LE "BusID" or "BusID|MasterTel|TerminalPwd", then the command's bytes.
            byte[] plain = cipher(keyId, body);
            int n = u16le(plain, 6), at = 8 + n;
            String[] account = new String(plain, 8, n, StandardCharsets.UTF_16LE).split("\\|", -1);
            Store.Car car = store.cars.get(account[0]);
            int refused = car == null ? NOT_ONLINE
                    : account.length >= 3 && !account[2].equals(car.terminalPwd) ? PASSWORD_WRONG
                    : account.length >= 3 && !account[1].equals(car.masterTel) ? MASTER_TEL_WRONG
                    : cmd != 0x07 && car.statusId == 0x54 ? NOT_ONLINE : 0;
            if (refused != 0) {
                send(cmd, dataId, cmd == 0x07 ? new byte[] {0, (byte) refused} : new byte[] {(byte) refused});
                return;
            }
            Out out = new Out();
            switch (cmd) {
                case 0x07:
                    byte[] record = statusRecord(car);
                    out.b(1);
                    out.write(record, 0, record.length);
                    break;
                case 0x08:
                    out.b(control(car, plain[at] & 0xFF));
                    break;
                case 0x09: {
                    int type = plain[at] & 0xFF, count = plain[at + 1] & 0xFF;
                    if (at + 2 + count > plain.length) {
                        out.b(FAILED);
                        break;
                    }
                    setParameter(car, type, Arrays.copyOfRange(plain, at + 2, at + 2 + count));
                    out.b(SUCCESS);
                    break;
                }
                case 0x10: {
                    int type = plain[at] & 0xFF;
                    byte[] value = parameter(car, type);
                    out.b(value == null ? NOT_SUPPORTED : SUCCESS);
                    if (value != null) {
                        out.b(type);
                        out.write(value, 0, value.length);
                    }
                    break;
                }
                default: // 0x15 car check: the OBD terminal's fault codes, then the time of the check
                    if (!car.obdType()) {
                        out.b(NOT_SUPPORTED);
                        break;
                    }
                    out.b(SUCCESS);
                    out.b(car.faults.size());
                    for (String code : car.faults) {
                        out.write(code.getBytes(StandardCharsets.US_ASCII), 0, 5);
                    }
                    out.date(new Date());
            }
            send(cmd, dataId, out.toByteArray());
            if (cmd == 0x08 && (plain[at] == 3 || plain[at] == 4)) { // armed or disarmed: the app gets the new status, as after pushStatus
                push(car);
            }
        }

        synchronized void send(int cmd, int dataId, byte[] body) {
            Out f = new Out();
            f.b(0x7E);
            f.b(0x5E);
            f.b(cmd);
            f.u32le(mobileId);
            f.b(3);
            f.u16le(dataId);
            f.u16le(body.length);
            f.write(body, 0, body.length);
            f.b(xor(body));
            f.b(0x7F);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(f.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** 0x08: 3 arm (and lock), 4 disarm (and unlock); 5 find the car and 0x94 open the trunk, which the status record has no bit for. */
    private static int control(Store.Car car, int ctrl) {
        switch (ctrl) {
            case 3:
                car.flags.addAll(Arrays.asList("armed", "remote", "locked"));
                break;
            case 4:
                car.flags.removeAll(Arrays.asList("armed", "remote", "locked"));
                break;
            case 5:
            case 0x94:
                break;
            default:
                return NOT_SUPPORTED;
        }
        car.statusTime = new Date();
        return SUCCESS;
    }

    /** 0x09: 51 total mileage (u32 BE), 53 displacement x10, 54 both; any other parameter is kept as sent. */
    private static void setParameter(Store.Car car, int type, byte[] value) {
        if (type == 51 || type == 54) {
            car.mileage = u32be(value, 0);
        }
        if (type == 53 || type == 54) {
            car.displacement = value[type == 53 ? 0 : 4] & 0xFF;
        }
        car.params.put(type, value);
    }

    /** 0x10: the value of a parameter as 0x09 sets it, or null if the car has none. */
    private static byte[] parameter(Store.Car car, int type) {
        Out out = new Out();
        if (type == 51 || type == 54) {
            out.u32be(car.mileage);
        }
        if (type == 53 || type == 54) {
            out.b(car.displacement);
        }
        return out.size() > 0 ? out.toByteArray() : car.params.get(type);
    }

    /** The status record of 0x07 (after its result byte) and 0x83. */
    byte[] statusRecord(Store.Car c) {
        Out o = new Out();
        o.text(c.busId);
        o.b(c.statusId);
        o.date(c.statusTime);
        o.b(statusByte(c));
        o.b(checkLineByte(c));
        o.coord(c.lon);
        o.coord(c.lat);
        o.b(c.speed / 2);
        o.b(c.direction / 2);
        o.b(c.fuel);
        o.b(c.gpsCount);
        o.b(c.gps);
        o.b(c.gsm);
        String[] region = store.region(c.lon, c.lat);
        o.text(region == null ? "" : region[0]);
        o.text(region == null ? "" : region[1]);
        for (String part : c.address) {
            o.text(part);
        }
        o.coord(c.lon); // the map position: this stand-in keeps one coordinate system
        o.coord(c.lat);
        o.u32le(c.mileage);
        double[] d = c.obd;
        if (d == null) { // a plain GPS terminal reads no engine data: every value "invalid", no throttle byte
            o.b(255);
            o.b(255);
            o.b(255);
            o.b(255);
            o.b(255);
            o.u16be(65535);
            o.u16be(65535);
            o.b(255);
            o.b(255);
        } else {
            o.b((int) Math.round(d[0] / 0.4));
            o.b((int) Math.round(d[1] / 0.4));
            o.b((int) d[2] + 40);
            o.b((int) Math.round(d[3] / 64));
            o.b((int) d[4]);
            o.u16be((long) d[5]);
            o.u16be(Math.round(d[6] * 100));
            o.b((int) d[7] + 40);
            o.b((int) Math.round(d[8] / 0.2));
            o.b((int) d[9]);
        }
        return o.toByteArray();
    }

    /** Status bits: 0x08 armed, 0x04 oil line cut. */
    static int statusByte(Store.Car c) {
        return (c.flags.contains("armed") ? 0x08 : 0) | (c.flags.contains("oilcut") ? 0x04 : 0);
    }

    /** Check-line bits: 0x10 central lock fitted, 0x08 armed remotely, 0x04 door open, 0x02 locked, 0x01 braking. */
    static int checkLineByte(Store.Car c) {
        return (c.flags.contains("centrallock") ? 0x10 : 0) | (c.flags.contains("remote") ? 0x08 : 0)
                | (c.flags.contains("dooropen") ? 0x04 : 0) | (c.flags.contains("locked") ? 0x02 : 0)
                | (c.flags.contains("braking") ? 0x01 : 0);
    }

    /** The body cipher: out[i] = in[i] ^ key[i % 4] ^ (i & 0xFF), key = the MobileID's low 32 bits, little-endian. Its own inverse. */
    static byte[] cipher(long mobileId, byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ (mobileId >> (8 * (i % 4))) ^ (i & 0xFF));
        }
        return out;
    }

    static byte xor(byte[] body) {
        byte x = 0;
        for (byte b : body) {
            x ^= b;
        }
        return x;
    }

    static int u16le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    static long u32be(byte[] b, int at) {
        return (long) (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    /** Builds a frame or body. */
    static final class Out extends ByteArrayOutputStream {
        void b(int v) {
            write(v);
        }

        void u16le(long v) {
            write((int) v);
            write((int) (v >> 8));
        }

        void u16be(long v) {
            write((int) (v >> 8));
            write((int) v);
        }

        void u32le(long v) {
            u16le(v);
            u16le(v >> 16);
        }

        void u32be(long v) {
            u16be(v >> 16);
            u16be(v);
        }

        /** u16 LE byte count, then UTF-16LE. */
        void text(String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
            u16le(bytes.length);
            write(bytes, 0, bytes.length);
        }

        /** yy MM dd HH mm ss, one binary byte each. */
        void date(Date d) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            for (int v : new int[] {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)}) {
                write(v);
            }
        }

        /** Degrees x 1,000,000 as u32 LE. */
        void coord(double degrees) {
            u32le(Math.round(degrees * 1e6));
        }
    }
}
