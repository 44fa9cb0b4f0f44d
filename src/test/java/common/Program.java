package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program once per test run and drives its Swing components. */
class Program {

    /**
     * Only the first call in a JVM starts the program; later calls, and the options they pass, are
     * ignored. The settings file is deleted first so every run starts from defaults.
     */
    static synchronized void start(String... options) {
        if (Mux.mainFrame == null) {
            new File(Mux.appData, "settings.properties").delete();
            Mux.main(options);
        }
    }

    /**
     * Waits until r has run on the event thread, so it must not be called from that thread. Called
     * with an empty body, it waits until all events queued before it are handled.
     */
    static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Runs r on the event thread, closing the message dialogs it shows; returns their messages. */
    static List<String> run(Runnable r) {
        List<String> messages = new ArrayList<>();
        Set<Window> closed = new HashSet<>();
        AtomicBoolean done = new AtomicBoolean();
        // Taken before r runs, because a message dialog that r shows takes the focus.
        Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Queued rather than awaited: a modal dialog blocks r inside the event thread, and this
        // thread must keep polling to close it.
        SwingUtilities.invokeLater(() -> {
            try {
                r.run();
            } finally {
                done.set(true);
            }
        });
        while (!done.get()) {
            JDialog d = messageDialog();
            // The set keeps a dialog from being read twice while its dispose is still queued.
            if (d != null && d.isFocused() && closed.add(d)) { // closed once it has the focus, as a user does
                messages.add(String.valueOf(find(d, JOptionPane.class, null).getMessage()));
                SwingUtilities.invokeLater(d::dispose);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
        if (!closed.isEmpty() && owner instanceof javax.swing.JComponent) focus((javax.swing.JComponent) owner); // the focus comes back
        // Lets the events that r and the disposes queued run before returning.
        onEdt(() -> { });
        return messages;
    }

    /** The message dialog (JOptionPane) that is showing, or null. */
    static JDialog messageDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class, null) != null) return (JDialog) w;
        return null;
    }

    /** Every component of the given type under root. */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            // A matching component is both added and searched, so nested matches are found too.
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** Enters the password for the next login, through the Password panel. */
    static void enterPassword(String password) {
        click(MuxTest.show("Password"), "Enter Password");
        JInternalFrame frame = frame("Enter Password");
        onEdt(() -> find(frame, javax.swing.JPasswordField.class, null).setText(password));
        click(frame, "OK");
    }

    /** Opens the frame of the board in the slot (0-based), as a click on its slot button does. */
    static AnyBoard openBoard(int slot) {
        run(() -> Rack.sButton[slot].doClick());
        // Slots are 0-based here but 1-based in the message.
        if (!Rack.sButton[slot].boardFrame.isShowing()) throw new AssertionError("no frame for slot " + (slot + 1));
        return Rack.sButton[slot].anyBoard;
    }

    /** Creates a new device of the kind named as the New Device panel names it, and waits for its views. */
    static void newDevice(String kind) {
        JInternalFrame old = Mux.rackFrame;
        javax.swing.JPanel panel = MuxTest.show("New Device");
        click(panel, kind);
        click(panel, "Create new device");
        // When cfgMem[3912] is 0, no cross-connect frame is waited for.
        await(() -> Mux.rackFrame != null && Mux.rackFrame != old && Mux.rackFrame.isShowing()
            && (Mux.cfgMem[3912] == 0 || Mux.crossFrame != null && Mux.crossFrame.isShowing()));
        onEdt(() -> { });
    }

    /** A right click (popup trigger) on the cell of a table or at the middle of a component. */
    static void rightClick(javax.swing.JComponent c, int row, int col) {
        // The popup-trigger flag is set in the event itself, so listeners that test isPopupTrigger
        // react to this press on every platform.
        java.awt.Rectangle r = c instanceof javax.swing.JTable ? ((javax.swing.JTable) c).getCellRect(row, col, true) : c.getBounds();
        onEdt(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3)));
    }

    /** Chooses the item of a popup menu; returns the messages shown. */
    static List<String> menu(javax.swing.JPopupMenu popup, String text) {
        javax.swing.JMenuItem item = find(popup, javax.swing.JMenuItem.class, text);
        List<String> messages = run(item::doClick);
        onEdt(() -> popup.setVisible(false));
        return messages;
    }

    static void focus(javax.swing.JComponent c) {
        onEdt(() -> {
            Mux.mainFrame.toFront(); // a message dialog may have taken the focus
            c.requestFocus();
        });
        await(c::isFocusOwner);
        Mux.rb.delay(100); // the focus events of the window's activation come last
        onEdt(() -> { });
    }

    /** Selects rows first..last of a table column with the mouse: the click selects, then focuses the table. */
    static void select(javax.swing.JTable t, int first, int last, int col) {
        // The selection is made, cleared and made again after the focus arrives, so the table ends
        // with exactly first..last, whatever the focus change did to it.
        Runnable pick = () -> {
            t.changeSelection(first, col, false, false);
            t.changeSelection(last, col, false, true);
        };
        onEdt(pick);
        focus(t);
        onEdt(t::clearSelection);
        onEdt(pick);
    }

    /**
     * Up to 200 tries 50 ms apart, about 10 s. Both null and Boolean.FALSE mean "not yet", and
     * interrupts are ignored.
     */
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
            // Depth-first, in component order. The text is matched only on buttons, so a non-null
            // text never matches any other type.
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
        // Throws NullPointerException when no button has that text.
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
