/*
 * Builds and drives the settings panel for a four-port E1 interface board, and keeps the shared
 * cross-connect table, configuration memory and description store in step with it. Each port
 * column holds a name, a choice of Stream 5 to Stream 16, on/off, HDB3/AMI, CAS and five NFAS
 * bits. The table beneath has a timeslot and description column pair per port. Port and stream
 * actions call disconnectIF on the old stream, checkForOcupiedPort on the new one and then
 * connectIF, which copies the widgets into the *Cfg arrays and claims the stream's timeslots in
 * Mux.crossTable. applyFunction packs the same settings into Mux.cfgMem, reloadFunction unpacks
 * them into the widgets, and processAlarms decodes each port's alarm bytes into the alarm table.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.Digital4MBoard;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;

public class E1x4Prt extends Digital4MBoard implements NFASconnect {
  static final public String boardName = "4xE1";
  static final public int boardId = 0x88;
  static final public int version = 0;
  static final String frameName = "Mux control + "+boardName;

  /**
   * Port most recently acted on by a stream, on/off or CAS action; displayStrmsInCrossTable uses
   * its parity.
   */
  int selectedPort=0;

  /**
   * Per-port index into the stream choice list: index 0 is labelled Stream 5 and maps to
   * cross-table stream row 4 (index plus 4, masked with 0x7F).
   */
  int[] selectedStream = new int[] { 0, 1, 2, 3 };
  /**
   * Framing flags; connectIF always sets them true, so timeslot 0 of each stream is left unclaimed
   * and the timeslot loops start at 1.
   */
  boolean[] frameOnCfg = new boolean[] { true, true, true, true };
  boolean[] casOnCfg = new boolean[] { true, true, true, true };
  /**
   * Port state as last written to the cross table by connectIF, as opposed to the live check
   * boxes; disconnectIF and clearConnections only clear a port whose flag is true.
   */
  boolean[] portOnCfg = new boolean[4];
  /**
   * Line code per port as the combo index, 0 for HDB3 and 1 for AMI; it becomes bit 0 of the
   * port's config byte.
   */
  int[] lineCodeCfg = new int[4];

  javax.swing.JPanel[] e1BankPane = new javax.swing.JPanel[4];
  javax.swing.JPanel[] farmecasPane = new javax.swing.JPanel[4];
  javax.swing.JPanel[] nfasPane = new javax.swing.JPanel[4];

  javax.swing.JTextField[] portName = new javax.swing.JTextField[4];
  BoardBox[] selectStreams = new BoardBox[4];
  javax.swing.JCheckBox[] portOn = new javax.swing.JCheckBox[4];
  javax.swing.JComboBox [] hdb3AMI = new javax.swing.JComboBox[4];
  javax.swing.JCheckBox[] casOn = new javax.swing.JCheckBox[4];
  javax.swing.JFormattedTextField [] nfas = new javax.swing.JFormattedTextField[4];
  javax.swing.JCheckBox[] nfasCheck = new javax.swing.JCheckBox[4];

  /**
   * Stream each port was last connected on, so disconnectIF can release the old stream after the
   * combo box already shows the new one.
   */
  int[] prevSelectedStream = new int[4];

  public E1x4Prt() {
    // Five-character mask limited to the digits 0 and 1, shared by all four NFAS fields.
    javax.swing.text.MaskFormatter nfasFormat = null;
    try { nfasFormat = new javax.swing.text.MaskFormatter("#####");
    } catch (ParseException e) {}
    nfasFormat.setValidCharacters("01");

    for ( int i=0; i<4; i++)
    {
      e1BankPane[i] = new javax.swing.JPanel();
      farmecasPane[i] = new javax.swing.JPanel();
      nfasPane[i] = new javax.swing.JPanel();

      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
  
      portName[i] = new javax.swing.JTextField(8);
      portName[i].addFocusListener(new El4xe1_portName(i));
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      selectStreams[i] = new BoardBox(i);
      // Twelve choices labelled Stream 5 to Stream 16; the selected index plus 4 is the
      // cross-table stream row.
      for (int j=0; j<12; j++) selectStreams[i].addItem("Stream "+(j+5)); 
      selectStreams[i].setSelectedIndex(selectedStream[i]&0x7F);
      // The listener is added after the initial selection, so setting that index does not run a
      // stream change.
      selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
      e1BankPane[i].add(selectStreams[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      prevSelectedStream[i] = selectedStream[i];
      portOn[i]=new javax.swing.JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      e1BankPane[i].add(portOn[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      hdb3AMI[i] = new javax.swing.JComboBox();
      hdb3AMI[i].addItem("HDB3");
      hdb3AMI[i].addItem("AMI");
      e1BankPane[i].add(hdb3AMI[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      casOn[i]=new javax.swing.JCheckBox("CAS");
      casOn[i].addActionListener(new CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);
      e1BankPane[i].add(farmecasPane[i]);
      e1BankPane[i].add(Box.createVerticalStrut(-5));
      nfas[i] = new javax.swing.JFormattedTextField(nfasFormat);
      // Every port starts with NFAS bits 11111 and the NFAS box unticked.
      nfas[i].setValue("11111");
      nfasCheck[i]=new javax.swing.JCheckBox("NFAS");
      nfasPane[i].add(nfas[i]);
      nfasPane[i].add(nfasCheck[i]);
      e1BankPane[i].add(nfasPane[i]);

      northButtonPane.add(e1BankPane[i]);

      northButtonPane.add(new javax.swing.JSeparator(JSeparator.VERTICAL));
    }
    table.setModel(new E1x4PrtModel(this));
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());
    // On screens shorter than 1024 pixels, the row height and button margins are tightened to fit.
    if (Mux.screenSize.height<1024) {
      table.setRowHeight(Mux.fontHeight+2); 
      sendButton.setMargin(new java.awt.Insets(0,10,0,10));
      alarmButton.setMargin(new java.awt.Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2)); 
    }


    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER); 

    // Even columns hold timeslot numbers and get narrow widths; odd columns hold descriptions.
    for (int i=0; i<4; i++) {
      table.getColumnModel().getColumn(2*i).setPreferredWidth(25);
      table.getColumnModel().getColumn(2*i+1).setPreferredWidth(100);
    }

    setMouseListener();
    setSelection();

    
    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);

    // Port names are restored only when the description store records this board's id for the
    // slot. Keys 128 to 131 are port names 1 to 4, and lower keys are channel descriptions read by
    // the table model. slotNum is used as a 1-based index, so it must already be set when this
    // constructor runs.
    if (Mux.descriptions.boardId[slotNum-1]==boardId)
    {
      for (int i=0; i<Mux.descriptions.list[slotNum-1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum-1, i);
        if (j>127 & j<132) portName[j-128].setText(Mux.descriptions.getName(slotNum-1, i));
      }
    }

    setComponentsListener(getComponents());
  }



  /**
   * Clears the description, slot and channel entries for every timeslot of the stream the port was
   * last connected on. It does nothing while portOnCfg is false, so a caller turning a port off
   * must call it before clearing that flag.
   */
  void disconnectIF(int i){
    for (int j=0; j<32; j++) if (portOnCfg[i]) {
      Mux.crossTable.clearIFdescription(prevSelectedStream[i]+4&0x7F, j);
      Mux.crossTable.slots[prevSelectedStream[i]+4&0x7F][j] = 0;
      Mux.crossTable.chans[prevSelectedStream[i]+4&0x7F][j] = 0;
    }
  }

  /**
   * Copies the port's widgets into the *Cfg arrays. If the port is on, it claims all 32 timeslots
   * of its stream for this slot with channel port*32+timeslot; for example, port 2 timeslot 5
   * gives channel 69. Framing timeslot 0, and timeslot 16 when CAS is on, are then reset to 0 so
   * they stay unconnected.
   */
  public void connectIF(int i) {
    frameOnCfg[i] = true;
    casOnCfg[i] = casOn[i].isSelected();
    portOnCfg[i] = portOn[i].isSelected();
    lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();
    // A stored value of 128 or more is kept as it is instead of being replaced by the combo index.
    if (selectedStream[i] < 128) selectedStream[i] = selectStreams[i].getSelectedIndex();
  
    // Because + binds tighter than &, this is (index+4)&0x7F; index 2 (Stream 7) gives row 6.
    int selStrm = selectedStream[i]+4&0x7F;
    for (int j=0; j<32; j++) 
      if (portOnCfg[i]) {
        Mux.crossTable.cas[selStrm] = casOnCfg[i];
        Mux.crossTable.frame[selStrm] = frameOnCfg[i];
        Mux.crossTable.slots[selStrm][j] = slotNum;
        Mux.crossTable.chans[selStrm][j] = i*32+j;
        if (casOnCfg[i] && j==16)
        {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
        if (frameOnCfg[i] && j==0)
        {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
      }
    // Recording the stream here lets the next disconnectIF release it even after the combo
    // changes.
    prevSelectedStream[i] = selectedStream[i];  
    trackDescriptions();
  }

  /**
   * Reports whether the stream in selectedStrm, which the caller must set first, already has a
   * timeslot owned by another slot or channel; timeslots this port already owns do not count. On a
   * conflict it shows a message, unticks Port On and returns true. A port whose box is unticked
   * always returns false.
   */
  boolean checkForOcupiedPort(int i) {
    if (portOn[i].isSelected()) {
      for (int j=frameOnCfg[i]?1:0; j<32; j++) {
        boolean sameCh = Mux.crossTable.slots[selectedStrm][j]==slotNum && Mux.crossTable.chans[selectedStrm][j]==i*32+j;
        if (Mux.crossTable.slots[selectedStrm][j]!=0 && !sameCh) {
          // selectedStrm is the 0-based row, so row 6 is reported as Stream 7, matching the combo
          // label.
          javax.swing.JOptionPane.showMessageDialog(Mux.mainFrame, "Stream "+(selectedStrm+1)+" is already occupied");
          portOn[i].setSelected(false);
          return true;
        }
      }
      return false;
    }
    else return false;
  }

  class El4xe1_selectStreams_actionAdapter implements ActionListener 
  {
    /**
     * The port comes from the BoardBox id given at construction; the old stream is released before
     * the new selection is checked and claimed.
     */
    public void actionPerformed(ActionEvent e) {
      BoardBox boardBox = (BoardBox) e.getSource();
      selectedPort = boardBox.getId();
      disconnectIF(selectedPort);
      selectedStrm = boardBox.getSelectedIndex()+4;
      checkForOcupiedPort(selectedPort); // a refused port is kept off, on the stream shown
      connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  class PortOn_actionAdapter implements ActionListener 
  {
    private int i;
    PortOn_actionAdapter(int _i) { i = _i; }
    /**
     * Turning a port on claims its stream unless the stream is occupied, in which case it returns
     * before refreshing the cross-table view. Turning it off releases the stream first, because
     * disconnectIF only acts while portOnCfg is still true.
     */
    public void actionPerformed(ActionEvent e) {
      if (portOn[i].isSelected()) {
        selectedPort = i;
        selectedStrm = selectStreams[selectedPort].getSelectedIndex()+4;
        if (checkForOcupiedPort(selectedPort)) return;
        connectIF(selectedPort);
      } else { disconnectIF(i); portOnCfg[i] = false; }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  class CasOn_actionAdapter implements ActionListener 
  {
    private int i;
    CasOn_actionAdapter(int _i) { i = _i; }
    /**
     * CAS changes take effect at once only on a port that is on; otherwise the box is read by the
     * next connectIF. The backtick-prefixed `CAS text marks timeslot 16 as automatic, so
     * description lookups treat it as empty. Reconnecting the port then rewrites timeslot 16 as
     * claimed or unclaimed.
     */
    public void actionPerformed(ActionEvent e) {
      selectedPort = i;
      if (portOn[i].isSelected()) {
        casOnCfg[i] = casOn[i].isSelected();
        if (casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription+i*2);
        else table.setValueAt("", 16, colDescription+i*2);
        selectedStrm = selectStreams[i].getSelectedIndex()+4;
        connectIF(selectedPort);
        Mux.crossTable.updateIFDescriptions();
      }
    }
  }



  public String toString() {
    return boardName; 
  }

  /**
   * Reads a per-slot version byte, with slots 128 bytes apart (slot 3 reads index 2337); zero
   * leaves the version out of the name.
   */
  public String getFrameName() {
    String st;
    if (Mux.cfgMem[2081+(slotNum-1)*128]==0) st = "4 Ports E1 in";
    else st="4 Ports E1 (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in ";
    return st;
  }
  
  public String getBoardName() {
    return boardName;
  }

  public javax.swing.ImageIcon getIcon() {
    return new javax.swing.ImageIcon("resources/E1x4Prt.jpg");      
  }

  /**
   * Builds a label for channel ch 0..127 from port ch/32 and timeslot ch%32, using the port name
   * or P<n> and the user description or TS<n>. For slot 3 with no port name and an empty cell, ch
   * 70 gives E1-S3-P3-TS6; a cell starting with a backtick counts as empty.
   */
  public String getIFDescription(int ch) {
    String st = "E1-";
    st += "S" + Integer.toString(slotNum);
    if (portName[ch/32].getText().length()>0) st += "-"+portName[ch/32].getText();
    else st += "-P" + Integer.toString(ch/32+1);
    String text = table.getValueAt(ch%32, ch/32*2+1).toString();
    if (text.length()>0 && ! text.substring(0,1).equalsIgnoreCase("`"))
      st += "-" + text;
    else st+="-TS" + Integer.toString(ch%32);
    return st;
  }

  /**
   * Turns a channel number into a table cell: channel 70 selects row 6 in column 5.
   */
  public void changeSelection(int row) {
    table.changeSelection(row % 32, row / 32 * 2+1, false, false);
  }
  

  public void clearConnections() {
    for( int i = 0; i < 4; i++) 
      if (portOnCfg[i]) for (int j=frameOnCfg[i]?1:0; j<32; j++) { // a port that is off holds no stream
        Mux.crossTable.clearIFdescription(selectedStream[i]+4&0x7F, j);
        Mux.crossTable.slots[selectedStream[i]+4&0x7F][j] = 0;
        Mux.crossTable.chans[selectedStream[i]+4&0x7F][j] = 0;
      }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * The port base selectedCol/2*32 plus the row; with column 3 and first selected row 4, i of 0
   * gives channel 36.
   */
  public int getIfBoardChannel(int i) {
    return i+selectedMinRow + selectedCol / 2 * 32;
  }

  /**
   * The first argument is 0 for ports P1 and P3 and 1 for P2 and P4.
   */
  public void displayStrmsInCrossTable() {
    Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
  }

  /**
   * Acts only while the table has focus. It clears both cross-table selections and shows the
   * stream of the port under the selected column. For a port that is on, it also highlights the
   * selected timeslot, unless that is framing timeslot 0. The local selectedPort hides the field,
   * so focus changes leave the field alone.
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      int selectedPort = selectedCol / 2;
      selectedStrm = selectStreams[selectedPort].getSelectedIndex()+4;
      Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
      if ((!frameOnCfg[selectedPort] || selectedMinRow>0) && portOn[selectedPort].isSelected()) {
        Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
      }
    }
  }

  public void clearSelected(){
  }

  public int getSelectedRange() {
    return 0;
  }

  /**
   * Clears this board's block with clearMuxCfg, then writes it from cfgBase: id, required version,
   * fixed bytes, then two bytes per port.
   */
  public void applyFunction(int fromSlot) {
    clearMuxCfg(fromSlot);
    Mux.cfgMem[cfgBase] = (byte)0x88;
    Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();
    Mux.cfgMem[cfgBase+2] = 0;

    Mux.cfgMem[cfgBase+34] = (byte)124;
    Mux.cfgMem[cfgBase+38] = (byte)4;
    Mux.cfgMem[cfgBase+39] = (byte)4;
    Mux.cfgMem[cfgBase+40] = (byte)2;
    Mux.cfgMem[cfgBase+41] = (byte)0x55;
    Mux.cfgMem[cfgBase+42] = (byte)0x2A;
    Mux.cfgMem[cfgBase+43] = (byte)7;

    for (int i=0; i<4; i++) {
      // The stream byte holds the combo index plus 2; reloadFunction masks it with 0xF and
      // subtracts 2.
      Mux.cfgMem[cfgBase+53+i*2] = (byte)(selectedStream[i]+2);
      // Bit 0 is the line code, bit 2 Port On and bit 3 CAS; AMI with the port on and CAS on gives
      // 1|4|8 = 13.
      Mux.cfgMem[cfgBase+54+i*2] = (byte)((byte)hdb3AMI[i].getSelectedIndex()|(portOn[i].isSelected()? 4:0)|(casOn[i].isSelected()? 8:0));

      // Reads the five NFAS digits most significant first, so 10100 gives 20.
      int bits = 0;
      String st = nfas[i].getValue().toString();
      for (int j=0; j<st.length(); j++) {
        String digitText = st.substring(j, j+1);
        int bit = Integer.parseInt(digitText);
        bits <<= 1; 
        bits |= bit;
      }
      if (portOn[i].isSelected()) {
        // NFAS bits are stored inverted per cross-table stream row: 20 is written as 11, and the
        // default 11111 as 0.
        Mux.cfgMem[selectedStream[i]+4+3928] = (byte)(bits^0x1f);
        // A 16-bit mask has one bit per stream row, spread over byte 3952 (low) and byte 3953
        // (high). A ticked NFAS box clears the bit and an unticked one sets it. For row 6, k is
        // 64, and ticking ANDs 3952 with 0xBF and 3953 with 0xFF.
        int k=(1<<(selectedStream[i]+4));
        if (nfasCheck[i].isSelected()) {
          k^=0xFFFF;
          Mux.cfgMem[3952]&=(byte)k;
          Mux.cfgMem[3953]&=(byte)(k>>8);
        } else {
          Mux.cfgMem[3952]|=(byte)k;
          Mux.cfgMem[3953]|=(byte)(k>>8);
        }
      }
    }

    // Bit k of sh is set when sync entry k matches the 16-bit value in byte 3944 (low) and byte
    // 3947 (high). The loop reads the entries from the last one, so entry 0 lands in bit 0. With
    // entries for P2 and P4 and a match on P4, sh is 2.
    int sh = 0;
    IntStringClass[] syncChoiceArr = getSync();
    if (syncChoiceArr != null) {
      for (int s=0; s<syncChoiceArr.length; s++) {
        sh <<= 1;
        if (syncChoiceArr[syncChoiceArr.length-s-1].getData() == Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947])) sh |= 0x01;
      }
    }
    Mux.cfgMem[cfgBase+44] = (byte)sh;
  }

  public int getBoardId() {
    return boardId;
  }

  /**
   * Reverses applyFunction, unpacking each port's config byte, stream byte, NFAS bits and mask bit
   * into the *Cfg arrays and widgets. For ports that are on, it also records slotNum*16+port in
   * crossTable.rmtCtrl.
   */
  public void reloadFunction() {
    for( int i = 0; i < 4; i++) { 
      casOnCfg[i] = (Mux.cfgMem[cfgBase+54+i*2] & 0x8) != 0;
      lineCodeCfg[i] = Mux.cfgMem[cfgBase+54+i*2] & 1;
      portOnCfg[i] = (Mux.cfgMem[cfgBase+54+i*2] & 4) != 0;
      casOn[i].setSelected(casOnCfg[i]);
      hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
      portOn[i].setSelected(portOnCfg[i]);
      selectedStream[i] = (Mux.B2I(Mux.cfgMem[cfgBase+53+i*2])&0xF)-2;
      // A masked stream value below 2 would give a negative index, so it falls back to Stream 5.
      if (selectedStream[i]<0) selectedStream[i]=0;
      prevSelectedStream[i] = selectedStream[i];
      selectStreams[i].setSelectedIndex(selectedStream[i]);
      String st="11111";
      if (portOn[i].isSelected()) {
        Mux.crossTable.rmtCtrl[selectedStream[i]+4] = slotNum*16+i;
        // Undoes the inversion; toBinaryString drops leading zeros, so 3 becomes 11 and is padded
        // to 00011.
        st=Integer.toBinaryString((Mux.cfgMem[selectedStream[i]+4+3928]&0x1f)^0x1f);
        if (st.length()<5) {
          String ss="00000".substring(st.length());
          st=ss.concat(st);
        }
        int k=(Mux.B2I(Mux.cfgMem[3952])+256*Mux.B2I(Mux.cfgMem[3953])>>(selectedStream[i]+4));
        // A cleared mask bit means NFAS is on, matching applyFunction.
        nfasCheck[i].setSelected((k&1)==0);
      } else nfasCheck[i].setSelected(false);

      nfas[i].setValue(st);
      // Only the exact `CAS marker is removed, so a description typed into timeslot 16 survives.
      if (casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription+i*2);
      else if ("`CAS".equals(table.getValueAt(16, colDescription+i*2))) table.setValueAt("", 16, colDescription+i*2);
    }
  }

  public void alarmInit() {
    alarmTable.setModel(new AlarmE1x4PrtModel());
    for (int i=0; i<4; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
    super.alarmInit();
  }

  /**
   * Each port's alarm data is 16 bytes at (slotNum-1)*64+port*16, and the first byte holds the
   * flags. No signal hides every other indication. AIS or lost frame hides slips, CRC and remote
   * alarms but still shows code errors. The remote multiframe alarm shows only with CAS on and no
   * remote alarm.
   */
  public void processAlarms() {
    super.processAlarms();
    // Rows 10 and 11 are not blanked, because the SES rows are rewritten below for every port,
    // even one that is off.
    for (int i=0; i<4; i++)
      for (int j=0; j<10; j++) {
        alarmTable.setValueAt("", j, i);
      }
    for (int i=0; i<4; i++) {
      int b = (slotNum-1)*64+i*16;
      if (portOn[i].isSelected()) {
        if ((Mux.alarmMem[b]&1)!=0) alarmTable.setValueAt("!", 0, i);
        else {
          alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+2]), 7, i);
          if ((Mux.alarmMem[b]&2)!=0) alarmTable.setValueAt("?", 1, i);
          else if ((Mux.alarmMem[b]&4)!=0) alarmTable.setValueAt("!", 2, i);
          else {
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+1]), 6, i);
            if ((Mux.alarmMem[b]&0x40)!=0) alarmTable.setValueAt("No MFAS", 8, i);
            else {
              // The 16-bit counters are stored low byte first.
              alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+3])+256*Mux.B2I(Mux.alarmMem[b+4]), 8, i);
              alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+11])+256*Mux.B2I(Mux.alarmMem[b+12]), 9, i);
            }
            if ((Mux.alarmMem[b]&8)!=0) alarmTable.setValueAt("?", 3, i);
            if (casOn[i].isSelected()) {
              if ((Mux.alarmMem[b]&0x10)!=0) alarmTable.setValueAt("!", 4, i);
              else if ((Mux.alarmMem[b]&0x20)!=0&&(Mux.alarmMem[b]&8)==0) alarmTable.setValueAt("?", 5, i);
            }
          }
        }
      } else alarmTable.setValueAt("Off", 0, i);
      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 10, i);
      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 11, i);
    }
  }

  /**
   * Saves descriptions under keys port*32+timeslot (0..127) and port names under 128..131, the
   * same keys the constructor and table model read back; blank cells are skipped.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum-1]=boardId;
    for (int i=0; i<32; i++) {
      String st = table.getValueAt(i, 1).toString().trim();
      if (st.length()>0) Mux.descriptions.add(slotNum-1, i, st);
      st = table.getValueAt(i, 3).toString().trim();
      if (st.length()>0) Mux.descriptions.add(slotNum-1, i+32, st);
      st = table.getValueAt(i, 5).toString().trim();
      if (st.length()>0) Mux.descriptions.add(slotNum-1, i+64, st);
      st = table.getValueAt(i, 7).toString().trim();
      if (st.length()>0) Mux.descriptions.add(slotNum-1, i+96, st);
    }
    for (int i=0; i<4; i++) {
      String st = portName[i].getText().trim();
      if (st.length()>0) Mux.descriptions.add(slotNum-1, i+128, st);
    }
  }

  class El4xe1_portName implements java.awt.event.FocusListener {
    int id;
	  El4xe1_portName(int _id) { id = _id; }
	  public void focusGained(java.awt.event.FocusEvent e) {}
    /**
     * getIFDescription uses the port name, so leaving a name field sets needTrack.
     */
    public void focusLost(java.awt.event.FocusEvent e) {
      needTrack = true;
    }
  }


  /**
   * The fill menu appears only over description columns, which are the odd ones.
   */
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger() && selectedCol % 2 == 1)
      popupFill.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Copies the first selected description down to the last selected row in the same column.
   */
  public void fillSelected() {
    if (selectedCol % 2 == 1) {
      Object o = table.getValueAt(selectedMinRow,selectedCol);
      for (int i=selectedMinRow; i<=selectedMaxRow; i++)
        table.setValueAt(o,i,selectedCol);
    }
  }

  public void setFromCross(int ch, int stm, int ts) {
  }


  /**
   * Returns one entry per port that is on, or null when none is. Each key is
   * 256*(slotNum*16+port)+0x18 with a 1-based port, so slot 2 P3 gives 8984; applyFunction
   * compares these keys with the stored sync value.
   */
  public IntStringClass[] getSync() {
    int p=0;
    for( int i = 0; i < 4; i++)
      if (portOn[i].isSelected()) p++;
    if (p==0) return null;
    IntStringClass[] sb = new IntStringClass[p];
    p=0;
    for( int i = 0; i < 4; i++)
      if (portOn[i].isSelected())
      {
        int prt = 256*(slotNum*16+(i+1))+0x18;
        sb[p] = new IntStringClass(prt,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
        p++;
      }
    return sb;
  }

  /**
   * Always four entries, whether or not the ports are on, keyed (slotNum-1)*16+port index; slot 2
   * P1 gives 16.
   */
  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[4];
    for( int i = 0; i < 4; i++)
    {
      int prt = (slotNum-1)*16+i;
      sb[i] = new IntStringClass(prt,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
    }
    return sb;
  }

  /**
   * Only sets CAS flags; streams of ports without CAS are left as they are.
   */
  public void setCasInCross() {
    for( int i = 0; i < 4; i++)
      if (casOn[i].isSelected())
        Mux.crossTable.cas[selectedStream[i]+4&0x7F] = true;
  }

  /**
   * Writes an automatic description only over an empty or backtick-prefixed cell, so typed
   * descriptions are kept.
   */
  public void changeDescription(int ch, String des) {
    String text=table.getValueAt(ch%32, ch/32*2+1).toString();
    if ( text.length() == 0 || text.substring(0, 1).equalsIgnoreCase("`")) table.setValueAt(des, ch%32, ch/32*2+1);
  }

  /**
   * Runs for all four ports, on or off; index+5 is the 1-based stream, so strm-1 is the
   * cross-table row.
   */
  public void trackDescriptions() {
    for (int i=0; i<4; i++) {
      int strm = selectStreams[i].getSelectedIndex()+5;
      for (int j=frameOnCfg[i]?1:0; j<32; j++)
        Mux.crossTable.putIFdescription(strm-1,j);
    }
  }

  /**
   * Four entries by port, null for ports that are off, each with the 1-based stream number shown
   * in its combo (index 2 gives 7).
   */
  public StreamChoice[] getNFASstreams()
  {
    StreamChoice[] sb = new StreamChoice[4];
    for( int i = 0; i < 4; i++)
    {
      if (portOn[i].isSelected()) {
        int strm = selectStreams[i].getSelectedIndex()+5;
        sb[i] = new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
      }
      else sb[i] = null;
    }
    return sb;
  }

  /**
   * Returns the port number 1..4, the timeslot, the port name and the user description; the
   * description is empty when the cell is blank or a backtick marker.
   */
  public String [] getIFParams(int ch) {
    String[] param = new String[4];
    param[0]=Integer.toString(ch/32+1);
    param[1]=Integer.toString(ch%32);
    param[2]=portName[ch/32].getText();
    param[3]="";
    String text=table.getValueAt(ch%32, ch/32*2+1).toString();
    if ( text.length() > 0 && ! text.substring(0, 1).equalsIgnoreCase("`")) param[3] = text;
    return param;
  }

  /**
   * Has 32 rows, one per timeslot, with a number and description column pair per port. A stored
   * description for key j goes to row j%32, column j/32*2+1, so key 70 lands in row 6, column 5.
   */
  class E1x4PrtModel extends InterfaceTableModel
  {
    E1x4Prt parent;
    E1x4PrtModel(E1x4Prt _parent)
    {
      parent = _parent;
      columnNames = new String[]{ "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description" };
      data = new Object[32][8];
      for( int i = 0; i < 32; i++)
      {
        data[i][0] = i;      data[i][1] = "";
        data[i][2] = i;      data[i][3] = "";
        data[i][4] = i;      data[i][5] = "";
        data[i][6] = i;      data[i][7] = "";
      }
      if (Mux.descriptions.boardId[parent.slotNum-1]==boardId)
      {
        for (int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum-1, i);
          if (j<128) data[j%32][j/32*2+1] = Mux.descriptions.getName(parent.slotNum-1, i);
        }
      }
    }

    public boolean isReturnToolTip(int col)
    {
      // A tooltip is offered for columns whose parity equals colDescription.
      if (col%2 == parent.colDescription) return true;
      else return false;
    }

    public boolean isCellEditable(int row, int col)
    {
      // Timeslot number columns are read-only and description columns are editable.
      if (col%2 == 0) return false;
      else return true;
    }
  }

  /**
   * Twelve alarm rows with one value column per port and a label column; processAlarms fills each
   * row by these labels.
   */
  class AlarmE1x4PrtModel extends InterfaceTableModel
  {
    AlarmE1x4PrtModel()
    {
      data = new Object[12][5];
      columnNames = new String[]{ "P1", "P2", "P3", "P4", "Description"};
      for (int i=0;i<12;i++)
      { data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
        data[i][3] = "";
      }
      data[ 0][4] = "No Signal";
      data[ 1][4] = "AIS";
      data[ 2][4] = "No Frame";
      data[ 3][4] = "Remote Alarm Indication";
      data[ 4][4] = "No MultiFrame";
      data[ 5][4] = "Remote MultiFrame Alarm Indication";
      data[ 6][4] = "Slips";
      data[ 7][4] = "Code Errors";
      data[ 8][4] = "CRC Errors";
      data[ 9][4] = "Far CRC Errors";
      data[10][4] = "Local SES";
      data[11][4] = "Remote SES";
    }
  }
}
