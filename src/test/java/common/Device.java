package common;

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

/** The device stand-in stubs/EcoMuxStub.java as a child process, with its test hook. */
class Device {
    final int port = freePort(), http = freePort();
    final Process process;
    /** Which of the next 'Y' frames the relay spoils on its way to the device (1 = the next one, 0 = none). */
    volatile int spoil;

    Device() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/EcoMuxStub.java", "--port", "" + port, "--http", "" + http)
            .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; !(line = out.readLine()).contains("listening"); ) {
        }
        new Thread(() -> {
            try {
                out.transferTo(Writer.nullWriter());
            } catch (IOException ex) {
            }
        }).start();
    }

    static int freePort() {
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
        if (c.getResponseCode() != 200) throw new IOException("stub answered " + c.getResponseCode());
    }

    /**
     * A port that relays one connection to the stand-in; it flips the last (CRC) byte of the 'Y' frame
     * that spoil counts down to, as a noisy line would.
     */
    int relay() throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (server; Socket client = server.accept(); Socket device = new Socket("127.0.0.1", port)) {
                new Thread(() -> pump(device, client, false)).start();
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
                if (spoiling && b[0] == 'Y' && spoil > 0 && --spoil == 0) b[n - 1] ^= 1;
                out.write(b, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException ex) {
        }
    }

    void stop() {
        process.destroy();
    }
}
