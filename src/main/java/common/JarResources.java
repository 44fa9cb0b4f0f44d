package common;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of a plug-in board jar.
 */
public class JarResources {
    String jarPath;

    public JarResources(String jarPath) {
        this.jarPath = jarPath;
    }

    /** the bytes of the entry, or null when the jar has none */
    public byte[] getResource(String name) throws IOException {
        try (ZipFile zip = new ZipFile(jarPath)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            return zip.getInputStream(entry).readAllBytes();
        }
    }
}
