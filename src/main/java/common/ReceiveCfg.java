/*
 * A Swing panel for choosing the link to the device (serial port or LAN socket), picking a station
 * number, and starting a configuration receive, a route setup or an opposite-station lookup. The
 * constructor publishes the panel as Mux.recCfg and registers it with SocketIF and RS232IF as
 * their status display. Those interfaces report back through setSocStatus and setRS232Status,
 * which update the labels on the event thread and recolour the receive button. start() resyncs
 * every widget from the static state in Mux, SocketIF and RS232IF, and most user choices are
 * written straight back into that shared state.
 */
package common;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ReceiveCfg
    extends JPanel
    implements ItemListener, PropertyChangeListener, ConfigurationStart, DisplaySocketStatus, DisplayRS232Status {
  JButton receiveButton = new JButton();
  JButton getFromListButton = new JButton();
  JButton reconnectButton = new JButton();
  JButton fConnect = new JButton("Set up route");
  JButton opposite = new JButton("Get opposite station");

  JComboBox ports = new JComboBox();
  JLabel serialStatus = new JLabel();

  JRadioButton rs232 = new JRadioButton("RS232");
  JRadioButton socket = new JRadioButton("LAN");
  ButtonGroup group = new ButtonGroup();

  JComboBox stationNum = new JComboBox();
  JComboBox ftxrxHDLC = new JComboBox();
  JLabel station = new JLabel("Station:  ");
  JLabel thru = new JLabel("thru ");
  /**
   * Look-and-feel default background of the receive button, captured in jbInit before it turns
   * red; AfterUploadAdapter restores it after a successful receive.
   */
  static Color idleCol;

  /**
   * These socket fields are static, so every instance shares them, and each jbInit call replaces
   * both port fields.
   */
  static IPfield fAddress = new IPfield("0.0.0.0");
  static JFormattedTextField fDstPort;
  static JFormattedTextField fSrcPort;

  JLabel ipAddress = new JLabel("IP address");
  JLabel ipDstPort = new JLabel("Dest. Port");
  static JCheckBox ipSrcPort = new JCheckBox("Source Port");

  JLabel socketStatus = new JLabel("");

  /**
   * Route file name relative to Mux.dirForRouFiles, filled in by the station listener and used by
   * fConnect_actionPerformed.
   */
  String rouFileName = "";
  /**
   * While true, the station listener derives rouFileName from the station number; it is set back
   * to true after each selection and in start().
   */
  boolean autorouFileName = true;

  static ReceiveCfg receiveCfg;
  JPanel allPane = new JPanel();

  ActionListener reconnect;
  /**
   * Mirrors the Source Port checkbox so that start() can reapply it to the checkbox and the field.
   */
  static boolean withSourcePort = false;

  public ReceiveCfg() {
    Mux.recCfg = this;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new FlowLayout(FlowLayout.CENTER));
    allPane.setLayout(new BoxLayout(allPane, BoxLayout.Y_AXIS));
    receiveButton.setText("Receive configuration");
    idleCol = receiveButton.getBackground();
    receiveButton.addActionListener(new ReceiveCfg_receiveButton_actionAdapter(this));
    receiveCfg = this;
    // The button starts red and disabled; changeReceiveColor enables it once the active link
    // reports OK.
    receiveButton.setBackground(Color.RED);
    receiveButton.setEnabled(false);

    SocketIF.setDisplayPanel(this);
    RS232IF.setDisplayPanel(this);

    // With no serial ports, a single "none" entry keeps the list non-empty; rs232_actionPerformed
    // looks for that placeholder to rebuild the list.
    if (RS232IF.ports.size() != 0) {
      for (int i = 0; i < RS232IF.ports.size(); i++) {
        ports.addItem(RS232IF.ports.get(i));
      }
    }
    else {
      ports.addItem("none");
    }
    // Restores the saved port by a case-insensitive name match; if there is none, it falls back to
    // index 0 and saves that name instead. Every path that has ports sets RS232IF.currentItem
    // before calling RS232IF.itemStateChanged.
    if (Mux.CommPort != null) {
      boolean found = false;
      for (int i = 0; i < RS232IF.ports.size(); i++) {
        if (RS232IF.ports.get(i).toString().equalsIgnoreCase(Mux.CommPort)) {
          ports.setSelectedIndex(i);
          RS232IF.currentItem = i;
          RS232IF.itemStateChanged();
          found = true;
        }
      }
      if (!found && (RS232IF.ports.size() != 0)) { //if saved port does not exists...
        Mux.CommPort = ports.getSelectedItem().toString();
        RS232IF.currentItem = 0;
        RS232IF.itemStateChanged();
      }
    }
    else {
      if (RS232IF.ports.size() != 0) { //if saved port does not exists...
        Mux.CommPort = ports.getSelectedItem().toString();
        RS232IF.currentItem = 0;
        RS232IF.itemStateChanged();
      }
    }

    // The listener is attached after the initial selection, so the setSelectedIndex calls above do
    // not also reach itemStateChanged.
    ports.addItemListener(this);
    ftxrxHDLC.addItemListener(new ReceiveCfg_NFAS_itemAdapter());

    // A localComm of 0 means serial; any other value selects the LAN radio button.
    if (Mux.localComm == 0) {
      rs232.setSelected(true);
    }
    else {
      socket.setSelected(true);
    }
    group.add(rs232);
    group.add(socket);
    rs232.addActionListener(new ReceiveCfg_rs232_actionAdapter(this));
    socket.addActionListener(new ReceiveCfg_socket_actionAdapter(this));

    // Item index equals station number (0 to 511), and the station listener reads getSelectedIndex
    // as the number.
    stationNum.addItem("0 (Local)");
    for (int i = 1; i < 512; i++) {
      stationNum.addItem(i);
    }
    stationNum.setMaximumRowCount(20);
    stationNum.addActionListener(new stationNum_actionAdapter());

    // Stays disabled until fillNFASstreams adds at least one stream.
    ftxrxHDLC.setEnabled(false);

    // Both port fields share one formatter that accepts 0 to 65535 and uses locale grouping, so
    // 8080 may show as 8,080.
    NumberFormat fPortFormat = NumberFormat.getNumberInstance();
    fDstPort = new JFormattedTextField(fPortFormat);
    fSrcPort = new JFormattedTextField(fPortFormat);

    NumberFormatter fPortFormatter = new NumberFormatter(fPortFormat);
    fPortFormatter.setFormat(fPortFormat);
    fPortFormatter.setMinimum(0);
    fPortFormatter.setMaximum(65535);
    fPortFormatter.setOverwriteMode(true);

    fDstPort.setFormatterFactory(new DefaultFormatterFactory(fPortFormatter));
    fDstPort.setColumns(5);
    fDstPort.addPropertyChangeListener("value", this);

    fSrcPort.setFormatterFactory(new DefaultFormatterFactory(fPortFormatter));
    fSrcPort.setColumns(5);
    fSrcPort.addPropertyChangeListener("value", this);

    getFromListButton.setText("From list");
    getFromListButton.addActionListener(new ReceiveCfg_getFromListButton_actionAdapter(this));
    reconnectButton.setText("Reconnect");
    reconnect = new ReceiveCfg_reconnectButton_actionAdapter();
    reconnectButton.addActionListener(reconnect);

    fConnect.addActionListener(new ReceiveCfg_fConnect_actionAdapter(this));
    opposite.addActionListener(new ReceiveCfg_opposite_actionAdapter());

    ipSrcPort.addItemListener(new ReceiveCfg_ipSrcPort_actionAdapter());

    // Seven rows stack vertically; row 7 (the route buttons) sits between the station row and the
    // link rows.
    JPanel line1Pane = new JPanel();
    line1Pane.setLayout(new BoxLayout(line1Pane, BoxLayout.X_AXIS));

    JPanel line2Pane = new JPanel();
    line2Pane.setLayout(new BoxLayout(line2Pane, BoxLayout.X_AXIS));

    JPanel line3Pane = new JPanel();
    line3Pane.setLayout(new BoxLayout(line3Pane, BoxLayout.X_AXIS));

    JPanel line4Pane = new JPanel();
    line4Pane.setLayout(new BoxLayout(line4Pane, BoxLayout.X_AXIS));

    JPanel line5Pane = new JPanel();
    line5Pane.setLayout(new BoxLayout(line5Pane, BoxLayout.X_AXIS));

    JPanel line6Pane = new JPanel();
    line6Pane.setLayout(new BoxLayout(line6Pane, BoxLayout.X_AXIS));

    JPanel line7Pane = new JPanel();
    line7Pane.setLayout(new BoxLayout(line7Pane, BoxLayout.X_AXIS));

    line1Pane.add(receiveButton);
    line1Pane.add(Box.createHorizontalStrut(20));
    line1Pane.add(getFromListButton);

    line2Pane.add(station);
    line2Pane.add(stationNum);
    line2Pane.add(Box.createHorizontalStrut(10));
    line2Pane.add(thru);
    line2Pane.add(ftxrxHDLC);
    line2Pane.add(Box.createHorizontalStrut(10));

    line2Pane.add(Box.createHorizontalStrut(10));

    line3Pane.add(rs232);
    line3Pane.add(socket);
    line3Pane.add(Box.createHorizontalStrut(10));
    line3Pane.add(serialStatus);
    line3Pane.add(socketStatus);

    line4Pane.add(ports);
    line4Pane.add(Box.createHorizontalStrut(10));
    line4Pane.add(ipAddress);
    line4Pane.add(fAddress);

    line5Pane.add(ipDstPort);
    line5Pane.add(fDstPort);
    line5Pane.add(Box.createHorizontalStrut(20));
    line5Pane.add(ipSrcPort);
    line5Pane.add(fSrcPort);

    line7Pane.add(fConnect);
    line7Pane.add(Box.createHorizontalStrut(10));
    line7Pane.add(opposite);

    line6Pane.add(reconnectButton);

    allPane.add(line1Pane);
    allPane.add(Box.createVerticalStrut(6));
    allPane.add(line2Pane);
    allPane.add(Box.createVerticalStrut(3));
    allPane.add(line7Pane);
    allPane.add(Box.createVerticalStrut(8));

    allPane.add(line3Pane);
    allPane.add(line4Pane);
    allPane.add(line5Pane);
    allPane.add(line6Pane);

    add(allPane);
    // Socket widgets start hidden; start() applies the real visibility through enableedRS232.
    fAddress.setVisible(false);
    ipAddress.setVisible(false);
    fDstPort.setVisible(false);
    fSrcPort.setVisible(false);
    ipDstPort.setVisible(false);
    ipSrcPort.setVisible(false);
    reconnectButton.setVisible(false);

    socketStatus.setVisible(false);
  }

  /**
   * Enables the button only when the status of the link selected by Mux.localComm (0 serial, 1
   * socket, 2 HTTP) reads Status <OK>. Green is applied only over red, so the idle colour set
   * after a receive survives later OK updates.
   */
  void changeReceiveColor() {
    if ( (Mux.localComm == 0) && (RS232IF.serialStatus == "Status <OK>")
        || (Mux.localComm == 1) && (SocketIF.socketStatus == "Status <OK>")
        || (Mux.localComm == 2) && (HttpIF.socketStatus == "Status <OK>")) {
      receiveButton.setEnabled(true);
      if (receiveButton.getBackground() == Color.RED) {
        receiveButton.setBackground(Color.GREEN);
      }
    }
    else {
      receiveButton.setBackground(Color.RED);
      receiveButton.setEnabled(false);
    }
  }

  /**
   * Clears the current configuration first, then runs the upload under a progress bar;
   * AfterUploadAdapter gets "OK" on success.
   */
  public void receiveButton_actionPerformed(ActionEvent e) {
    ClearCfg.run();

    ProgressBar.go(new Upload(0, 32, 128), new AfterUploadAdapter());
  }

  public void getFromListButton_actionPerformed(ActionEvent e) {
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        StationList.createAndShowGUI();
      }
    });
  }

  /**
   * Does nothing when the route file is missing; the station listener applies the same check to
   * enable this button.
   */
  public void fConnect_actionPerformed(ActionEvent e) {
    File fl = new File(Mux.dirForRouFiles + File.separatorChar + rouFileName);
    if (fl.exists() && fl.isFile()) {
      ProgressBar.go(new MakeRoute(fl), null);
    }
  }

  /**
   * A true argument shows the serial widgets and false shows the socket widgets. When Mux.noProxy
   * is false, all of them are hidden except socketStatus, which follows only the argument.
   */
  void enableedRS232(boolean e) {
    ports.setVisible(e & Mux.noProxy);
    serialStatus.setVisible(e & Mux.noProxy);
    fAddress.setVisible(! (e) & Mux.noProxy);
    ipAddress.setVisible(! (e) & Mux.noProxy);
    fDstPort.setVisible(! (e) & Mux.noProxy);
    ipDstPort.setVisible(! (e) & Mux.noProxy);
    fSrcPort.setVisible(! (e) & Mux.noProxy);
    ipSrcPort.setVisible(! (e) & Mux.noProxy);

    reconnectButton.setVisible(! (e) & Mux.noProxy);
    socketStatus.setVisible(! (e));

    rs232.setVisible(Mux.noProxy);
    socket.setVisible(Mux.noProxy);

    getFromListButton.setVisible(Mux.noProxy);
    station.setVisible(Mux.noProxy);
    stationNum.setVisible(Mux.noProxy);
    thru.setVisible(Mux.noProxy);
    ftxrxHDLC.setVisible(Mux.noProxy);

    opposite.setVisible(Mux.noProxy);
    fConnect.setVisible(Mux.noProxy);
  }

  /**
   * The button goes red until a new serial status arrives. localComm is set before RS232IF reacts,
   * and the socket is stopped last.
   */
  public void rs232_actionPerformed(ActionEvent e) {
    receiveButton.setBackground(Color.RED);
    enableedRS232(true);
    Mux.localComm = 0;
    RS232IF.itemStateChanged();
    // The list is never empty here, since jbInit always adds at least "none"; ports plugged in
    // since then replace that placeholder.
    if (ports.getItemAt(0).toString().equals("none")) {
      ports.removeAllItems();
      if (RS232IF.ports.size() != 0) {
        for (int i = 0; i < RS232IF.ports.size(); i++) {
          ports.addItem(RS232IF.ports.get(i));
        }
        Mux.CommPort = ports.getSelectedItem().toString();
      }
      else {
        ports.addItem("none");
      }
    }
    SocketIF.stopSocket();
  }

  public void socket_actionPerformed(ActionEvent e) {
    enableedRS232(false);
    Mux.localComm = 1;
    // The serial link is stopped before the socket link is started.
    RS232IF.stopRS232();
    SocketIF.itemStateChanged();
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // A combo box selection change fires DESELECTED for the old item and SELECTED for the new one;
    // handling only the second opens the port once.
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      return;
    }
    RS232IF.currentItem = ports.getSelectedIndex();
    Mux.CommPort = ports.getSelectedItem().toString();
    RS232IF.itemStateChanged();
  }

  /**
   * autorouFileName is set first because setting the station index below runs the station
   * listener, which then rebuilds rouFileName.
   */
  public void start() {
    autorouFileName = true;
    ports.setSelectedIndex(RS232IF.currentItem);
    serialStatus.setText(RS232IF.serialStatus);
    stationNum.setSelectedIndex(Mux.calledStationNum);
    socketStatus.setText(SocketIF.socketStatus);
    SocketIF.setDisplayPanel(this);
    RS232IF.setDisplayPanel(this);

    // The socket fields are loaded only when not using a proxy, the same condition under which
    // they are shown.
    if (Mux.noProxy) {
      fDstPort.setValue(SocketIF.socketDstPort);
      fSrcPort.setValue(SocketIF.socketSrcPort);
      fAddress.setText(SocketIF.hostName);
    }

    enableedRS232(Mux.localComm == 0);

    fSrcPort.setEnabled(withSourcePort);
    ipSrcPort.setSelected(withSourcePort);

    // While the socket status starts with "Try", Reconnect and From list stay disabled.
    reconnectButton.setEnabled(! (SocketIF.socketStatus.startsWith("Try")));
    getFromListButton.setEnabled(! (SocketIF.socketStatus.startsWith("Try")));
    changeReceiveColor();
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
  }

  class ReceiveCfg_ipSrcPort_actionAdapter implements ItemListener {
    public void itemStateChanged(ItemEvent itemEvent) {
      // Any state other than DESELECTED counts as checked.
      withSourcePort = itemEvent.getStateChange() != ItemEvent.DESELECTED;
      fSrcPort.setEnabled(withSourcePort);
    }
  }

  class ReceiveCfg_opposite_actionAdapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // GetOpposite runs under a progress bar, and the adapter refreshes the station selection
      // when the bar closes.
      ProgressBar.go(new GetOpposite(), new LoadStationNum_Adapter());
    }
  }

  class LoadStationNum_Adapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String st = e.getActionCommand();
      if (st == "Close") {
        // The selection is deferred to the event thread; selecting the station also runs the
        // station listener.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            stationNum.setSelectedIndex(Mux.calledStationNum);
          }
        });
      }
    }
  }

  class ReceiveCfg_reconnectButton_actionAdapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The status is cleared, then the host and ports are copied from the fields, and then
      // SocketIF reconnects with them.
      SocketIF.socketStatus = "";
      SocketIF.hostName = fAddress.getText();
      SocketIF.socketDstPort = ( (Number) fDstPort.getValue()).intValue();
      SocketIF.socketSrcPort = ( (Number) fSrcPort.getValue()).intValue();
      SocketIF.itemStateChanged();
    }
  }

  class ReceiveCfg_NFAS_itemAdapter
      implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        return;
      }
      // Stores the data value of the chosen stream, not its index.
      Mux.txrxHDLC = ( (StreamChoice) ftxrxHDLC.getSelectedItem()).getData();
    }
  }

  /**
   * Both status setters may be called off the event thread, so they store the text in a field and
   * touch the widgets in invokeLater.
   */
  String socStatus = "";
  public void setSocStatus(String stat) {
    socStatus = stat;
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        socketStatus.setText(socStatus);
        reconnectButton.setEnabled(! (socStatus.startsWith("Try")));
        getFromListButton.setEnabled(! (SocketIF.socketStatus.startsWith("Try")));
        changeReceiveColor();
      }
    });
  }

  String rs232Status = "";
  public void setRS232Status(String stat) {
    rs232Status = stat;
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        serialStatus.setText(rs232Status);
        changeReceiveColor();
      }
    });
  }

  /**
   * Only slots whose board implements NFASconnect contribute streams; null entries are skipped.
   */
  void fillNFASstreams(int i) {
    if ( (Rack.sButton[i].anyBoard != null) && (Rack.sButton[i].anyBoard instanceof NFASconnect)) {
      StreamChoice[] sb = ( (NFASconnect) (Rack.sButton[i].anyBoard)).getNFASstreams();
      for (int j = 0; j < sb.length; j++) {
        if (sb[j] != null) {
          ftxrxHDLC.addItem(sb[j]);
          ftxrxHDLC.setEnabled(true);
        }
      }
    }
  }

  /**
   * Runs only for the local station (0). Mux.txrxHDLC is saved first because adding items fires
   * the NFAS listener, which overwrites it. Example: the saved value is 5 and the streams carry 3
   * and 5; the first add selects 3, and the loop then reselects index 1 and restores 5. If nothing
   * matches, the first stream's value stays.
   */
  public void setNFASstreams() {
    if (Mux.calledStationNum != 0) {
      return;
    }

    int tmp = Mux.txrxHDLC;
    ftxrxHDLC.removeAllItems();
    ftxrxHDLC.setEnabled(false);

    for (int i = 0; i < Rack.totalSlots; i++) {
      fillNFASstreams(i);
    }
    for (int i = 0; i < ftxrxHDLC.getItemCount(); i++) {
      if (( (StreamChoice) ftxrxHDLC.getItemAt(i)).getData() == tmp) {
        ftxrxHDLC.setSelectedIndex(i);
        Mux.txrxHDLC = tmp;
        break;
      }
    }
  }

  class stationNum_actionAdapter
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Mux.calledStationNum = (stationNum.getSelectedIndex());

      // Example: station 17 gives 17.rou. Station 0 gives an empty name, whose path is the
      // directory itself, so isFile fails and the button is disabled.
      if (autorouFileName) {
        if (Mux.calledStationNum > 0) {
          rouFileName = String.valueOf(Mux.calledStationNum) + ".rou";
        }
        else {
          rouFileName = "";
        }
      }
      File fl = new File(Mux.dirForRouFiles + File.separatorChar + rouFileName);
      if (fl.exists() && fl.isFile()) {
        fConnect.setEnabled(true);
      }
      else {
        fConnect.setEnabled(false);
      }
      // Any override of rouFileName lasts for a single selection only.
      autorouFileName = true;
    }
  }
  class AfterUploadAdapter
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {

      // On success, restores the idle colour, reads the station strings, and re-enables sending
      // for every board and for the cross table.
      if ( (e.getActionCommand() == "OK")) {
        receiveButton.setBackground(idleCol);
        InitRack.sationName = Mux.getStringFromCfg(3991);
        InitRack.sationType = Mux.getStringFromCfg(3913);
        for (int ii = 0; ii < Mux.allowSendingBrdVar.length; ii++) {
          Mux.allowSendingBrdVar[ii] = true;
        }
        Mux.allowSendingCross(true);

        // The description file is named from the mux id without its first four characters. When
        // that file is missing and HTTP is off, the name falls back to the station number.
        // Example: 0x20C gives 12.dsc, or 12b.dsc when backupCfg is set, and an empty name when
        // the number is 0.
        String filePathDescr = Mux.getMuxId(Mux.xorId).substring(4) + ".dsc";
        File fl = new File(Mux.dirForCfgFiles + File.separatorChar + filePathDescr);
        if (!fl.exists() && !Mux.http) {
          String ss;
          if (Mux.backupCfg) {
            ss = "b";
          }
          else {
            ss = "";
          }
          filePathDescr = "";
          if (Upload.selfStationNumber != 0) {
            // station number is kept in the lower 9 bits
            filePathDescr = Integer.toString(Upload.selfStationNumber & 0x1ff) + ss + ".dsc";
          }
        }
        Mux.descriptions.readFromFile(filePathDescr, Integer.toString(Upload.selfStationNumber & 0x1ff) + ".dsc", false);

        // A one-shot flag, cleared before the alarm receive is triggered by a synthetic "OK"
        // event.
        if (Mux.getAlarms) {
          Mux.getAlarms = false;
          ActionListener alarmsAction = new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms);
          alarmsAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
        }
      }
    }
  }

}
