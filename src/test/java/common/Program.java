package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/** Starts the program once per test run and drives its Swing components. */
class Program {

    static synchronized void start() {
        if (Mux.mainFrame == null) {
            new File(Mux.appData, "settings.properties").delete();
            Mux.main(new String[0]);
        }
    }

    static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static <T> T await(Supplier<T> found) {
        for (int i = 0; i < 200; i++) {
            T t = found.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
        throw new AssertionError("not found in time");
    }

    /** The first component of the given type under root, with the given text when text is not null. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void click(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, text);
        onEdt(b::doClick);
    }

    static JInternalFrame frame(String title) {
        return await(() -> {
            for (JInternalFrame f : Mux.desktopPane.getAllFrames())
                if (f.isVisible() && f.getTitle().startsWith(title)) return f;
            return null;
        });
    }

    /** Approves the file chooser that the program opened with the given file. */
    static void choose(File file) {
        JFileChooser fc = await(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, JFileChooser.class, null) != null) return find(w, JFileChooser.class, null);
            return null;
        });
        onEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }
}
