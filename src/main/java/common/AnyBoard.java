/*
 * Provides the shared table, buttons and alarm window for each board view, and leaves
 * board-specific content to abstract methods that subclasses implement. The constructor derives
 * this board's 128-byte block in Mux.cfgMem from the rack slot, reads the match and version bytes
 * there, and builds the Send and Alarms buttons. Table selection and focus listeners call
 * check4Send, which compares cfgMem with the static checkMem snapshot and turns the rack's send
 * buttons green on the first difference. The Alarms button disables the other views, opens an
 * internal alarm frame and starts an AlarmTask; the Close button stops the task and re-enables
 * everything.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AnyBoard
    extends JPanel implements AlarmInterface {
  public InterfaceJTable table = new InterfaceJTable();
  public JButton sendButton = new JButton();
  public JButton alarmButton = new JButton();
  public JButton resetAlarmButton;
  public JButton closeAlarmButton;
  public JPanel southButtonPane;
  public JPanel northButtonPane;
  public JPanel tableContainer = new JPanel();
  public JPanel alarmPanel;
  public JPanel alarmNorthButtonPane;
  public JPanel alarmSouthButtonPane;
  public JScrollPane alarmCenterButtonPane;
  public JInternalFrame alarmFrame;
  public JTable alarmTable;
  AlarmTask task;
  public int selectedStrm = 0;
  public int colChan = 0;
  public int colDescription = 1;
  public int colStrm = 2;
  public int colTS = 3;
  public int colTxLev = 4;
  public int colRxLev = 5;
  public int colLoop = 6;
  public int minDoubleStream = 2;
  public int maxDoubleStream = 7;

  public int slotNum = 0;
  /**
   * Selection background read from the table at construction, so focusGained can restore it after
   * focusLost has switched it to gray.
   */
  Color selColorInFocus;
  /**
   * Start of this board's 128-byte block in Mux.cfgMem, computed by setBaseInCfgFile from slotNum.
   */
  public int cfgBase;
  /**
   * Static, so shared by every board. While it is false, check4Send does nothing, and the next
   * focus gain on any board table skips its refresh and only sets the flag back to true.
   */
  static boolean dsplStrms = true;

  public JPopupMenu popupConnect;
  public JPopupMenu popupFill;
  /**
   * These fields are written by the selection listeners in setSelection. selectedMinRow and
   * selectedMaxRow bound the single row interval, and selectedCol is the lowest selected column.
   */
  public boolean validSel = false;
  public int selectedMinRow;
  public int selectedMaxRow;
  public int selectedCol;
  public JTextField mismatchedBoard;
  public JTextField mismatchedVersion;

  public String boardName = "Empty";
  public int boardId = 0;

  /**
   * Static, so the alarm frame position is shared across boards. It is recomputed to the desktop
   * centre only when Mux.defaultSize is set; otherwise the last stored values are reused.
   */
  static int alarmFrameX = 0;
  static int alarmFrameY = 0;

  /**
   * Static snapshot that check4Send compares byte for byte with Mux.cfgMem. Its 4096 entries cover
   * bytes 3928..3953 and every slot block up to byte 3967.
   */
  public static byte[] checkMem = new byte[ 4096];
  /**
   * check4Send clears this on the first difference it finds. After that, check4Send on any board
   * does no work until the flag is true again.
   */
  public static boolean needCheck = true;
  /**
   * AnyBoardTableModelListener sets this to true whenever a table reports a cell update.
   */
  public static boolean needTrack = true;

  ActionListener alarmButton_actionAdapter;
  /**
   * Passed to task.stop when the alarm frame closes. It holds CommonAlarms.mainPanel.sa when the
   * Alarms button fires with the "common" command, and null otherwise.
   */
  ActionListener back = null;
  AnyBoard anyBoard;
  public boolean ver1 = false;
  public boolean ver2 = false;
  public boolean boardMatch = true;

  public abstract String getFrameName();

  public abstract String getBoardName();

  public abstract String getIFDescription(int i);

  public abstract void changeSelection(int x);

  public abstract void clearConnections();

  public abstract int getIfBoardChannel(int i);

  public abstract void displayStrmsInCrossTable();

  public abstract void showConnection();

  public abstract void applyFunction(int x);

  public abstract void reloadFunction();

  public abstract void alarmInit();

  public abstract void addDescriptions();

  public abstract void maybeShowPopup(MouseEvent e);

  public abstract void fillSelected();

  public abstract int getBoardId();

  public abstract IntStringClass[] getSync();

  public abstract IntStringClass[] getAlarmTypes();

  public abstract ImageIcon getIcon();

  public abstract void connectIF(int x);

  public abstract void setCasInCross();

  public abstract void changeDescription(int row, String d);

  public abstract void trackDescriptions();

  public abstract String[] getIFParams(int i);

  public AnyBoard() {

    // Rack.slotId is read at construction, so it must already name this board's slot. slotNum is
    // one-based, and setBaseInCfgFile depends on it.
    slotNum = Rack.slotId + 1;
    setBaseInCfgFile();
    // The non-short-circuit | and & evaluate every operand. The board counts as matched when byte
    // cfgBase equals byte cfgBase+32, when Rack.commonBoard is false, or when nothing has been
    // uploaded.
    boardMatch = (Mux.cfgMem[cfgBase + 0] == Mux.cfgMem[cfgBase + 32]) |
        (!Rack.commonBoard) | (!Mux.uploaded);
    // ver1 and ver2 both require a match and an upload. They are true when byte cfgBase+33 is 1 or
    // 2 respectively, and any other value leaves both false.
    ver1 = ( (Mux.cfgMem[cfgBase + 33] == 1) & boardMatch &
            (Mux.uploaded));
    ver2 = ( (Mux.cfgMem[cfgBase + 33] == 2) & boardMatch & (Mux.uploaded));
    createFillPopupMenu();
    sendButton.addActionListener(new AnyBoard_sendButton_actionAdapter());
    alarmButton_actionAdapter = new AnyBoard_alarmButton_actionAdapter();
    alarmButton.addActionListener(alarmButton_actionAdapter);
    selColorInFocus = table.getSelectionBackground();
    table.getTableHeader().setReorderingAllowed(false);
    displayCorrectStrmsInCrossTableWhenFocusBoard();

    sendButton.setText("Send");
    alarmButton.setText("Alarms");
    tableContainer.setLayout(new BorderLayout());

    // Both mismatch fields start hidden, and this class never makes them visible.
    mismatchedBoard = new JTextField("Board Mismatched");
    mismatchedBoard.setEditable(false);
    mismatchedBoard.setBackground(Color.RED);
    mismatchedBoard.setVisible(false);
    mismatchedVersion = new JTextField("Version Mismatched");
    mismatchedVersion.setEditable(false);
    mismatchedVersion.setBackground(Color.RED);
    mismatchedVersion.setVisible(false);

    southButtonPane = new JPanel();
    southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
    southButtonPane.add(sendButton);
    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(alarmButton);
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(5,
        5, 5, 5));

    northButtonPane = new JPanel();
    northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.LINE_AXIS));
    northButtonPane.setBorder(BorderFactory.createEmptyBorder(5,
        5, 5, 5));
  }

  public void hideAlarms() {
    alarmNorthButtonPane.setVisible(false);
  }

  public void clearSelection() {
    table.clearSelection();
  }

  /**
   * Each slot owns 128 bytes starting at 2048. Slot 1 gives 2048, slot 2 gives 2176, and slot 15
   * gives 3840, which is the base check4Send treats specially.
   */
  public void setBaseInCfgFile() {
    cfgBase = 128 * (slotNum - 1) + 2048;
  };

  public void displayCorrectStrmsInCrossTableWhenFocusBoard() {
    // On focus gain the cross table and the connection are redrawn. When dsplStrms is false, that
    // redraw is skipped once and the flag is re-armed, so the gray selection set on focus loss
    // also stays.
    table.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        if (dsplStrms) {
          displayStrmsInCrossTable();
          table.setSelectionBackground(selColorInFocus);
          showConnection();
        }
        else {
          dsplStrms = true;
        }
      }

      public void focusLost(FocusEvent e) {
        table.setSelectionBackground(Color.gray);
      }
    });

  }

  public void setSelection() {
    // The constructor does not call this method. Once called, it tracks both the row and the
    // column selection models, so changing either one records the new range and redraws the
    // connection.
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    ListSelectionModel rowSM = table.getSelectionModel();
    ListSelectionModel colSM = table.getColumnModel().getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored, and so are empty selections, so only a
        // settled non-empty selection is handled.
        if (e.getValueIsAdjusting())
          return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          // check4Send runs before the stored indices are replaced, so it works while
          // selectedMinRow, selectedMaxRow and selectedCol still hold the previous selection.
          check4Send();
          selectedMinRow = lsm.getMinSelectionIndex();
          selectedMaxRow = lsm.getMaxSelectionIndex();
          showConnection();
          validSel = false;
          // The cross table's streamChanged flag is cleared only when config byte 3912 is nonzero.
          // The column listener below applies the same rule.
          if (Mux.cfgMem[3912] != 0) {
            Mux.crossTable.streamChanged = false;
          }
        }
      }
    });
    // Enabling both cell and column selection lets the user pick a rectangle. Its rows reach the
    // row listener and its columns reach the column listener.
    table.setCellSelectionEnabled(true);
    table.setColumnSelectionAllowed(true);
    colSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          check4Send();
          // Only the lowest selected column is kept, so a multi-column selection records just its
          // leftmost index.
          selectedCol = lsm.getMinSelectionIndex();
          showConnection();
          validSel = false;
          if (Mux.cfgMem[3912] != 0) {
            Mux.crossTable.streamChanged = false;
          }
        }
      }

    });

  }

  /**
   * Menu items are told apart by mnemonic. FillItemListener acts only on VK_1, and the Cancel item
   * has no listener, so choosing it just closes the menu.
   */
  public void createFillPopupMenu() {
    popupFill = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("Fill selected",
                                       KeyEvent.VK_1);
    menuItem.addActionListener(new FillItemListener());
    popupFill.add(menuItem);
    popupFill.addSeparator();
    popupFill.addSeparator();
    menuItem = new JMenuItem("Cancel", KeyEvent.VK_2);
    popupFill.add(menuItem);
  }

  class FillItemListener
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      int mn = ( (JMenuItem) e.getSource()).getMnemonic();
      if (mn == KeyEvent.VK_1) {
        fillSelected();
      }
    }
  }

  /**
   * Both press and release are forwarded because platforms report the popup trigger on different
   * mouse events. maybeShowPopup decides whether anything appears.
   */
  public void setMouseListener() {
    table.addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) {}

      public void mouseEntered(MouseEvent e) {}

      public void mouseExited(MouseEvent e) {}

      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }
    });
  }

  /**
   * Detects unsent edits. It first runs applyFunction for this slot, then compares bytes
   * 3928..3953 and this board's block with checkMem. The first mismatch clears the static
   * needCheck and turns the rack's send buttons green, so later calls do no work until needCheck
   * is true again.
   */
  void check4Send() {

    if (needCheck & (dsplStrms == true)) {
      applyFunction(slotNum);
      int res = cfgBase + 5;
      int loopHigh = cfgBase + 9;
      // These 26 bytes, 3928 to 3953, are compared for every board whatever its slot.
      for (int i = 3928; i < 3954; i++) {
        if (checkMem[i] != Mux.cfgMem[i]) {
          needCheck = false;
          Mux.rack.changeSendButtonsColor(Color.green);
          return;
        }
      }
      // For the board whose base is 3840, the last 4 bytes are left out, so the loop stops at 3963
      // instead of 3967.
      int e = 128;
      if (cfgBase == 3840) {
        e = e - 4;
      }
      for (int i = cfgBase; i < cfgBase + e; i++) {
        // Bytes cfgBase+5 through cfgBase+9 are skipped. For example, with cfgBase 2048,
        // differences at 2053..2057 never turn the buttons green.
        if ( (checkMem[i] != Mux.cfgMem[i]) & ( (i < res) | (i > loopHigh))) {
          needCheck = false;
          Mux.rack.changeSendButtonsColor(Color.green);
          return;
        }
      }
    }
  }

  /**
   * Adds listener to detect changes (to activate "Send").
   * @param comp Components to watch, searched recursively.
   */
  public void setComponentsListener(Component[] comp) {
    int y = comp.length;
    for (int x = 0; x < y; x++) {
      // Every Swing component is a Container, so the recursion reaches all descendants, and each
      // container still gets its own listener below.
      if (comp[x] instanceof Container) {
        setComponentsListener( ( (Container) comp[x]).getComponents());
      }
      // Each listener runs check4Send when its component loses focus.
      comp[x].addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
          check4Send();
        }
      });
    }
  }

  /**
   * Disables the main views, opens the alarm frame of this board and starts the alarm task.
   */
  public void startDisplayAlarms() {
    // The disabling is queued on the event thread, so it runs after this method has returned, once
    // the alarm frame and task already exist.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (Mux.cfgMem[3912] != 0) {
          Mux.setDisabledAll(Mux.crossTable.getComponents());
        }
        Mux.setDisabledAll(Mux.rack.getComponents());
        Mux.setDisabledAll(Mux.splitPane.getComponents());
        if (CommonAlarms.alarmFrame != null) {
          Mux.setDisabledAll(CommonAlarms.alarmFrame.getComponents());
        }
        // Rack.visibleSlot is one-based and 0 means no slot is visible, hence the -1 when indexing
        // sButton.
        if (Rack.visibleSlot != 0) {
          if (Rack.sButton[Rack.visibleSlot - 1].boardFrame != null) {
            Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot - 1].anyBoard.getComponents());
          }
        }
      }
    });

    anyBoard = this;
    alarmPanel = new JPanel();
    resetAlarmButton = new JButton("Reset");
    closeAlarmButton = new JButton("Close");
    alarmSouthButtonPane = new JPanel();
    alarmNorthButtonPane = new JPanel();
    alarmTable = new JTable();
    alarmTable.getTableHeader().setReorderingAllowed(false);
    alarmNorthButtonPane.setLayout(new BorderLayout());
    alarmSouthButtonPane.setLayout(new BoxLayout(alarmSouthButtonPane, BoxLayout.LINE_AXIS));
    alarmSouthButtonPane.add(resetAlarmButton);
    alarmSouthButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    alarmSouthButtonPane.add(closeAlarmButton);
    alarmSouthButtonPane.setBorder(BorderFactory.createEmptyBorder(5,
        5, 5, 5));
    closeAlarmButton.addActionListener(new
                                       AnyBoard_closeAlarmButton_actionAdapter());
    resetAlarmButton.addActionListener(new
                                       AnyBoard_resetAlarmButton_actionAdapter());

    // ExceptionMessage.taskOutput is a static text area shared by every alarm frame, and it is
    // emptied here so the new frame starts blank.
    alarmCenterButtonPane = new JScrollPane(ExceptionMessage.taskOutput);
    ExceptionMessage.taskOutput.replaceRange("", 0,
                                             ExceptionMessage.taskOutput.
                                             getDocument().getLength());

    alarmFrame = new JInternalFrame();
    alarmFrame.setTitle("Alarms from " + getFrameName() + " Slot " + (slotNum));
    alarmFrame.setFrameIcon(null);
    // alarmInit runs after the alarm panes and table exist and before they are placed in the
    // layout, so a subclass can fill them.
    alarmInit();

    alarmPanel.setLayout(new BorderLayout());
    alarmPanel.add(alarmNorthButtonPane, "North");
    alarmPanel.add(alarmCenterButtonPane, "Center");
    alarmPanel.add(alarmSouthButtonPane, "South");
    alarmFrame.getContentPane().add(alarmPanel);
    alarmFrame.pack();
    // For example, a desktop 1000 wide and a frame 400 wide give alarmFrameX = (1000 - 400) / 2 =
    // 300.
    if (Mux.defaultSize) {
      alarmFrameX = (Mux.desktopFrameSize.width - alarmFrame.getSize().width) /
          2;

      alarmFrameY = (Mux.desktopFrameSize.height - alarmFrame.getSize().height) /
          2;
    }
    alarmFrame.setLocation(alarmFrameX, alarmFrameY);
    Mux.desktopPane.add(alarmFrame);
    alarmFrame.setVisible(true);
    // The north pane starts hidden even after the frame is shown; hideAlarms hides it the same
    // way.
    alarmNorthButtonPane.setVisible(false);
    task = new AlarmTask(anyBoard);

  }

  class AnyBoard_sendButton_actionAdapter
      implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      Mux.rack.applyFunction(slotNum);
      // The values 2048 and 128 match the base and per-slot size used by setBaseInCfgFile.
      // ProgressBar runs the download with PostSendBoard_Adapter as the follow-up.
      Download d = new Download(2048, 15, 128);
      ProgressBar.go(d, new PostSendBoard_Adapter());
    }
  }

  class AnyBoard_alarmButton_actionAdapter
      implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      // A "common" command points back at the shared alarm panel. Any other command clears
      // Mux.components and sets back to null, and back is later handed to task.stop.
      if (e.getActionCommand() == "common") {
        back = CommonAlarms.mainPanel.sa;
      }
      else {
        Mux.components.clear();
        back = null;
      }
      startDisplayAlarms();
    }
  }

  class AnyBoard_closeAlarmButton_actionAdapter
      implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      // The task is stopped first and re-enabling is queued on the event thread. Then the panel
      // and frame are emptied, disposed and dropped, so the next open builds fresh ones.
      task.stop(back);
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Mux.setEnabledAll();
        }
      });

      ClearCfg.removeComp(alarmPanel.getComponents());
      alarmPanel.removeAll();
      alarmPanel = null;
      ClearCfg.removeComp(alarmFrame.getComponents());
      alarmFrame.removeAll();
      alarmFrame.dispose();
      alarmFrame = null;
      alarmFrame = null;
      System.gc();
    }
  }

  class AnyBoard_resetAlarmButton_actionAdapter
      implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Only raises a static flag in GetAlarms; nothing in this class clears it.
      GetAlarms.resetAlarm = true;
    }
  }

}
