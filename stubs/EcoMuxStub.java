/*
 * EcoMuxStub: a stand-in for the EcoMux TDM multiplexer device, for tests and
 * development. It is NOT the real device and contains no device firmware; it
 * runs the device's byte protocol itself (no canned answers)
 * over TCP, TLS or the HTTP proxy, on 127.0.0.1 only.
 *
 *   java stubs/EcoMuxStub.java [options]
 *     --port N              TCP port (default 9001, 0 = off)
 *     --http N              HTTP port: .../Proxy, .../ReceiveFile, .../ReceiveText,
 *                           .../SendText, .../SendRou and the test hook (default off)
 *     --files DIR           folder for the HTTP file endpoints (default: a temp dir)
 *     --proto 0x20|0xFE     protocol byte of the login answer ('X' / 'S' framing)
 *     --device-id N         device id in the login answer (default 0x10)
 *     --image FILE          initial 4096-byte image of the local station (.mcf)
 *     --save FILE           write the local active image to FILE after every apply
 *     --tls KEYSTORE PASS   speak TLS on the TCP port (JKS or PKCS12 key store)
 *     -v                    log every frame and its answer on stderr
 * Prints "EcoMuxStub listening tcp N http M" on stdout once it listens.
 *
 * State: per station the active configuration (4096 B), a write buffer (copied
 * from active at the first 'e', committed by t-1, dropped by restart t-5), the
 * backup image (starts all 0xFF; "main" is always the running image, i.e. the
 * active memory), alarm memory (2048 B), the client version and a modem mailbox
 * per slot. Remote stations are created by "24 net N" (copy of the local one with
 * station N and another 4007) or "24 01 00" (the station at the other end of the
 * current HDLC port). Per TCP connection / per HTTP "Session": selected station,
 * access level, HDLC port.
 * Decisions: firmware id is 01 23. Login a3 = proto with bit 0 = 1 only for a
 * monitoring password, so the framing class ('S' if > 0xD0) never changes.
 * 'e', t-1, t-4, t-5, t-11, t-15 need a full-access login (else 0xF6); reads do
 * not. On common-board racks (3911 != 0) the device owns +32/+33 of slots 1-14
 * ("board present"): every apply sets them to +0/+1, i.e. the rack holds exactly
 * the configured boards, so no mismatch shows. Bit 0 of 3958 stays 0 (main runs).
 * Modem: ES/UAS are a fixed pattern per interval until "clear", then 0; the time
 * is the time since start or clear. Terminal lines starting with "AT" answer OK,
 * anything else ERROR. Test hook: GET/PUT /stub/cfg and /stub/alarm read/write
 * the local station's active configuration / alarm memory as raw bytes.
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class EcoMuxStub {
    static final int FW = 0x0123;
    static int proto = 0x20, deviceId = 0x10;
    static boolean verbose;
    static Path files, save;
    static Station local;
    static final Map<Integer, Station> remotes = new HashMap<>();
    static final Map<Integer, Integer> opposite = new HashMap<>();   // HDLC port -> station
    static final Map<String, Client> sessions = new HashMap<>();

    static class Station {
        byte[] cfg, wbuf, backup = new byte[4096], alarm = new byte[2048];
        int clientVersion;
        Modem[] modem = new Modem[16];
        Station(byte[] image) {
            cfg = image;
            Arrays.fill(backup, (byte) 0xFF);
            for (int i = 0; i < modem.length; i++) modem[i] = new Modem();
        }
        int number() { return u(cfg, 3969) | (cfg[3970] & 1) << 8; }
    }

    static class Modem {
        int code, d0, d1, lastChk = -1, counter, port;
        boolean term, cleared;
        long since = System.currentTimeMillis();
        StringBuilder line = new StringBuilder();
        ArrayDeque<Integer> out = new ArrayDeque<>();
    }

    static class Client { Station sel = local; int access, port; }

    interface Src { int get(boolean idle) throws IOException; }   // byte, -1 EOF, -2 timeout

    public static void main(String[] args) throws Exception {
        int port = 9001, http = 0;
        String ks = null, ksPass = null;
        byte[] image = defaultImage();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.decode(args[++i]);
                case "--http" -> http = Integer.decode(args[++i]);
                case "--files" -> files = Path.of(args[++i]);
                case "--proto" -> proto = Integer.decode(args[++i]);
                case "--device-id" -> deviceId = Integer.decode(args[++i]);
                case "--image" -> image = Arrays.copyOf(Files.readAllBytes(Path.of(args[++i])), 4096);
                case "--save" -> save = Path.of(args[++i]);
                case "--tls" -> { ks = args[++i]; ksPass = args[++i]; }
                case "-v" -> verbose = true;
                default -> { System.err.println("unknown option " + args[i]); System.exit(2); }
            }
        }
        deviceOwned(image);
        local = new Station(image);
        if (files == null) files = Files.createTempDirectory("ecomuxstub");
        Files.createDirectories(files);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ServerSocket ss = null;
        if (port != 0) {
            if (ks == null) ss = new ServerSocket(port, 50, lo);
            else {
                char[] pw = ksPass.toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                ss = ctx.getServerSocketFactory().createServerSocket(port, 50, lo);
            }
        }
        if (http != 0) {
            HttpServer hs = HttpServer.create(new InetSocketAddress(lo, http), 0);
            hs.createContext("/", EcoMuxStub::http);
            hs.setExecutor(Executors.newCachedThreadPool());
            hs.start();
        }
        System.out.println("EcoMuxStub listening" + (port != 0 ? " tcp " + port : "")
                + (http != 0 ? " http " + http : ""));
        System.out.flush();
        if (ss == null) Thread.currentThread().join();
        while (true) {
            Socket so = ss.accept();
            new Thread(() -> serve(so)).start();
        }
    }

    static byte[] defaultImage() {   // as NewDevice "FMXM-16"
        byte[] c = new byte[4096];
        c[3906] = 2; c[3910] = 15; c[3911] = 1; c[3912] = 16;
        c[0xF00] = (byte) 0x95;      // control board Com4xE1, its 4 E1 ports
        for (int i = 0; i < 4; i++) {
            c[0xF20 + i * 8] = (byte) (0x80 + i);
            c[0xF21 + i * 8] = 1; c[0xF22 + i * 8] = 1; c[0xF23 + i * 8] = 1;
        }
        put(c, 3913, "FMXM-16");
        c[3969] = 1;                 // station 1
        put(c, 3991, "EcoMuxStub");
        c[4006] = 1;                 // net 1
        byte[] mac = {0x55, 0x44, 0x33, 0x22, 0x11, 0x00};   // 00-11-22-33-44-55 reversed
        System.arraycopy(mac, 0, c, 4007, 6);
        put(c, 4028, "2024-01-15");
        return c;                    // passwords 0: the empty password gives full access
    }

    static void put(byte[] c, int at, String s) { System.arraycopy(s.getBytes(), 0, c, at, s.length()); }

    static int u(byte[] b, int i) { return b[i] & 0xFF; }

    /** Device-owned bytes: "main" runs; boards present = boards configured. */
    static void deviceOwned(byte[] c) {
        c[3958] &= ~1;
        if (c[3911] != 0)
            for (int b = 0x800; b < 0x800 + 14 * 0x80; b += 0x80) {
                c[b + 32] = c[b];
                c[b + 33] = c[b + 1];
            }
    }

    // ---- transports ----------------------------------------------------------

    static void serve(Socket so) {
        Client cl = newClient();
        try (so) {
            InputStream in = new BufferedInputStream(so.getInputStream());
            OutputStream out = so.getOutputStream();
            Src src = idle -> {
                so.setSoTimeout(idle ? 0 : 1000);
                try { return in.read(); } catch (SocketTimeoutException e) { return -2; }
            };
            for (byte[] f; (f = nextFrame(src)) != null; ) {
                byte[] a = process(cl, f);
                if (a != null) { out.write(a); out.flush(); }
            }
        } catch (IOException e) {
            if (verbose) System.err.println("connection: " + e);
        }
    }

    static synchronized Client newClient() { return new Client(); }

    /** Framing of DEVICE.md §5: null at EOF; partial frames on timeout are dropped. */
    static byte[] nextFrame(Src s) throws IOException {
        while (true) {
            int b = s.get(true);
            if (b < 0) return null;
            if (b != 'S' && b != 'X' && b != 'Y') continue;   // 0x00 keep-alive etc.
            byte[] f = new byte[b == 'Y' ? 4 : 11];
            f[0] = (byte) b;
            int r = fill(s, f, 1);
            if (r == 0 && b == 'Y') {
                f = Arrays.copyOf(f, u(f, 3) + 7);
                r = fill(s, f, 4);
            }
            if (r < 0) return null;
            if (r == 0) return f;
        }
    }

    static int fill(Src s, byte[] f, int from) throws IOException {
        for (int i = from; i < f.length; i++) {
            int b = s.get(false);
            if (b < 0) return b == -1 ? -1 : 1;
            f[i] = (byte) b;
        }
        return 0;
    }

    static void http(HttpExchange x) throws IOException {
        try (x) {
            String p = x.getRequestURI().getPath(), m = x.getRequestMethod();
            Headers h = x.getRequestHeaders();
            byte[] body = x.getRequestBody().readAllBytes(), out = null;
            int st = 200;
            if (p.equals("/stub/cfg") || p.equals("/stub/alarm")) {
                synchronized (EcoMuxStub.class) {
                    byte[] mem = p.endsWith("cfg") ? local.cfg : local.alarm;
                    if (m.equals("GET")) out = mem.clone();
                    else if (m.equals("PUT") && body.length <= mem.length) System.arraycopy(body, 0, mem, 0, body.length);
                    else st = 400;
                }
            } else if (p.endsWith("/Proxy") && m.equals("POST")) {
                if ("yes".equalsIgnoreCase(h.getFirst("Answer"))) {
                    Client cl;
                    synchronized (sessions) { cl = sessions.computeIfAbsent("" + h.getFirst("Session"), k -> newClient()); }
                    ByteArrayInputStream in = new ByteArrayInputStream(body);
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    for (byte[] f; (f = nextFrame(idle -> in.read())) != null; ) {
                        byte[] a = process(cl, f);
                        if (a != null) o.write(a);
                    }
                    out = o.toByteArray();
                }
            } else if ((p.endsWith("/ReceiveFile") || p.endsWith("/ReceiveText")) && m.equals("PUT")) {
                Path f = file(h.getFirst("Transfer-File-Name"));
                if (f.equals(files)) st = 400; else Files.write(f, body);
            } else if ((p.endsWith("/SendText") || p.endsWith("/SendRou")) && m.equals("GET")) {
                Path f = file(h.getFirst("Transfer-File-Name"));
                if (!Files.isRegularFile(f) && p.endsWith("/SendText")) f = file(h.getFirst("Transfer-File-Name2"));
                if (Files.isRegularFile(f)) out = Files.readAllBytes(f); else st = 404;
            } else st = 404;
            if (verbose) System.err.println("http " + m + " " + p + " -> " + st);
            x.sendResponseHeaders(st, out == null || out.length == 0 ? -1 : out.length);
            if (out != null && out.length > 0) x.getResponseBody().write(out);
        }
    }

    /** The file of that base name in the files folder ("." for no name). */
    static Path file(String name) {
        try {
            return name == null || name.isBlank() ? files : files.resolve(Path.of(name.trim()).getFileName());
        } catch (InvalidPathException e) {
            return files;
        }
    }

    // ---- protocol ------------------------------------------------------------

    static synchronized byte[] process(Client cl, byte[] f) {
        byte[] a = f[0] == 'Y' ? yFrame(cl, f) : shortFrame(cl, f);
        if (verbose) System.err.println(hex(f) + " -> " + (a == null ? "(dropped)" : hex(a)));
        return a;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x ", x));
        return s.toString().trim();
    }

    static int nib(byte c) { return c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1; }

    static int hexAt(byte[] f, int i) {   // two uppercase hex digits, else -1
        int h = nib(f[i]), l = nib(f[i + 1]);
        return h < 0 || l < 0 ? -1 : h * 16 + l;
    }

    /** The 'X' checksum: the bytes as a big-endian number mod 69665. */
    static int mod(int... v) {
        long x = 0;
        for (int b : v) x = x << 8 | b;
        return (int) (x % 69665);
    }

    static int crc(byte[] b, int n) {   // CRC-16/XMODEM
        int c = 0;
        for (int i = 0; i < n; i++) {
            c ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) c = (c & 0x8000) != 0 ? c << 1 ^ 0x1021 : c << 1;
        }
        return c & 0xFFFF;
    }

    static byte[] shortFrame(Client cl, byte[] f) {
        int m0 = hexAt(f, 1), m1 = hexAt(f, 3), m2 = hexAt(f, 5), ck = hexAt(f, 8), b7 = u(f, 7);
        if (f[10] != 13 || m0 < 0 || m1 < 0 || m2 < 0 || ck < 0) return null;
        boolean s = f[0] == 'S';
        if (s ? (0x53 + b7 + m0 + m1 + m2 + ck & 0xFF) != 0 : (b7 << 8 | ck) != (mod(0x58, m0, m1, m2) & 0xFFFF))
            return null;
        int[] a = shortCmd(cl, m0, m1, m2);
        int c = s ? (256 - (0x55 + a[0] + a[1] + a[2] + b7 & 0xFF)) & 0xFF : mod(0x55, a[0], a[1], a[2], b7, ck);
        String t = String.format("U%02X%02X%02X_%02X\r", a[0], a[1], a[2], c & 0xFF);
        byte[] r = t.getBytes();
        r[7] = (byte) (s ? b7 : c >> 8);
        return r;
    }

    static int[] shortCmd(Client cl, int m0, int m1, int m2) {
        Station s = cl.sel;
        switch (m0) {
            case 0x01 -> {   // login, password lo/hi, checked against the local station
                int pw = m1 | m2 << 8;
                byte[] c = local.cfg;
                cl.sel = local;
                cl.access = pw == (u(c, 0xFB4) | u(c, 0xFB5) << 8) || pw == (u(c, 0xFB6) | u(c, 0xFB7) << 8) ? 2
                        : pw == (u(c, 0xFB8) | u(c, 0xFB9) << 8) ? 1 : 0;
                return new int[] {cl.access == 2 ? 0x96 : 0xF5, deviceId, proto & 0xFE | (cl.access == 1 ? 1 : 0)};
            }
            case 0x24 -> select(cl, m1 << 8 | m2);
            case 0x00 -> { return new int[] {0x96, FW >> 8, FW & 0xFF}; }
            case 0x30 -> { return new int[] {0x96, u(s.cfg, 4006), 0}; }
            case 0x34 -> { return new int[] {0x96, s.cfg[3970] & 1, u(s.cfg, 3969)}; }
            case 0x27 -> cl.port = m1;
            case 0x25 -> { return new int[] {0x96, deviceId, proto & 0xFE}; }
            case 0x28, 0x20 -> { }   // link arrives at port 0 / TS0 cross-connect: ack
            default -> { return new int[] {0x00, 0, 0}; }
        }
        return new int[] {0x96, 0, 0};
    }

    static void select(Client cl, int v) {
        if (v == 0) cl.sel = local;
        else if (v == 0x100) {   // whoIsRemote: the station at the other end of the HDLC port
            Integer n = opposite.get(cl.port);
            cl.sel = remote(n != null ? n : (local.number() + cl.port) % 511 + 1, cl.port);
        } else cl.sel = (v & 0x1FF) == local.number() ? local : remote(v & 0x1FF, cl.port);
    }

    static Station remote(int n, int port) {
        opposite.putIfAbsent(port, n);
        return remotes.computeIfAbsent(n, k -> {
            byte[] c = local.cfg.clone();
            c[3969] = (byte) n;
            c[3970] = (byte) (n >> 8);
            c[4007] += 1 + n % 255;
            return new Station(c);
        });
    }

    static byte[] yFrame(Client cl, byte[] f) {
        int n = f.length, code = u(f, 2), st = code - 1;
        byte[] r = null;
        if (crc(f, n - 2) != (u(f, n - 2) << 8 | u(f, n - 1))) st = 0xF3;
        else if ((r = yCommand(cl, code, Arrays.copyOfRange(f, 4, n - 2))) == null) st = 0xF6;
        if (r == null) r = new byte[1];
        byte[] a = new byte[r.length + 6];
        a[0] = 0x5B; a[1] = f[1]; a[2] = (byte) st; a[3] = (byte) (r.length - 1);
        System.arraycopy(r, 0, a, 4, r.length);
        int c = crc(a, r.length + 4);
        a[r.length + 4] = (byte) (c >> 8);
        a[r.length + 5] = (byte) c;
        return a;
    }

    /** Payload of the answer to a 'Y' frame with data p ([4..]), or null to reject (0xF6). */
    static byte[] yCommand(Client cl, int code, byte[] p) {
        Station s = cl.sel;
        switch (code) {
            case 0x65 -> {   // write into the write buffer
                if (cl.access < 2 || p.length < 3) return null;
                int a = u(p, 0) << 8 | u(p, 1), cnt = p.length - 2;
                if (a + cnt > 4096) return null;
                if (s.wbuf == null) s.wbuf = s.cfg.clone();
                System.arraycopy(p, 2, s.wbuf, a, cnt);
                return new byte[5];
            }
            case 0x53 -> { return new byte[] {s.cfg[0xFA7], s.cfg[0xFA8], s.cfg[0xF41], s.cfg[0xF42]}; }
            case 0x99 -> {
                if (p.length < 2) return null;
                s.clientVersion = u(p, 0) | u(p, 1) << 8;
                return new byte[5];
            }
            case 0x74 -> { return higher(cl, s, u(p, 0), Arrays.copyOfRange(p, 1, p.length)); }
            default -> { return null; }
        }
    }

    static byte[] higher(Client cl, Station s, int cmd, byte[] q) {
        byte[] ack = {(byte) cmd, 0, 0, 0, 0};
        boolean full = cl.access == 2;
        switch (cmd) {
            case 1 -> {   // apply
                if (!full) return null;
                if (s.wbuf != null) setActive(s, s.wbuf);
            }
            case 2 -> { return q.length < 3 ? null : read(s.cfg, q); }
            case 3 -> {   // alarms: nBlocks, startBlock
                if (q.length < 2 || q[0] == 0 || u(q, 0) > 32 || (u(q, 0) + u(q, 1)) * 8 > s.alarm.length) return null;
                return Arrays.copyOfRange(s.alarm, u(q, 1) * 8, (u(q, 0) + u(q, 1)) * 8);
            }
            case 4 -> {   // reset SES counts and PRBS counters
                if (!full) return null;
                Arrays.fill(s.alarm, 912, 942, (byte) 0);
                Arrays.fill(s.alarm, 1000, 1004, (byte) 0);
            }
            case 5 -> {   // restart: drops the uncommitted write buffer
                if (!full) return null;
                s.wbuf = null;
            }
            case 6 -> { if (q.length < 5 || !board(s, q)) return null; }
            case 7 -> { return q.length < 1 || q[0] < 1 || q[0] > 15 ? null : mailbox(s.modem[q[0]], q[0]); }
            case 11 -> {   // store the downloaded image as main (0, running: applied) or backup (1)
                if (!full || q.length < 1 || u(q, 0) > 1) return null;
                byte[] img = s.wbuf != null ? s.wbuf : s.cfg.clone();
                s.wbuf = null;
                if (q[0] == 0) setActive(s, img); else s.backup = img;
            }
            case 12 -> { return q.length < 4 || u(q, 3) > 1 ? null : read(q[3] == 0 ? s.cfg : s.backup, q); }
            case 13, 14 -> { if (q.length < 1 || u(q, 0) > 1) return null; }
            case 15 -> {   // backup conditions 0xF72..0xF76, bit 0 of 0xF76 stays device-owned
                if (!full || q.length < 5) return null;
                System.arraycopy(q, 0, s.cfg, 0xF72, 5);
                deviceOwned(s.cfg);
                saveLocal(s);
            }
            default -> { return null; }
        }
        return ack;
    }

    static void setActive(Station s, byte[] img) {
        deviceOwned(img);
        s.cfg = img;
        s.wbuf = null;
        saveLocal(s);
    }

    static void saveLocal(Station s) {
        if (save == null || s != local) return;
        try {
            Files.write(save, s.cfg);
        } catch (IOException e) {
            System.err.println("cannot save " + save + ": " + e);
        }
    }

    static byte[] read(byte[] mem, byte[] q) {
        int a = u(q, 0) << 8 | u(q, 1), len = u(q, 2) + 1;
        return a + len > mem.length ? null : Arrays.copyOfRange(mem, a, a + len);
    }

    // ---- board messages (t-6) and the reply mailbox (t-7) ----------------------

    static boolean board(Station s, byte[] q) {
        int slot = u(q, 0), sub = u(q, 1), a = u(q, 2), b = u(q, 3);
        if (slot < 1 || slot > 15) return false;
        Modem m = s.modem[slot];
        if (sub == 9) {
            switch (b) {
                case 6, 4 -> {   // ES / UAS of interval a (255 current, 254 previous)
                    int v = m.cleared ? 0 : b == 6 ? (a * 7 + m.port * 5) % 13 : (a * 3 + m.port) % 5;
                    reply(m, b == 6 ? 249 : 251, v & 0xFF, v >> 8);
                }
                case 20 -> {     // time since start or clear
                    long min = (System.currentTimeMillis() - m.since) / 60000;
                    reply(m, 235, (int) (min % 60), (int) (min / 60 % 24));
                }
                case 19 -> { m.cleared = true; m.since = System.currentTimeMillis(); }
                case 1 -> { m.term = true; m.lastChk = -1; m.line.setLength(0); m.out.clear(); }
                case 2 -> m.term = false;
                default -> { if (b >= 48) m.port = b - 48; }   // 3: loop command, ack only
            }
        } else if (sub == 10 && m.term && (a & 0x7F) != m.lastChk) {   // terminal: a new key
            m.lastChk = a & 0x7F;
            if (b == 1) { m.line.setLength(0); m.out.clear(); }
            else if (b == 13) {
                String t = m.line.toString();
                m.line.setLength(0);
                String r = "\r\n" + t + "\r" + (t.trim().toUpperCase().startsWith("AT") ? "OK" : "ERROR") + "\r";
                r.chars().forEach(m.out::add);
            } else if (b >= 32 && b < 127) m.line.append((char) b);
        }
        return true;   // 0x0B board restart, 0x0D loops on port 2: ack only
    }

    static void reply(Modem m, int code, int d0, int d1) { m.code = code; m.d0 = d0; m.d1 = d1; }

    static byte[] mailbox(Modem m, int slot) {
        int d0 = m.d0, d1 = m.d1;
        if (m.term) {
            d0 = m.out.isEmpty() ? 0 : m.out.poll();
            if (d0 != 0) m.counter = (m.counter + 1) & 0xFF;
            d1 = m.counter;
        }
        return new byte[] {(byte) slot, (byte) m.code, (byte) d0, (byte) d1, 0};
    }
}
