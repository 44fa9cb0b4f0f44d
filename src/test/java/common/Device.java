package common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/** The device stand-in stubs/EcoMuxStub.java as a child process, with its test hook. */
class Device {
    /**
     * Each port is found free and then released, so another process could take it before the child
     * binds it.
     */
    final int port = freePort(), http = freePort();
    final Process process;
    /** Which of the next 'Y' frames the relay spoils on its way to the device (1 = the next one, 0 = none). */
    volatile int spoil;

    /** Starts the stand-in with its TCP and HTTP ports and the given options. */
    Device(String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(bin("java"), "stubs/EcoMuxStub.java", "--port", "" + port, "--http", "" + http));
        command.addAll(List.of(options));
        // Error output is merged into the one stream read below, so the "listening" line is seen
        // wherever it is printed.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Ends the child even when a test class never calls stop().
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the child says it listens; if it exits first, readLine gives null and this
        // throws NullPointerException.
        for (String line; !(line = out.readLine()).contains("listening"); ) {
        }
        // Keeps draining the output, since a full pipe would stall the child.
        new Thread(() -> {
            try {
                out.transferTo(Writer.nullWriter());
            } catch (IOException ex) {
            }
        }).start();
    }

    static String bin(String tool) {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + tool;
    }

    static int freePort() {
        // Port 0 lets the system choose; the socket closes on return, which frees the port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The stand-in's configuration ("cfg") or alarm ("alarm") memory. */
    byte[] get(String memory) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + http + "/stub/" + memory).openStream()) {
            return in.readAllBytes();
        }
    }

    void put(String memory, byte[] bytes) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/stub/" + memory).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(bytes);
        // Any answer other than 200 counts as a failed write.
        if (c.getResponseCode() != 200) throw new IOException("stub answered " + c.getResponseCode());
    }

    /**
     * A port that relays one connection to the stand-in; it flips the last (CRC) byte of the 'Y' frame
     * that spoil counts down to, as a noisy line would.
     */
    int relay() throws IOException {
        // Backlog 1 on loopback only; the server is closed after its one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (server; Socket client = server.accept(); Socket device = new Socket("127.0.0.1", port)) {
                new Thread(() -> pump(device, client, false)).start();
                // Only the program-to-device direction is spoiled.
                pump(client, device, true);
            } catch (IOException ex) {
            }
        }).start();
        return server.getLocalPort();
    }

    void pump(Socket from, Socket to, boolean spoiling) {
        byte[] b = new byte[512];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(b)) > 0; ) {
                // Only a read that starts with 'Y' counts, and its last byte is flipped as the
                // CRC. With spoil = 2 the first such read passes, the second is spoiled, and spoil
                // then stays 0.
                if (spoiling && b[0] == 'Y' && spoil > 0 && --spoil == 0) b[n - 1] ^= 1;
                out.write(b, 0, n);
            }
            // Half-closing passes the end of stream on, so the other pump ends too.
            to.shutdownOutput();
        } catch (IOException ex) {
        }
    }

    void stop() {
        process.destroy();
    }

    /** The configuration proper: what lies before its checksum, which only the program computes. */
    static byte[] config(byte[] cfg) {
        // Keeps bytes 0 to 3963; a shorter array is padded with zeros.
        return java.util.Arrays.copyOf(cfg, 3964);
    }

    /** Every message the jobs printed, also those that a later step cleared. */
    static final StringBuffer log = new StringBuffer();
    /**
     * The listener is added only once per JVM, so log spans every test run so far.
     */
    static boolean following;

    static void followLog() {
        if (following) return;
        following = true;
        ExceptionMessage.taskOutput.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                try {
                    // Only insertions are kept; text later removed from the output stays in log.
                    log.append(e.getDocument().getText(e.getOffset(), e.getLength()));
                } catch (BadLocationException ex) {
                }
            }
            public void removeUpdate(DocumentEvent e) {
            }
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** Chooses LAN, types the address into the ReceiveCfg panel and clicks Reconnect; returns the status shown. */
    static String connect(int port) {
        ReceiveCfg panel = (ReceiveCfg) MuxTest.show("Receive Configuration");
        if (Mux.localComm != 1) {
            Program.click(panel, "LAN"); // which tries the last address first
            // Waits for the first LAN attempt to report before the address is changed.
            Program.await(() -> SocketIF.socketStatus.startsWith("Status"));
        }
        Program.onEdt(() -> {
            ReceiveCfg.fAddress.setText("127.0.0.1");
            ReceiveCfg.fDstPort.setValue(port);
        });
        Socketer old = SocketIF.muxSocket;
        if (old != null) {   // the closed connection reports its loss before the new one is made
            SocketIF.stopSocket();
            // Until the old listener ends, its loss report could overwrite the new status.
            Program.await(() -> !old.listeningThread.isAlive());
        }
        Program.click(panel, "Reconnect");
        Program.await(() -> SocketIF.socketStatus.startsWith("Status"));
        // An empty task queued behind the pending updates, so the label shows the final status.
        Program.onEdt(() -> { });
        return panel.socketStatus.getText();
    }

    /** Starts device jobs by the click and waits for the progress frames of n of them to end; returns what they printed. */
    static String jobs(int n, Runnable click) {
        followLog();
        // The start of this call's output within the shared log.
        int from = log.length();
        JInternalFrame old = ProgressBar.frame;
        // The click itself must not show any message.
        assertEquals(List.of(), Program.run(click));
        for (int i = 0; i < n; i++) {
            JInternalFrame last = old;
            // A frame differing from the last one seen, so a finished job's frame is not counted
            // twice.
            JInternalFrame frame = Program.await(() -> ProgressBar.frame != last && ProgressBar.frame.isVisible() ? ProgressBar.frame : null);
            // A job ends either by hiding its frame or by turning Cancel into Close; the latter is
            // clicked here.
            Program.await(() -> !frame.isVisible() || "Close".equals(ProgressBar.cancelButton.getText()));
            if (frame.isVisible()) {
                Program.onEdt(ProgressBar.cancelButton::doClick);
                Program.await(() -> !frame.isVisible());
            }
            old = frame;
        }
        return log.substring(from);
    }

    static String job(Container root, String button) {
        return jobs(1, () -> Program.find(root, AbstractButton.class, button).doClick());
    }

    /** Waits for a rack other than the old one. */
    static void awaitRack(JInternalFrame old) {
        Program.await(() -> Mux.rackFrame != old && Mux.rackFrame != null && Mux.rackFrame.isShowing());
    }

    /** Receives the configuration and waits for the rack it shows. */
    static String receive() {
        JInternalFrame old = Mux.rackFrame;
        String out = job(MuxTest.show("Receive Configuration"), "Receive configuration");
        // Only a successful receive shows a new rack; waiting after a failure would never end.
        if (ProgressBar.status.equals("OK")) awaitRack(old);
        Program.onEdt(() -> { });
        return out;
    }
}
