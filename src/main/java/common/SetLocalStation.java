/*
 * A Swing panel for viewing and editing the station, network, event-server and identity settings
 * held in the shared byte array Mux.cfgMem. The constructor only builds the field layout, and
 * start() fills every field from fixed cfgMem offsets, so start() has to run before the values
 * shown mean anything. It also hides the admin-only rows unless Mux.ignorePass is set, and swaps
 * in a notice panel when Mux.backupCfg is set. The send button writes the fields back to the same
 * offsets and, after a password check, hands a Download to ProgressBar. Two more buttons send text
 * commands through SendCommand.
 */
package common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

public class SetLocalStation extends JPanel implements ConfigurationStart{
  JButton jButton1 = new JButton();
  /**
   * Only backupPane is created here; the other panes are built in the constructor.
   */
  JPanel netPane, statPane, allPane, backupPane = new JPanel(),localIPPane, serverIPPane, maskPane, localPortPane, serverPortPane, gatewayPane;
  JPanel macPane, activationPane, cmdPane, namePane, infoPane, trapPane, ownerPane;
  JFormattedTextField net;
  JLabel netLabel = new JLabel("Net Number*");
  JLabel macLabel = new JLabel("MAC addr*");
  JLabel cmdLabel = new JLabel("Command");
  JLabel ownerLabel = new JLabel("Owner");
  JFormattedTextField station;
  IPfield localIP, serverIP, netMask, gateway;
  JFormattedTextField localPort, serverPort, mac, activation;
  JTextField command;
  JTextField owner;
  JButton commandSend= new JButton("Send cmd");
  JButton resetButton=new JButton("Restart device");
  private JTextField stationName;
  /**
   * Device information labels, left blank until start() fills them.
   */
  JLabel firmware=new JLabel(""), rack=new JLabel(""), device=new JLabel("");
  JLabel uniqueIF=new JLabel(""), ver=new JLabel(""), slots=new JLabel("");
  JLabel commonBrd=new JLabel(""), crossStrm=new JLabel("");
  JCheckBox rs232=new JCheckBox("RS232");
  JCheckBox lan=new JCheckBox("LAN");
  JCheckBox traps=new JCheckBox("Events");
  JCheckBox snmp=new JCheckBox("SNMP");
  JLabel trapLabel=new JLabel("to: ");

