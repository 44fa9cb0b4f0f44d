/*
 * A class loader over a single jar file whose parent is this class's own loader, so the parent is
 * asked for a class first and the jar is searched after it.
 */
package common;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the board class of a plug-in board jar.
 */
public class JarClassLoader extends URLClassLoader {

    public JarClassLoader(String jarPath) throws MalformedURLException {
        super(new URL[] {new File(jarPath).toURI().toURL()}, JarClassLoader.class.getClassLoader());
    }

    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        return super.loadClass(name, resolve);
    }
}
