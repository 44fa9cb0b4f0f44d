/*
 * Builds and refreshes a Swing window that shows per-slot alarm counters, the active sync source
 * and PRBS measurement results for a rack. The constructor reads the configuration memory in
 * Mux.cfgMem to label slots and sync sources, disables the rest of the application and starts an
 * AlarmTask bound to this panel. processAlarms repaints every field from the shared Mux.alarmMem
 * bytes against the elapsed time from Mux.getTime. The static frame and panel let createAndShowGUI
 * replace any earlier window, and the Close handler stops the task, re-enables the application and
 * clears both statics.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CommonAlarms extends JPanel implements AlarmInterface {
  public JButton resetAlarmButton;
  public JButton closeAlarmButton;
  public JPanel alarmPanel;
  public JPanel measPanel;
  public JPanel alarmMeasPanel;
  public JPanel alarmNorthButtonPane;
  public JPanel alarmSouthButtonPane;
  /**
   * Shared across instances so createAndShowGUI and the Close handler can find and dispose the
   * current window; null when no alarm window is open.
   */
  static JInternalFrame alarmFrame = null;
  AlarmTask task;
  Start_actionAdapter sa = new Start_actionAdapter();
  static CommonAlarms mainPanel = null;
  /**
   * Kept between openings, so when Mux.defaultSize is false a new window reuses the last computed
   * position (0,0 until then).
   */
  static int alarmFrameX = 0;
  static int alarmFrameY = 0;
  /**
   * The five per-slot arrays hold the columns of the slot table in grid order; they are filled in
   * the constructor only when Mux.rack is set.
   */
  JTextField urgent[] = new JTextField[Rack.totalSlots];
  JTextField nurgent[] = new JTextField[Rack.totalSlots];
  JTextField urgentp[] = new JTextField[Rack.totalSlots];
  JTextField nurgentp[] = new JTextField[Rack.totalSlots];
  JTextField ok[] = new JTextField[Rack.totalSlots];
  JTextField time;
  JTextField sync;
  /**
   * Cleared when a slot button is pressed so that later processAlarms calls stop making the slot
   * table visible again.
   */
  boolean doShow = true;
  /**
   * Labels for the three configured sync choices, indexed like the three byte pairs read in the
   * constructor; processAlarms picks one by matching the live sync byte.
   */
  String source[] = {
      "", "", ""};
  JTextField allOnes = new JTextField("0");
  JTextField syncp = new JTextField("0");
  JTextField errs = new JTextField("0");
  JTextField errspr = new JTextField("0");
  JTextField okp = new JTextField("");
  NumberFormat alfor = new DecimalFormat("0.0000000");
  NumberFormat errfor = new DecimalFormat("0.00000E00");
  /**
   * Link rate in bits per second used for the BER figure; stays 0 when the measurement is not
   * configured, which also hides measPanel.
   */
  long n64 = 0;
  /**
   * Byte value that marks an external sync source, compared with both configuration and alarm
   * bytes; it differs with the board type.
   */
  int extSyncVal = 0x21;
  public CommonAlarms() {
    if (Rack.commonBoard) {
      extSyncVal = 0x30;
    } else {
      extSyncVal = 0x21;
    }
    AnyBoard curIfBoard;
    setLayout(new BorderLayout());
    doShow = true;
    alarmNorthButtonPane = new JPanel();
    alarmNorthButtonPane.setLayout(new BoxLayout(alarmNorthButtonPane,
        BoxLayout.X_AXIS));
    sync = new JTextField("");
    sync.setEditable(false);
    time = new JTextField("");
    time.setEditable(false);
    time.setHorizontalAlignment(JTextField.RIGHT);
    sync.setHorizontalAlignment(JTextField.CENTER);
    alarmNorthButtonPane.add(sync);
    alarmNorthButtonPane.add(new JSeparator(JSeparator.VERTICAL));
    alarmNorthButtonPane.add(Box.createHorizontalStrut(10));
    alarmNorthButtonPane.add(time);
    alarmNorthButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    alarmPanel = new JPanel();
    // One header row plus one row per slot, six cells each; GridLayout fills row by row in add
    // order, so the header adds below and the per-slot adds must keep the same column order.
    alarmPanel.setLayout(new GridLayout(Rack.totalSlots + 1, 6));
    JTextField txt1 = new JTextField("Slots");
    if (!Rack.commonBoard && !Rack.muxU1) {
      txt1.setText("Ports");
    }
    txt1.setEditable(false);
    txt1.setHorizontalAlignment(JTextField.CENTER);
    alarmPanel.add(txt1);
    JTextField txt2 = new JTextField("Local SES");
    txt2.setEditable(false);
    txt2.setHorizontalAlignment(JTextField.CENTER);
    alarmPanel.add(txt2);
    JTextField txt2p = new JTextField("Local SES%");
    txt2p.setEditable(false);
    txt2p.setHorizontalAlignment(JTextField.CENTER);
    alarmPanel.add(txt2p);
    JTextField txt3 = new JTextField("Remote SES");
    txt3.setEditable(false);
    txt3.setHorizontalAlignment(JTextField.CENTER);
    alarmPanel.add(txt3);
    JTextField txt3p = new JTextField(" Remote SES% ");
    txt3p.setEditable(false);
    txt3p.setHorizontalAlignment(JTextField.CENTER);
    alarmPanel.add(txt3p);
    JTextField okl = new JTextField("OK");
    okl.setEditable(false);
    okl.setHorizontalAlignment(JTextField.CENTER);
    alarmPanel.add(okl);
    int base;
    if (Mux.rack != null) {
      for (int i = 0; i < Rack.totalSlots; i++) {
        JButton jb = new JButton();
        jb.setBorder(BorderFactory.createRaisedBevelBorder());
        curIfBoard = Rack.sButton[i].anyBoard;
        if (curIfBoard != null) {
          // Each slot owns a 0x80-byte block of configuration starting at 0x800, so slot index 2
          // starts at 0x900 and its port name is read from 0x913.
          base = 0x80 * i + 0x800;
          if (!Rack.commonBoard && !Rack.muxU1) {
            String st = Mux.getStringFromCfg(base + 0x13);
            jb.setText(st);
          } else {
            jb.setText(curIfBoard.getBoardName() + "->" +
                       Integer.toString(i + 1));
          }
          // The mnemonic carries the slot number (index plus one) so Slot_actionAdapter can
          // recover it from the pressed button; slot index 0 gives mnemonic 1 and later
          // sButton[0].
          jb.setMnemonic(i + 1);
          jb.addActionListener(new Slot_actionAdapter());
          // For each of the three sync choices k, the configured source is the low byte at 3944+k
          // plus 256 times the byte at 3947+k; a board choice with that data gives a "Sync from"
          // label. The internal and external checks run after the match, so a low byte of 0 or
          // extSyncVal always overrides it, and later slots overwrite labels set by earlier ones.
          IntStringClass[] syncChoiceArr = curIfBoard.getSync();
          if (syncChoiceArr != null) {
            for (int s = 0; s < syncChoiceArr.length; s++) {
              if (syncChoiceArr[s] == null) {
                continue;
              }
              for (int k = 0; k < 3; k++) {
                if (syncChoiceArr[s].getData() ==
                    Mux.B2I(Mux.cfgMem[3944 + k]) +
                    256 * Mux.B2I(Mux.cfgMem[3947 + k])) {
                  source[k] = "Sync from " + syncChoiceArr[s].toString();
                }
                if (Mux.B2I(Mux.cfgMem[3944 + k]) == 0) {
                  source[k] = "Internal Sync";
                } else if (Mux.B2I(Mux.cfgMem[3944 + k]) ==
                           extSyncVal) {
                  source[k] = "External Sync";
                }
              }
            }
          }
        } else {
          jb.setText("Empty");
        }
        alarmPanel.add(jb);
        urgent[i] = new JTextField("0");
        urgent[i].setEditable(false);
        urgent[i].setHorizontalAlignment(JTextField.RIGHT);
        alarmPanel.add(urgent[i]);
        urgentp[i] = new JTextField("0");
        urgentp[i].setBackground(Color.WHITE);
        urgentp[i].setEditable(false);
        urgentp[i].setHorizontalAlignment(JTextField.RIGHT);
        alarmPanel.add(urgentp[i]);
        nurgent[i] = new JTextField("0");
        nurgent[i].setText("0");
        nurgent[i].setEditable(false);
        nurgent[i].setHorizontalAlignment(JTextField.RIGHT);
        alarmPanel.add(nurgent[i]);
        nurgentp[i] = new JTextField("0");
        nurgentp[i].setText("0");
        nurgentp[i].setBackground(Color.WHITE);
        nurgentp[i].setEditable(false);
        nurgentp[i].setHorizontalAlignment(JTextField.RIGHT);
        alarmPanel.add(nurgentp[i]);
        ok[i] = new JTextField("");
        ok[i].setText("");
        ok[i].setEditable(false);
        ok[i].setHorizontalAlignment(JTextField.CENTER);
        alarmPanel.add(ok[i]);
      }
    }
    measPanel = new JPanel();
    measPanel.setLayout(new GridLayout(2, 6));
    JTextField meas1 = new JTextField("PRBS");
    meas1.setEditable(false);
    meas1.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas1);
    JTextField meas2 = new JTextField("All ones");
    meas2.setEditable(false);
    meas2.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas2);
    JTextField meas3 = new JTextField("Sync loss");
    meas3.setEditable(false);
    meas3.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas3);
    JTextField meas4 = new JTextField("Errors");
    meas4.setEditable(false);
    meas4.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas4);
    JTextField meas5 = new JTextField("BER");
    meas5.setEditable(false);
    meas5.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas5);
    JTextField meas6 = new JTextField("OK");
    meas6.setEditable(false);
    meas6.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas6);
    JTextField meas7 = new JTextField("meas.");
    meas7.setEditable(false);
    meas7.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(meas7);
    allOnes.setEditable(false);
    allOnes.setBackground(Color.WHITE);
    allOnes.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(allOnes);
    syncp.setEditable(false);
    syncp.setBackground(Color.WHITE);
    syncp.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(syncp);
    errs.setEditable(false);
    errs.setBackground(Color.WHITE);
    errs.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(errs);
    errspr.setEditable(false);
    errspr.setBackground(Color.WHITE);
    errspr.setHorizontalAlignment(JTextField.CENTER);
    measPanel.add(errspr);
    okp.setEditable(false);
    okp.setHorizontalAlignment(JTextField.CENTER);
    measPanel.setBorder(BorderFactory.createEtchedBorder());
    measPanel.add(okp);
    alarmPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel alarmMeasPanel = new JPanel();
    alarmMeasPanel.setLayout(new BorderLayout());
    alarmMeasPanel.add(alarmPanel, BorderLayout.NORTH);
    alarmMeasPanel.add(measPanel, BorderLayout.SOUTH);
    JPanel alarmSouthButtonPane = new JPanel();
    alarmSouthButtonPane.setLayout(new BorderLayout());
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    resetAlarmButton = new JButton("Reset");
    closeAlarmButton = new JButton("Close");
    closeAlarmButton.addActionListener(new
                                       CloseAlarmButton_actionAdapter());
    resetAlarmButton.addActionListener(new
                                       ResetAlarmButton_actionAdapter());
    buttonPanel.add(resetAlarmButton);
    buttonPanel.add(new JSeparator(JSeparator.VERTICAL));
    buttonPanel.add(closeAlarmButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The shared exception text area is emptied before being shown here, so only messages raised
    // while this window is open appear.
    JScrollPane messagePanel = new JScrollPane(ExceptionMessage.taskOutput);
    ExceptionMessage.taskOutput.replaceRange("", 0,
                                             ExceptionMessage.taskOutput.getDocument().getLength());
    alarmSouthButtonPane.add(messagePanel, BorderLayout.CENTER);
    alarmSouthButtonPane.add(buttonPanel, BorderLayout.SOUTH);
    add(alarmNorthButtonPane, BorderLayout.NORTH);
    add(alarmMeasPanel, BorderLayout.CENTER);
    add(alarmSouthButtonPane, BorderLayout.SOUTH);
    // The disabling is deferred to the event thread, so it runs after the constructor returns; the
    // open board frame of the visible slot is included only when a slot is shown (visibleSlot is
    // 1-based, 0 meaning none).
    Mux.components.clear();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (Mux.crossFrame != null) {
          Mux.setDisabledAll(Mux.crossTable.getComponents());
        }
        if (Mux.rackFrame != null) {
          Mux.setDisabledAll(Mux.rack.getComponents());
        }
        Mux.setDisabledAll(Mux.splitPane.getComponents());
        if( (Rack.visibleSlot != 0) &&
           (Rack.sButton[Rack.visibleSlot - 1].boardFrame != null)) {
          Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot - 1].anyBoard.
                             getComponents());
        }
      }
    });
    // n64 is the configured channel count times 64000, for example 2 channels give 128000 bits per
    // second.
    if (Mux.cfgMem[3912] != 0) {
      n64 = Mux.crossTable.getN64() * 64000L;
    }
    measPanel.setVisible(n64 != 0);
    // Created last so the task only sees a panel whose fields all exist.
    task = new AlarmTask(this);
  }
  /**
   * Tears down any previous alarm window before building a new one, so at most one is tracked in
   * the statics. Building the panel starts a new AlarmTask; the frame is then centered on the
   * desktop when Mux.defaultSize is set, otherwise placed at the stored position.
   */
  public static void createAndShowGUI() {
    if (mainPanel != null) {
      mainPanel.removeAll();
    }
    if (alarmFrame != null) {
      alarmFrame.removeAll();
      alarmFrame.dispose();
    }
    mainPanel = null;
    alarmFrame = null;
    //Create and set up the window.
    alarmFrame = new JInternalFrame("Slot Alarms");
    mainPanel = new CommonAlarms();
    alarmFrame.setFrameIcon(null);
    mainPanel.setOpaque(true); //content panes must be opaque
    alarmFrame.setContentPane(mainPanel);
    alarmFrame.pack();
    if (Mux.defaultSize) {
      alarmFrameX = (Mux.desktopFrameSize.width -
                     alarmFrame.getSize().width) / 2;
      alarmFrameY = (Mux.desktopFrameSize.height -
                     alarmFrame.getSize().height) / 2;
    }
    alarmFrame.setLocation(alarmFrameX, alarmFrameY);
    Mux.desktopPane.add(alarmFrame);
    alarmFrame.setVisible(true);
  }
  /**
   * Repaints every field from the latest alarm memory. Each slot has two count bytes at 912+2i and
   * 913+2i, two flag bytes at 942+2i and 943+2i that turn the count red or yellow, and one byte at
   * 974+i whose zero value means OK. Percentages are the count over the elapsed time: a count of 3
   * with tm 600 shows 100*3/600 = "0.5000000".
   */
  public void processAlarms() {
    alarmNorthButtonPane.setVisible(true);
    if (doShow) {
      alarmPanel.setVisible(true);
    }
    time.setText(Mux.getTimeString());
    long u;
    long tm = Mux.getTime();
    for (int i = 0; i < Rack.totalSlots; i++) {
      u = Mux.B2I(Mux.alarmMem[912 + i * 2]);
      urgent[i].setText(Long.toString(u));
      if (Mux.alarmMem[942 + i * 2] != 0) {
        urgent[i].setBackground(Color.RED);
      } else {
        urgent[i].setBackground(Color.WHITE);
      }
      // Clamping keeps a percentage at or below 100; a count of 0xff or more, or a zero time,
      // shows dashes instead.
      if (u > tm) {
        u = tm;
      }
      if ( (u < 0xff) && (tm > 0)) {
        urgentp[i].setText(alfor.format(100 * (new Double(u).doubleValue()) /
                                        (new Double(tm).doubleValue())));
      } else {
        urgentp[i].setText("-----");
      }
      u = Mux.B2I(Mux.alarmMem[913 + i * 2]);
      nurgent[i].setText(Long.toString(u));
      if (Mux.alarmMem [943 + i * 2] != 0) {
        nurgent[i].setBackground(Color.YELLOW);
      } else {
        nurgent[i].setBackground(Color.WHITE);
      }
      if (u > tm) {
        u = tm;
      }
      if ( (u < 0xff) && (tm > 0)) {
        nurgentp[i].setText(alfor.format(100 * (new Double(u).doubleValue()) /
                                         (new Double(tm).doubleValue())));
      } else {
        nurgentp[i].setText("-----");
      }
      if (Mux.alarmMem[974 + i] != 0) {
        ok[i].setBackground(Color.WHITE);
        ok[i].setText("  ");
      } else {
        ok[i].setBackground(Color.GREEN);
        ok[i].setText("OK");
      }
    }
    // Checked in order: the loss flag wins, then internal sync, then external sync by board type,
    // otherwise the live byte at 990 is matched against the configured choices; a mismatch with
    // the first choice turns the field yellow and shows whichever source label matches, falling
    // back to the third.
    if (Mux.alarmMem[991] != 0) {
      sync.setBackground(Color.RED);
      sync.setText("Loss Sync");
    } else if (Mux.alarmMem[990] == 0 && Mux.cfgMem[3944] == 0) {
      sync.setBackground(Color.WHITE);
      sync.setText("Internal Sync");
    } else if (Mux.alarmMem[990] == extSyncVal &&
               Mux.cfgMem[3944] == extSyncVal &&
               !Rack.commonBoard && !Rack.muxU1) {
      sync.setBackground(Color.WHITE);
      sync.setText("External Sync");
    } else if (Mux.B2I(Mux.alarmMem[990]) == 240 &&
               Mux.B2I(Mux.cfgMem[3947]) == 240 &&
               Rack.commonBoard) {
      sync.setBackground(Color.WHITE);
      sync.setText("External Sync");
    } else {
      // Boards that are neither common nor muxU1 keep their choices at 3944 to 3946, the others at
      // 3947 to 3949, matching the two byte groups read in the constructor.
      if (!Rack.commonBoard && !Rack.muxU1) {
        if (Mux.alarmMem[990] == Mux.cfgMem[3944]) {
          sync.setBackground(Color.WHITE);
        } else {
          sync.setBackground(Color.YELLOW);
        }
        if (Mux.alarmMem[990] == Mux.cfgMem[3944]) {
          sync.setText(source[0]);
        } else if (Mux.alarmMem[990] == Mux.cfgMem[3945]) {
          sync.setText(source[1]);
        } else {
          sync.setText(source[2]);
        }
      } else {
        if (Mux.alarmMem[990] == Mux.cfgMem[3947]) {
          sync.setBackground(Color.WHITE);
        } else {
          sync.setBackground(Color.YELLOW);
        }
        if (Mux.alarmMem[990] == Mux.cfgMem[3947]) {
          sync.setText(source[0]);
        } else if (Mux.alarmMem[990] == Mux.cfgMem[3948]) {
          sync.setText(source[1]);
        } else {
          sync.setText(source[2]);
        }
      }
    }
    allOnes.setText(Integer.toString(Mux.B2I(Mux.alarmMem[1003])));
    syncp.setText(Integer.toString(Mux.B2I(Mux.alarmMem[1002])));
    // The error count is two bytes, low plus 256 times high; bytes 0x10 and 0x02 give 16 + 512 =
    // 528.
    int intVal = Mux.B2I(Mux.alarmMem[1000]) + 256 *
        Mux.B2I(Mux.alarmMem[1001]);
    errs.setText(Integer.toString(intVal));
    Double d;
    // BER is errors over bits sent: 528 errors over tm 10 at n64 128000 gives 528 / 1280000, shown
    // as "4.12500E-04"; with no time or no rate it shows zero.
    if ( (tm > 0) && (n64 > 0)) {
      d = new Double(intVal) / new Double(tm * n64);
    } else {
      d = new Double(0);
    }
    errspr.setText(errfor.format(d));
    // The measurement is OK only when all-ones, sync-loss and error counts are all zero.
    if (Mux.B2I(Mux.alarmMem[1003]) + Mux.B2I(Mux.alarmMem[1002]) +
        intVal != 0) {
      okp.setBackground(Color.WHITE);
      okp.setText("  ");
    } else {
      okp.setBackground(Color.GREEN);
      okp.setText("OK");
    }
  }
  /**
   * doShow is left as it is, so the next processAlarms shows the slot table again unless a slot
   * button has cleared doShow.
   */
  public void hideAlarms() {
    alarmNorthButtonPane.setVisible(false);
    alarmPanel.setVisible(false);
  }
  /**
   * Returns three values with the last one left at zero by array default.
   */
  public short[] getParam() {
    short[] ss = new short[3];
    ss[0] = 12;
    ss[1] = 114;
    return ss;
  }
  /**
   * Defers rebuilding the window to the event thread so it does not run inside the current event.
   */
  class Start_actionAdapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          createAndShowGUI();
        }
      });
    }
  }
  class CloseAlarmButton_actionAdapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Stopping with null hands control to no board view, unlike the slot buttons below.
      task.stop(null);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Mux.setEnabledAll();
        }
      });
      // Both statics are cleared so the next createAndShowGUI starts from an empty state instead
      // of reusing a disposed window.
      if (mainPanel != null) {
        ClearCfg.removeComp(mainPanel.getComponents());
        mainPanel.removeAll();
        mainPanel = null;
      }
      if (alarmFrame != null) {
        ClearCfg.removeComp(alarmFrame.getComponents());
        alarmFrame.removeAll();
        alarmFrame.dispose();
        alarmFrame = null;
      }
      System.gc();
    }
  }
  class ResetAlarmButton_actionAdapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Only raises the shared flag; this class does no other reset work.
      GetAlarms.resetAlarm = true;
    }
  }
  class Slot_actionAdapter
      implements ActionListener {
    /**
     * Hides the slot table, sync and time fields and stops the task, passing the chosen board's
     * alarm adapter; slot is 1-based from the mnemonic set in the constructor.
     */
    public void actionPerformed(ActionEvent e) {
      int slot = ( (JButton) e.getSource()).getMnemonic();
      doShow = false;
      alarmPanel.setVisible(false);
      sync.setVisible(false);
      time.setVisible(false);
      task.stop(Rack.sButton[slot - 1].anyBoard.alarmButton_actionAdapter);
    }
  }
}