  public SetLocalStation() {
    setLayout(new FlowLayout(FlowLayout.CENTER));
    allPane = new JPanel();
    allPane.setLayout(new BoxLayout(allPane, BoxLayout.Y_AXIS));
    jButton1.setText("Send to Mux");
    jButton1.addActionListener(new SetLocalStation_jButton1_actionAdapter());
    namePane=new JPanel(new FlowLayout());
    stationName = new JTextField(14);
    JLabel labelName=new JLabel("Station name");
    labelName.setLabelFor(stationName);

    namePane.add(labelName);
    namePane.add(stationName);

    trapPane=new JPanel(new FlowLayout());
    trapPane.add(traps);
    trapPane.add(trapLabel);
    trapPane.add(lan);
    trapPane.add(rs232);
    trapPane.add(snmp);
    // Both checkboxes get their own instance of the same listener, so ticking either one reruns
    // the same visibility rules.
    traps.addActionListener(new SetLocalStation_traps_actionAdapter());
    snmp.addActionListener(new SetLocalStation_traps_actionAdapter());

    netPane=new JPanel(new FlowLayout());
    NumberFormat netFormat = NumberFormat.getNumberInstance();
    net = new JFormattedTextField(netFormat);
    NumberFormatter netFormatter = new NumberFormatter(netFormat);
    netFormatter.setFormat(netFormat);
    // Edits outside 1 to 31 are not committed, so getValue() keeps the last valid number, which
    // the send button stores as a single byte.
    netFormatter.setMinimum(1);
    netFormatter.setMaximum(31);
    netFormatter.setOverwriteMode(true);
    net.setFormatterFactory(new DefaultFormatterFactory(netFormatter));
    net.setColumns(2);

    netPane.add(netLabel);
    netPane.add(net);

    statPane=new JPanel(new FlowLayout());
    NumberFormat stationFormat = NumberFormat.getNumberInstance();

    station = new JFormattedTextField(stationFormat);
    NumberFormatter stationFormatter = new NumberFormatter(stationFormat);
    stationFormatter.setFormat(stationFormat);
    stationFormatter.setMinimum(1);
    // The upper bound of 511 keeps the station number within the two bytes it is written to.
    stationFormatter.setMaximum(511);
    stationFormatter.setOverwriteMode(true);
    station.setFormatterFactory(new DefaultFormatterFactory(stationFormatter));
    station.setColumns(3);
    JLabel stationLabel = new JLabel("Station Number*");
    statPane.add(stationLabel);
    statPane.add(station);

    localIPPane=new JPanel(new FlowLayout());
    localIPPane.add(new JLabel(" Local IP address*"));
    localIP=new IPfield("0.0.0.0");
    localIPPane.add(localIP);

    serverIPPane=new JPanel(new FlowLayout());
    serverIPPane.add(new JLabel("Event server IP addr.*"));
    serverIP=new IPfield("0.0.0.0");
    serverIPPane.add(serverIP);

    maskPane=new JPanel(new FlowLayout());
    maskPane.add(new JLabel("Subnet mask*"));
    netMask=new IPfield("255.255.255.255");
    maskPane.add(netMask);

    gatewayPane=new JPanel(new FlowLayout());
    gatewayPane.add(new JLabel("      Gateway*"));
    gateway=new IPfield("0.0.0.0");
    gatewayPane.add(gateway);

    localPortPane=new JPanel(new FlowLayout());
    localPortPane.add(new JLabel(" Local port*"));
    NumberFormat localPortFormat = NumberFormat.getNumberInstance();
    localPort = new JFormattedTextField(localPortFormat);
    NumberFormatter localPortFormatter = new NumberFormatter(localPortFormat);
    localPortFormatter.setFormat(localPortFormat);
    localPortFormatter.setMinimum(0);
    localPortFormatter.setMaximum(65535);
    localPortFormatter.setOverwriteMode(true);
    localPort.setFormatterFactory(new DefaultFormatterFactory(localPortFormatter));
    localPort.setColumns(5);
    localPortPane.add(localPort);

    serverPortPane=new JPanel(new FlowLayout());
    serverPortPane.add(new JLabel("Event server port*"));
    // Uses the same format and formatter objects as the local port, so it has the same 0 to 65535
    // range.
    serverPort = new JFormattedTextField(localPortFormat);
    serverPort.setFormatterFactory(new DefaultFormatterFactory(localPortFormatter));
    serverPort.setColumns(5);
    serverPortPane.add(serverPort);

    macPane=new JPanel(new FlowLayout());
    macPane.add(macLabel);
    MaskFormatter macFormat = null;
    try{
    // In a MaskFormatter each H takes one hex digit; if the mask fails to parse, the exception is
    // swallowed and the field is built with a null formatter.
    macFormat = new MaskFormatter("HH-HH-HH-HH-HH-HH");
    }catch(ParseException e){}

    mac = new JFormattedTextField(macFormat);
    // This is only an initial value; start() replaces it with the stored address.
    mac.setValue("DD-DD-DD-DD-DD-DD");
    macPane.add(mac);

    activationPane=new JPanel(new FlowLayout());
    activationPane.add(new JLabel("Activation Code"));
    MaskFormatter actFormat = null;
    try{
    actFormat = new MaskFormatter("HH-HH-HH-HH-HH-HH");
    }catch(ParseException e){}
    activation = new JFormattedTextField(actFormat);
    activation.setValue("DD-DD-DD-DD-DD-DD");
    activationPane.add(activation);

    ownerPane=new JPanel(new FlowLayout());
    ownerPane.add(ownerLabel);
    owner= new JTextField(9);
    ownerPane.add(owner);

    cmdPane=new JPanel(new FlowLayout());
    cmdPane.add(cmdLabel);
    command= new JTextField("5901740305590425");
    command.setColumns(14);
    cmdPane.add(command);
    commandSend.addActionListener(new SetLocalStation_commandSend_actionAdapter());
    cmdPane.add(commandSend);
    resetButton.addActionListener(new NewDevice_resetButton_actionAdapter());

    // Eight grid rows, one for each information label added below.
    infoPane=new JPanel(new GridLayout(8, 0));
    infoPane.add(firmware);
    infoPane.add(rack);
    infoPane.add(device);
    infoPane.add(uniqueIF);
    infoPane.add(ver);
    infoPane.add(slots);
    infoPane.add(commonBrd);
    infoPane.add(crossStrm);

    allPane.add(namePane);
    allPane.add(statPane);
    allPane.add(localIPPane);
    allPane.add(localPortPane);
    allPane.add(maskPane);
    allPane.add(gatewayPane);
    allPane.add(trapPane);
    allPane.add(serverIPPane);
    allPane.add(serverPortPane);
    allPane.add(netPane);
    allPane.add(macPane);
    allPane.add(ownerPane);
    allPane.add(activationPane);
    allPane.add(jButton1);
    allPane.add(cmdPane);
    allPane.add(infoPane);
    allPane.add(new JLabel("* Settings required device restart"));
    allPane.add(resetButton);
    add(allPane);

    // The notice panel starts hidden; start() shows either it or allPane, never both.
    JLabel bc = new JLabel("This function is not allowed in backup configuration");
    backupPane.add(bc);
    backupPane.setVisible(false);
    add(backupPane);
  }
  public void start(){
    allPane.setVisible(!Mux.backupCfg);
    backupPane.setVisible(Mux.backupCfg);
    int [] ip = new int[4];
    // The net number, MAC, activation, owner and command rows are shown only when Mux.ignorePass
    // is set.
    netPane.setVisible(Mux.ignorePass);
    macPane.setVisible(Mux.ignorePass);
    activationPane.setVisible(Mux.ignorePass);
    ownerPane.setVisible(Mux.ignorePass);
    cmdPane.setVisible(Mux.ignorePass);
    net.setValue(Mux.B2I(Mux.cfgMem[4006]));
    // The station number is stored as two bytes, low byte first. For example, bytes of 44 at 3969
    // and 1 at 3970 give 44 + 1 * 256 = 300. The local port at 3983/3984 and the server port at
    // 3989/3990 use the same layout.
    station.setValue(Mux.B2I(Mux.cfgMem[3969]) +
                     (Mux.B2I(Mux.cfgMem[3970])) * 256);
    localPort.setValue(Mux.B2I(Mux.cfgMem[3983]) +
                       (Mux.B2I(Mux.cfgMem[3984])) * 256);
    serverPort.setValue(Mux.B2I(Mux.cfgMem[3989]) +
                       (Mux.B2I(Mux.cfgMem[3990])) * 256);

    // addresses are stored in the config with the last octet first
    for(int i = 0; i < 4; i++) {
      // The local IP spans 3971 to 3974, the mask 3975 to 3978, the gateway 3979 to 3982 and the
      // server IP 3985 to 3988, each read from its highest offset down.
      ip[i] = Mux.B2I(Mux.cfgMem[3974 - i]);
    }
    localIP.setText(IPfield.ipToString(ip));
    for(int i = 0; i < 4; i++) {
      ip[i] = Mux.B2I(Mux.cfgMem[3988 - i]);
    }
    serverIP.setText(IPfield.ipToString(ip));
    for(int i = 0; i < 4; i++) {
      ip[i] = Mux.B2I(Mux.cfgMem[3978 - i]);
    }
    netMask.setText(IPfield.ipToString(ip));
    for(int i = 0; i < 4; i++) {
      ip[i] = Mux.B2I(Mux.cfgMem[3982 - i]);
    }
    gateway.setText(IPfield.ipToString(ip));
    String st = "";
    // Builds the MAC text from offset 4012 down to 4007, padding each byte to two hex digits. For
    // example, a byte of 10 gives "a", which becomes "0a", and the bytes are joined with dashes
    // into six pairs.
    for(int i = 0; i < 6; i++) {
      String tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[4012 - i]));
      if (tmp.length() == 1) {
        tmp = "0".concat(tmp);
      }
      st = st.concat(tmp);
      if (i < 5) {
        st = st.concat("-");
      }
    }
    mac.setValue(st);

    st = "";
    for(int i = 0; i < 6; i++) {
      // The activation code uses the same six-byte reversed layout at 4064 down to 4059.
      String tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[4064 - i]));
      if (tmp.length() == 1) {
        tmp = "0".concat(tmp);
      }
      st = st.concat(tmp);
      if (i < 5) {
        st = st.concat("-");
      }
    }
    activation.setValue(st);

    stationName.setText(Mux.getStringFromCfg(3991));
    owner.setText(Mux.getStringFromCfg(4046));
    // Byte 3968 holds flags: bit 0 is RS232, bit 1 is LAN and bit 3 is SNMP.
    lan.setSelected(((Mux.cfgMem[3968] & 0x2)==2));
    rs232.setSelected(((Mux.cfgMem[3968] & 0x1)==1));
    snmp.setSelected(((Mux.cfgMem[3968] & 0x8)==8));

    firmware.setText("Firmware date: " + Mux.getStringFromCfg(4028));
    rack.setText("Rack type: " + Integer.toString(Mux.cfgMem[3904]));
    device.setText("Device type: " + Integer.toString(Mux.cfgMem[3905]));
    uniqueIF.setText("ID: "+ Integer.toString(Mux.cfgMem[3906]) + " "
                           +Integer.toString(Mux.cfgMem[3907]));
    // The software version is another two-byte value, low byte first, which Mux.versionToString
    // turns into text.
    ver.setText("Created with SW ver. "+ Mux.versionToString(Mux.B2I(Mux.cfgMem[3908]) +
                                              Mux.B2I(Mux.cfgMem[3909]) * 256));
    slots.setText( "Slots: "+ Integer.toString(Mux.cfgMem[3910]));
    commonBrd.setText("Common Board: "+ Integer.toString(Mux.cfgMem[3911]));
    crossStrm.setText("Streams: "+ Integer.toString(Mux.cfgMem[3912]));
    infoPane.setVisible(Mux.ignorePass);

    // Events count as enabled only when byte 4057 holds the character '5'; any other value means
    // off.
    boolean vis=(Mux.cfgMem[4057] == '5');
    traps.setSelected(vis);
    serverIPPane.setVisible(vis);
    // The SNMP box appears only in SNMP mode with events on, and it is forced off outside SNMP
    // mode.
    snmp.setVisible(Mux.snmpMode&&vis);
    if (!Mux.snmpMode){
      snmp.setSelected(false);
    }
    // The event server port and the LAN/RS232 choice are shown only when events are on and SNMP is
    // off.
    vis=vis && !snmp.isSelected();
    serverPortPane.setVisible(vis);
    lan.setVisible(vis);
    rs232.setVisible(vis);
    trapLabel.setVisible(vis);
  }

  /**
   * Repeats the visibility rules at the end of start() so they follow the checkboxes live; any
   * change to one copy must be made in the other.
   */
  class SetLocalStation_traps_actionAdapter implements ActionListener{
    public void actionPerformed(ActionEvent e) {
      boolean vis=traps.isSelected();
      serverIPPane.setVisible(vis);
      snmp.setVisible(Mux.snmpMode&&vis);
      if (!Mux.snmpMode){
        snmp.setSelected(false);
      }
      vis=vis && !snmp.isSelected();
      serverPortPane.setVisible(vis);
      lan.setVisible(vis);
      rs232.setVisible(vis);
      trapLabel.setVisible(vis);
    }
  }

  class SetLocalStation_jButton1_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Does nothing unless Mux.calledStationNum is 0.
      if (Mux.calledStationNum!=0)
        return;
      Mux.cfgMem[4006] = (byte)((Number)net.getValue()).intValue();
      int ii = ((Number)station.getValue()).intValue();
      // For example, station 300 splits into 300 & 0xFF = 44 at 3969 and 300 >> 8 = 1 at 3970,
      // matching how start() reads it back.
      Mux.cfgMem[3969] = (byte)(ii & 0x00FF);
      Mux.cfgMem[3970] = (byte)(ii >> 8);
      int[] ip = IPfield.stringToIP(localIP.getText());
      for(int i = 0; i < 4; i++) {
        // Octets are written in reverse, the same order start() reads them.
        Mux.cfgMem[3974 - i] = (byte) ip[i];
      }
      ip = IPfield.stringToIP(serverIP.getText());
      for(int i = 0; i < 4; i++) {
        Mux.cfgMem[3988 - i] = (byte) ip[i];
      }
      ip = IPfield.stringToIP(netMask.getText());
      for(int i = 0; i < 4; i++) {
        Mux.cfgMem[3978 - i] = (byte) ip[i];
      }
      ip = IPfield.stringToIP(gateway.getText());
      for(int i = 0; i < 4; i++) {
        Mux.cfgMem[3982 - i] = (byte) ip[i];
      }
      ii = ((Number)localPort.getValue()).intValue();
      Mux.cfgMem[3983] = (byte)(ii & 0x00ff);
      Mux.cfgMem[3984] = (byte)(ii >> 8);
      ii = ((Number)serverPort.getValue()).intValue();
      Mux.cfgMem[3989] = (byte)(ii & 0x00ff);
      Mux.cfgMem[3990] = (byte)(ii >> 8);

      String st = mac.getText();
      st = st.replaceAll("-","");
      // toByteArray is big-endian and has minimal length, so it can be shorter than six bytes or
      // carry an extra leading zero sign byte. The loop takes bytes from the end, so 4007 gets the
      // last pair of the text and missing high bytes become 0. For example, "00-00-00-00-01-02"
      // gives {0x01, 0x02}, which stores 0x02 at 4007, 0x01 at 4008, and 0 at 4009 to 4012.
      byte[] hexByte = (new BigInteger(st, 16)).toByteArray();
      for(int i = 0; i < 6; i++) {
        if (hexByte.length - i > 0) {
          Mux.cfgMem[4007 + i] = (byte) hexByte[hexByte.length - i - 1];
        }
        else {
          Mux.cfgMem[4007 + i] = 0;
        }

      }
      st = activation.getText();
      st = st.replaceAll("-","");
      hexByte = (new BigInteger(st, 16)).toByteArray();
      for(int i = 0; i < 6; i++) {
        if (hexByte.length - i > 0) {
          Mux.cfgMem[4059 + i] = (byte)hexByte[hexByte.length-i - 1];
        }
        else {
          Mux.cfgMem[4059 + i] = 0;
        }
      }
      st = stationName.getText();
      // The station name is cut to 14 characters and the owner to 9, the same widths as their text
      // fields.
      if (st.length()>14){
        st = st.substring(0,14);
      }
      Mux.putStringInCfg(st,3991);
      st = owner.getText();
      if (st.length()>9){
        st = st.substring(0,9);
      }
      Mux.putStringInCfg(st,4046);
      // Bit 2 is always set, with LAN adding 2 and RS232 adding 1. Selecting SNMP replaces the
      // whole byte with 14 (bits 1, 2 and 3), which leaves RS232 cleared.
      Mux.cfgMem[3968] = (byte)((lan.isSelected()?2:0)|(rs232.isSelected()?1:0)|4);
      Mux.cfgMem[3968] = snmp.isSelected()?(byte)(14):Mux.cfgMem[3968];
      if (traps.isSelected()){
        Mux.cfgMem[4057] = '5';
      }
      else{
        Mux.cfgMem[4057] = 0;
      }
      // The admin password is compared with the two-byte value at 4020/4021, low byte first,
      // unless Mux.ignorePass skips the check. All the edits above are already in Mux.cfgMem even
      // if the check fails; only the download is skipped.
      if ((Mux.password == (Mux.B2I(Mux.cfgMem[4020]) +
                           Mux.B2I(Mux.cfgMem[4021]) * 256)
          ) || Mux.ignorePass) {
        if (Mux.ignorePass) {
        // With ignorePass, Download(3968, 1, 127) runs with no listener; otherwise Download(3968,
        // 1, 38) runs and Set_keys is passed as the listener.
        ProgressBar.go(new Download(3968, 1, 127), null);
         }
        else{
          ProgressBar.go(new Download(3968, 1, 38), new Set_keys());
        }
      }
      else {
        JOptionPane.showMessageDialog(Mux.mainFrame, "Wrong admin password");
      }

    }
  }
  class SetLocalStation_commandSend_actionAdapter implements ActionListener{
    public void actionPerformed(ActionEvent e){
      // Sends the trimmed command text as a one-element array; the flags differ from the restart
      // button only in the first argument.
      String st = command.getText().trim();
      ProgressBar.go(new SendCommand(new String[]{st},true,true,true), null);
    }
  }

  class NewDevice_resetButton_actionAdapter implements ActionListener{
    public void actionPerformed(ActionEvent e){
      // Sends a fixed command string, with the first flag false instead of true.
      ProgressBar.go(new SendCommand(new String[]{"590174070559042500000000"},
                                   false, true, true), null);
    }
  }
}
