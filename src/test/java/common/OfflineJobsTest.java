package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import interfaces.Com4xE1;
import interfaces.CtrlUnfr;
import interfaces.El4xe1;

/** The jobs that edit a configuration without the device. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OfflineJobsTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    static byte[] slotArea(int slot) {
        return Mux.getBytesFromCfg(0x800 + slot * 128, 128);
    }

    /** Chooses the board from the slot's "New" popup, as a user does. */
    static void insert(int slot, BoardClass board) {
        Rack rack = Mux.rack;
        Program.onEdt(() -> rack.newButton[slot].doClick());
        JPopupMenu popup = slot == 14 ? rack.popupCtrl : rack.popupBrd;
        BoardClass[] choice = slot == 14 ? Rack.boardChoiceCtrl : rack.boardChoice;
        if (ObsoleteBoards.class.isAssignableFrom(board.boardClass)) {
            Program.onEdt(() -> Program.find(rack.popupBrd, JMenuItem.class, "Obsolete").doClick());
            popup = rack.popupObsBrd;
            choice = Rack.boardChoiceO;
        }
        assertTrue(popup.isShowing());
        JMenuItem item = (JMenuItem) popup.getComponent(Arrays.asList(choice).indexOf(board));
        assertEquals(board.toString(), item.getText());
        assertTrue(Program.run(item::doClick).isEmpty());
        Program.onEdt(() -> rack.popupBrd.setVisible(false));
    }

    static List<JComponent> controls(Container c) {
        List<JComponent> list = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (x.isEnabled() && x.isShowing() && (x instanceof JCheckBox || x instanceof JComboBox && ((JComboBox<?>) x).getItemCount() > 1))
                list.add((JComponent) x);
            else if (x instanceof Container)
                list.addAll(controls((Container) x));
        }
        return list;
    }

    static void change(JComponent c) {
        if (c instanceof JCheckBox) ((JCheckBox) c).doClick();
        else ((JComboBox<?>) c).setSelectedIndex(((JComboBox<?>) c).getSelectedIndex() == 0 ? 1 : 0);
    }

    static Object state(JComponent c) {
        return c instanceof JCheckBox ? ((JCheckBox) c).isSelected() : ((JComboBox<?>) c).getSelectedIndex();
    }

    /** Inserts the board, opens its frame, changes a setting and reloads it. */
    static void tryBoard(int slot, BoardClass board) {
        insert(slot, board);
        AnyBoard anyBoard = Rack.sButton[slot].anyBoard;
        assertSame(board.boardClass, anyBoard.getClass());
        assertEquals(Color.GREEN, anyBoard.sendButton.getBackground());
        Program.run(() -> Rack.sButton[slot].doClick());
        assertTrue(Rack.sButton[slot].boardFrame.isShowing(), board.toString());
        assertEquals(Color.CYAN, Rack.sButton[slot].getBackground());

        Program.run(() -> Mux.rack.applyFunction(0));
        if (!(anyBoard instanceof CtrlUnfr)) // a board with no settings
            assertEquals(board.boardId, Mux.B2I(Mux.cfgMem[0x800 + slot * 128]), board.toString());
        boolean changed = false;
        for (JComponent c : controls(anyBoard)) {
            byte[] before = slotArea(slot);
            Program.run(() -> {
                change(c);
                Mux.rack.applyFunction(0);
            });
            if (!Arrays.equals(before, slotArea(slot))) {
                Object shown = state(c);
                Program.run(() -> {
                    change(c);
                    anyBoard.reloadFunction();
                });
                assertEquals(shown, state(c), board + " " + c + ": reload shows what the configuration holds");
                changed = true;
                break;
            }
        }
        assertTrue(changed || anyBoard instanceof CtrlUnfr, board + " has a setting");
    }

    static List<BoardClass> boards(BoardClass[]... lists) {
        List<BoardClass> all = new ArrayList<>();
        for (BoardClass[] list : lists)
            for (BoardClass b : list)
                if (b.boardClass != null) all.add(b);
        return all;
    }

    @Test
    @Order(1)
    void newDevicesOfBothKindsAndAClearedMatrix() {
        Program.newDevice("ECoDXX-32E1");
        assertEquals(8, Rack.totalSlots);
        assertEquals(32, Mux.crossTable.jComboBox[0].getItemCount());
        for (int i = 0; i < 8; i++)
            assertTrue(Rack.sButton[i].anyBoard instanceof El4xe1);

        Program.newDevice("FMXM-16");
        assertEquals(15, Rack.totalSlots);
        assertEquals(16, Mux.crossTable.jComboBox[0].getItemCount());
        assertTrue(Rack.sButton[14].anyBoard instanceof Com4xE1);

        new Conversions().makeCrossconnect((short) 5, (short) 1, (short) 7, (short) 2, (byte) 1);
        javax.swing.JInternalFrame old = Mux.crossFrame;
        Program.click(MuxTest.show("New Device"), "Clear crossconnection matrix");
        Program.await(() -> Mux.crossFrame != old && Mux.crossFrame.isShowing());
        for (int i = 0; i < 0x800; i++)
            assertEquals(0, Mux.cfgMem[i]);
    }

    @Test
    @Order(2)
    void everyBoardIsInsertedAndItsSettingsReachItsSlot() {
        Program.newDevice("FMXM-16");
        int slot = 0;
        for (BoardClass board : boards(Rack.boardChoiceM, Rack.boardChoiceO))
            tryBoard(slot++ % 14, board);
        for (BoardClass board : boards(Rack.boardChoiceCtrl))
            tryBoard(14, board);

        // racks without a cross-connect take the unframed boards
        Program.newDevice("FMXM-16");
        Program.run(() -> {
            ClearCfg.run();
            Mux.cfgMem[3912] = 0;
            Mux.cfgMem[0xF00] = (byte) CtrlUnfr.boardId;
            Mux.descriptions.readFromFile("", "", true);
        });
        Program.await(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing());
        slot = 0;
        for (BoardClass board : boards(Rack.boardChoiceU))
            tryBoard(slot++, board);
    }
}
