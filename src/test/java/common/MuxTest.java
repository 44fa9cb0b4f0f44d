/*
 * Drives the main window through its function list: selecting a name in the list at the top of the
 * split pane shows one panel of the card panel below, and the tests click inside that panel. All
 * tests share the static state in Mux, so each one puts back the flags, preferences and password
 * it changed.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MuxTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    static JList<?> list() {
        return (JList<?>) ((JScrollPane) Mux.splitPane.getTopComponent()).getViewport().getView();
    }

    /**
     * Selects the name on the event thread, then returns the first visible child of the bottom
     * panel, or null if no child is visible.
     */
    static JPanel show(String name) {
        JList<?> list = list();
        JPanel cards = (JPanel) Mux.splitPane.getBottomComponent();
        Program.onEdt(() -> list.setSelectedValue(name, false));
        for (Component c : cards.getComponents())
            if (c.isVisible()) return (JPanel) c;
        return null;
    }

    @Test
    void mainWindowShowsEveryFunctionPanel() {
        assertTrue(Mux.mainFrame.isShowing());
        JPanel cards = (JPanel) Mux.splitPane.getBottomComponent();
        // Fourteen names are listed, and the i-th name must show the i-th card, so list order and
        // card order agree.
        assertEquals(14, list().getModel().getSize());
        for (int i = 0; i < 14; i++) {
            JPanel panel = show((String) list().getModel().getElementAt(i));
            assertSame(cards.getComponent(i), panel);
            assertNotNull(Program.find(panel, javax.swing.AbstractButton.class, null), panel.getClass().getName());
        }
        // ConfigurationStart panels are refreshed when shown
        Mux.backupMode = true;
        show("Send Configuration");
        assertEquals("Send current configuration (Main)", SendCfg.jButton1.getText());
        Mux.backupMode = false;
        // Showing another panel first makes the next selection of Send Configuration a real
        // change, so the panel is shown again and reads the cleared backupMode.
        show("About");
        show("Send Configuration");
        assertEquals("Send All", SendCfg.jButton1.getText());
    }

    @Test
    void directoriesAndPreferencesSurviveARestart() throws Exception {
        File cfg = new File(Mux.appData, "cfg").getCanonicalFile();
        File rou = new File(Mux.appData, "rou").getCanonicalFile();
        cfg.mkdirs();
        rou.mkdirs();
        JPanel dirs = show("Directories");
        JPanel getCfg = (JPanel) dirs.getComponent(2);
        // The click is posted without waiting, which leaves this thread free to answer the chooser
        // through Program.choose; children 2 and 4 of the Directories panel hold the two Get
        // buttons.
        SwingUtilities.invokeLater(() -> Program.find(getCfg, javax.swing.JButton.class, "Get").doClick());
        Program.choose(cfg);
        JPanel getRou = (JPanel) dirs.getComponent(4);
        SwingUtilities.invokeLater(() -> Program.find(getRou, javax.swing.JButton.class, "Get").doClick());
        Program.choose(rou);
        Program.await(() -> Mux.dirForRouFiles.equals(rou.getPath()));

        JPanel prefs = show("Preferences");
        Program.click(prefs, "Auto show alarms on start");
        Program.click(prefs, "Allow one direction");
        Program.click(prefs, "Start with last last window position");
        assertTrue(Mux.autoLoad);

        // Save, blank every field checked below, then load, so the assertions can only pass on
        // values that came back from the stored settings.
        Mux.saveSettings();
        Mux.dirForCfgFiles = Mux.dirForRouFiles = Mux.lastAbsolutePath = "";
        Mux.autoLoad = Mux.autoAlarms = Mux.allowBidir = false;
        Mux.lastWindow = true;
        Mux.loadSettings();
        new File(Mux.appData, "settings.properties").delete();

        assertEquals(cfg.getPath(), Mux.dirForCfgFiles);
        assertEquals(cfg.getPath() + File.separatorChar + ".", Mux.lastAbsolutePath);
        assertEquals(rou.getPath(), Mux.dirForRouFiles);
        assertTrue(Mux.autoLoad && Mux.autoAlarms && Mux.allowBidir);
        assertFalse(Mux.lastWindow);
        assertFalse(Mux.defaultSize);
        Mux.autoLoad = Mux.autoAlarms = Mux.allowBidir = false;
        Mux.lastWindow = Mux.defaultSize = true;
    }

    @Test
    void enteredPasswordIsTheOneTheNextLoginSends() {
        Program.enterPassword("secret");
        // The stored password is the passConvert value of the typed characters; it is set back to
        // 0 at the end because it is shared static state.
        assertEquals(Mux.passConvert("secret".toCharArray()), Mux.password);
        assertNotEquals(0, Mux.password);
        for (javax.swing.JInternalFrame frame : Mux.desktopPane.getAllFrames())
            assertFalse(frame.isVisible() && frame.getTitle().equals("Enter Password"));
        Mux.password = 0;
    }
}
