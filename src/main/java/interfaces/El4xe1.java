/*
 * Models one slot's four-port E1 interface board: each port gets a column of controls (name,
 * stream choice, on/off, HDB3 or AMI line code, framing, CAS, five-bit NFAS pattern) and a pair of
 * columns in a 32-row timeslot description table. Toggling those controls calls connectIF or
 * disconnectIF, which write the port's 32 timeslots into the shared Mux.crossTable rows of its
 * stream, and checkForOcupiedPort refuses a stream another board already fills. applyFunction
 * packs the settings into Mux.cfgMem at cfgBase and reloadFunction reads them back, while
 * processAlarms decodes each port's 16-byte block of Mux.alarmMem into the alarm table.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.CrossBoard;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * <p>Title: MuxControl</p>
 * <p>Description: Mux control program</p>
 *
 */

public class El4xe1 extends CrossBoard implements NFASconnect {
  static public final String boardName = "4xE1";
  static public final int boardId = 0x94;
  static public final int version = 0;
  static final String frameName = "4xE1 Board in";

  /**
   * Shared by every port-name field: focusGained stores the current text here and focusLost
   * compares against it to tell whether the name changed.
   */
  static String portText = null;

  int selectedPort = 0;

  /**
   * Per-port stream index; a value above 127 marks a stream the selector may not change, and the
   * low seven bits give the stream, so 130 means stream index 2 with the selector disabled.
   */
  int[] selectedStream={0, 1, 2, 3};
  /**
   * Settings last written to the cross table by connectIF or reloadFunction; they can lag the
   * checkboxes, so disconnect, clear and description code tests these rather than the widgets.
   */
  boolean frameOnCfg[]= {true, true, true, true};
  boolean casOnCfg[]={true, true, true, true};
  boolean portOnCfg[]=new boolean[4];
  int lineCodeCfg[]=new int[4];

JPanel e1BankPane[]=new JPanel[4];
  JPanel farmecasPane[]=new JPanel[4];
  JPanel nfasPane[]=new JPanel[4];

  JTextField portName[]=new JTextField[4];

  BoardBox selectStreams[]=new BoardBox[4];
  JCheckBox portOn[]=new JCheckBox[4];
  JComboBox<String> hdb3AMI[]=new JComboBox[4];
  JCheckBox frameOn[]=new JCheckBox[4];
  JCheckBox casOn[]=new JCheckBox[4];
  JFormattedTextField nfas[]=new JFormattedTextField[4];
  JCheckBox nfasCheck[]=new JCheckBox[4];

/**
 * Stream each port was last connected to, so its timeslots can be released after the selector has
 * already moved to a new stream.
 */
int prevSelectedStream[]=new int[4];

public El4xe1() {
MaskFormatter nfasFormat=null;
  try {
    // Five-digit mask, limited to 0 and 1 by setValidCharacters below and shared by all four NFAS
    // fields.
    nfasFormat=new MaskFormatter("#####");
  }
  catch (ParseException exc) { }

  nfasFormat.setValidCharacters("01");

  for(int i=0; i<4; i++) {
    e1BankPane[i]=new JPanel();
    farmecasPane[i]=new JPanel();
    nfasPane[i]=new JPanel();


    e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
    portName[i]=new JTextField(8);
    portName[i].addFocusListener(new El4xe1_portName(i));
    e1BankPane[i].add(portName[i]);
    e1BankPane[i].add(Box.createVerticalStrut(0));
    selectStreams[i]=new BoardBox(i);
    for(int j=0; j<Mux.maxStreams; j++) {
      selectStreams[i].addItem("Stream "+(j+1));
    }
    // The selector shows the low seven bits; a locked stream (above 127) is shown but disabled.
    selectStreams[i].setSelectedIndex(selectedStream[i]&127);
    if(selectedStream[i]>127) selectStreams[i].setEnabled(false);
    selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
    e1BankPane[i].add(selectStreams[i]);

    e1BankPane[i].add(Box.createVerticalStrut(0));
    prevSelectedStream[i]=selectedStream[i];

    portOn[i]=new JCheckBox("Port On");
    portOn[i].addActionListener(new PortOn_actionAdapter(i));
    e1BankPane[i].add(portOn[i]);
    e1BankPane[i].add(Box.createVerticalStrut(0));


    hdb3AMI[i]=new JComboBox<String>();
    hdb3AMI[i].addItem("HDB3");
    hdb3AMI[i].addItem("AMI");
    e1BankPane[i].add(hdb3AMI[i]);
    e1BankPane[i].add(Box.createVerticalStrut(0));

    frameOn[i]=new JCheckBox("Frame");
    frameOn[i].addActionListener(new FrameOn_actionAdapter(i));
    farmecasPane[i].add(frameOn[i]);
    casOn[i]=new JCheckBox("CAS");
    casOn[i].addActionListener(new CasOn_actionAdapter(i));
    farmecasPane[i].add(casOn[i]);
    e1BankPane[i].add(farmecasPane[i]);
    e1BankPane[i].add(Box.createVerticalStrut(-5));

    nfas[i]=new JFormattedTextField(nfasFormat);
    nfas[i].setValue("11111");
    nfasCheck[i]=new JCheckBox("NFAS");
    nfasPane[i].add(nfas[i]);
    nfasPane[i].add(nfasCheck[i]);
    e1BankPane[i].add(nfasPane[i]);


    northButtonPane.add(e1BankPane[i]);
    northButtonPane.add(new JSeparator(JSeparator.VERTICAL));
  }


  table.setModel(new El4xe1Model(this));
  table.getModel().addTableModelListener(new AnyBoardTableModelListener());

  // On screens under 1024 pixels tall, rows, buttons and borders are tightened.
  if(Mux.screenSize.height<1024) {
    table.setRowHeight(Mux.fontHeight+2);
    sendButton.setMargin(new Insets(0, 10, 0, 10));
    alarmButton.setMargin(new Insets(0, 10, 0, 10));
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
  tableContainer.add(table, BorderLayout.CENTER);

  // Even columns hold channel numbers and get narrow widths; odd columns hold descriptions.
  for(int i=0; i<4; i++) {
    table.getColumnModel().getColumn(i*2).setPreferredWidth(25);
    table.getColumnModel().getColumn((i*2)+1).setPreferredWidth(100);
  }

  setMouseListener();
  setSelection();

  setLayout(new BorderLayout());
  add(northButtonPane, BorderLayout.NORTH);
  add(tableContainer, BorderLayout.CENTER);
  add(southButtonPane, BorderLayout.SOUTH);

  // Stored descriptions are used only when they were saved for this board type; indexes 128 to 131
  // are the four port names, while 0 to 127 are channel texts that El4xe1Model loads.
  if(Mux.descriptions.boardId[slotNum-1]==boardId) for(int i=0; i<Mux.descriptions.list[slotNum-1].size(); i++) {
    int index=Mux.descriptions.getIndex(slotNum-1, i);

    if((index>127)&(index<132)) portName[index-128].setText(Mux.descriptions.getName(slotNum-1, i));
  }
  setComponentsListener(getComponents());
}

/**
 * Frees all 32 timeslots of the port's previous stream, but only if the port was on at the last
 * connect, since otherwise it never claimed them.
 */
void disconnectIF(int port) {
  for(int j=0; j<32; j++) {
    if(portOnCfg[port]) {
      Mux.crossTable.slots[prevSelectedStream[port]&127][j]=0;
      Mux.crossTable.chans[prevSelectedStream[port]&127][j]=0;
    }
  }
}


@Override
public void connectIF(int port){
  // Widget state is copied into the Cfg arrays first, so later disconnect, clear and description
  // calls see what was actually written.
  frameOnCfg[port]=frameOn[port].isSelected();
  casOnCfg[port]=casOn[port].isSelected();
  portOnCfg[port]=portOn[port].isSelected();
  lineCodeCfg[port]=hdb3AMI[port].getSelectedIndex();

// A locked stream keeps its stored value; only an unlocked port takes the selector's index.
if(selectedStream[port]<128) selectedStream[port]=selectStreams[port].getSelectedIndex();
int selStrm=selectedStream[port]&127;
  // Timeslot j of the port maps to board channel port*32+j on this slot; with the port off nothing
  // is written, leaving the stream as disconnectIF left it.
  for(int j=0; j<32; j++) {

    if(portOnCfg[port]) {
      Mux.crossTable.cas[selStrm]=casOnCfg[port];
      Mux.crossTable.frame[selStrm]=frameOnCfg[port];
      Mux.crossTable.slots[selStrm][j]=slotNum;
      Mux.crossTable.chans[selStrm][j]=port*32+j;

      // CAS reserves timeslot 16 and framing reserves timeslot 0, so those entries are zeroed
      // again; e.g. port 1 framed with CAS fills timeslots 1-15 and 17-31 with channels 33-47 and
      // 49-63.
      if(casOnCfg[port]&&(j==16)) {
        Mux.crossTable.slots[selStrm][j]=0;
        Mux.crossTable.chans[selStrm][j]=0;
      }

      if(frameOnCfg[port]&&(j==0)) {
        Mux.crossTable.slots[selStrm][j]=0;
        Mux.crossTable.chans[selStrm][j]=0;
      }
    }

  }
// Recorded after writing so the next disconnectIF frees this stream.
prevSelectedStream[port]=selectedStream[port];
  trackDescriptions();
}


/**
 * Returns true and switches the port off when any timeslot of stream selectedStrm (from 1 if
 * framed, else from 0) is held by another slot or channel; entries already pointing at this port's
 * own channels do not count. Callers set selectedStrm first.
 */
boolean checkForOcupiedPort(int port) {
  if(portOn[port].isSelected()) {
    for(int j=frameOn[port].isSelected()?1:0; j<32; j++) {
      boolean sameCh=(Mux.crossTable.slots[selectedStrm][j]==slotNum)&(Mux.crossTable.chans[selectedStrm][j]==port*32+j);

      if((Mux.crossTable.slots[selectedStrm][j]!=0)&&!sameCh) {
        JOptionPane.showMessageDialog(Mux.mainFrame, "Stream "+(selectedStrm+1)+" is already occupied");
        portOn[port].setSelected(false);
        return true;
      }
    }
  }
  else return false;
  return false;
}



@Override
  public String toString() {
    return boardName;
  }

@Override
public String getFrameName() {
  return frameName;
}

@Override
public String getBoardName() {
  return boardName;
}

@Override
public String getIFDescription(int ch) {
  // Channel ch runs 0..127: port ch/32, timeslot ch%32. The port part is the typed name or a
  // global port number; the timeslot part is the user's text, or TS plus the number when the cell
  // is empty or holds a backtick marker. E.g. ch=70 on slot 2 with no name or text gives
  // E1-P7-TS6.
  String st="E1";

  if(portName[ch/32].getText().length()>0) st+="-"+portName[ch/32].getText();
  else st+="-P"+Integer.toString((ch/32)+1+(slotNum-1)*4);
  String str=table.getValueAt(ch%32, ((ch/32)*2)+1).toString();
  if((str.length()>0)&&!(str.substring(0, 1).equalsIgnoreCase("`"))) st+="-"+str;
  else st+="-TS"+Integer.toString(ch%32);
  return st;
}


@Override
  public void changeSelection(int ch) {
    // Row is the timeslot and column the port's odd description column.
    table.changeSelection(ch % 32, ((ch / 32) * 2) + 1, false, false);
  }

@Override
  public void clearConnections() {
    for(int i=0; i<4; i++) {
      if(portOnCfg[i]) for(int j=frameOnCfg[i]?1:0; j<32; j++) { // a port that is off holds no stream
        Mux.crossTable.clearIFdescription(selectedStream[i]&127, j);
        Mux.crossTable.slots[selectedStream[i]&127][j]=0;
        Mux.crossTable.chans[selectedStream[i]&127][j]=0;
      }
    }
// Refreshed once, after all four ports are cleared.
Mux.crossTable.updateIFDescriptions();
  }


@Override
public int getIfBoardChannel(int ch){
  // Turns a row offset within the current selection into a board channel; e.g. a selection in
  // column 5 starting at row 3 gives 64+3+ch.
  return ((selectedCol/2)*32)+(ch+selectedMinRow);
}



@Override
public void displayStrmsInCrossTable() {
    // selectedPort is the port last touched by a control, so this shows its stream, with even
    // ports on display 0 and odd ports on display 1.
    Mux.crossTable.displayStream(selectedPort%2, selectedStrm);
}


@Override
public void showConnection() {
// Acts only while the table has focus; the local selectedPort hides the field, so the port comes
// from the selected column and the field is left unchanged.
if(table.isFocusOwner()) {
  Mux.crossTable.clearSel(0);
  Mux.crossTable.clearSel(1);
  int selectedPort=selectedCol/2;
  selectedStrm=(selectStreams[selectedPort]).getSelectedIndex();
  Mux.crossTable.displayStream(selectedPort%2, selectedStrm);


// connect TS
    if(((!frameOnCfg[selectedPort])||(selectedMinRow>0))&&portOn[selectedPort].isSelected()) {
      Mux.crossTable.showConnectionFromIF(selectedPort%2, selectedMinRow);
    }
  }
}

@Override
public void applyFunction(int i) {
  // Record layout at cfgBase: byte 0 board id, byte 2 zero, then an 8-byte block per port from
  // offset 40 holding stream, frame, CAS, port on, line code, NFAS bits and NFAS enable.
  Mux.cfgMem[cfgBase]=(byte)0x94;
  Mux.cfgMem[cfgBase+2]=0;



  for(int j=0; j<4; j++) {
    // The byte cast keeps bit 7, the lock marker of selectedStream.
    Mux.cfgMem[cfgBase+40+(j*8)]=(byte)selectedStream[j];
    Mux.cfgMem[cfgBase+41+(j*8)]=frameOn[j].isSelected()?(byte)1:(byte)0;
    Mux.cfgMem[cfgBase+42+(j*8)]=casOn[j].isSelected()?(byte)1:(byte)0;
    Mux.cfgMem[cfgBase+44+(j*8)]=(byte)hdb3AMI[j].getSelectedIndex();
    Mux.cfgMem[cfgBase+43+(j*8)]=portOn[j].isSelected()?(byte)1:(byte)0;
    int nfasValue=0;
    String st=nfas[j].getValue().toString();
    // Reads the five characters as a binary number, most significant digit first, then stores it
    // with all five bits inverted; e.g. 10110 gives 22, stored as 9, and the default 11111 is
    // stored as 0.
    for(int k=0; k<st.length(); k++) {
      String digit=st.substring(k, k+1);
      int bit=Integer.parseInt(digit);
      nfasValue<<=1;
      nfasValue|=bit;
    }
    Mux.cfgMem[cfgBase+45+(j*8)]=(byte)(nfasValue^0x1f);
    // Stored inverted: 0 means the NFAS box is ticked.
    Mux.cfgMem[cfgBase+46+(j*8)]=nfasCheck[j].isSelected()?(byte)0:(byte)1;
  }
}

@Override
public void reloadFunction  () {

  for(int i=0; i<4; i++) {
    frameOnCfg[i]=Mux.cfgMem[cfgBase+41+(i*8)]!=0;
    frameOn[i].setSelected(frameOnCfg[i]);

    casOnCfg[i]=Mux.cfgMem[cfgBase+42+(i*8)]!=0;
    casOn[i].setSelected(casOnCfg[i]);

    lineCodeCfg[i]=Mux.cfgMem[cfgBase+44+(i*8)];
hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);

    portOnCfg[i]=Mux.cfgMem[cfgBase+43+(i*8)]!=0;
    portOn[i].setSelected(portOnCfg[i]);

    // Undoes the inversion and pads to five digits; e.g. stored 30 gives 1, padded to 00001.
    String st=Integer.toBinaryString(Mux.cfgMem[cfgBase+45+(i*8)]^0x1f);
    if(st.length()<5) {
      String ss="00000".substring(st.length());
      st=ss.concat(st);
    }
    nfas[i].setValue(st);
    nfasCheck[i].setSelected(Mux.cfgMem[cfgBase+46+(i*8)]==0);

    // The selector shows the low seven bits and is disabled when the stored value is above 127.
    selectedStream[i]=Mux.B2I(Mux.cfgMem[cfgBase+40+(i*8)]);
    prevSelectedStream[i]=selectedStream[i];

    int k=selectedStream[i]&127;

    selectStreams[i].setSelectedIndex(k);
    selectStreams[i].setEnabled(selectedStream[i]<=127);

    // Relabels this stream in both cross-table combo boxes with the port name, as the name field's
    // focusLost handler does.
    st=("Stream "+(k+1))+" "+portName[i].getText();
    Mux.crossTable.jComboBox[0].removeItemAt(k);
    Mux.crossTable.jComboBox[0].insertItemAt(st, k);
    Mux.crossTable.jComboBox[1].removeItemAt(k);
    Mux.crossTable.jComboBox[1].insertItemAt(st, k);
    // Keeps the backtick CAS marker on timeslot 16 in step with the CAS setting; text the user
    // typed there is left alone when CAS is off.
    if(casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription+(i*2));
    else if("`CAS".equals(table.getValueAt(16, colDescription+(i*2)))) table.setValueAt("", 16, colDescription+(i*2));
  }
}

@Override
public void alarmInit() {
    alarmTable.setModel(new AlarmCom4xe1Model(this));
    // Four narrow port columns with the alarm renderer, then a wide label column.
    for(int i=0; i<4; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
    alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);


}

@Override
public void processAlarms() {
  if(!alarmNorthButtonPane.isVisible()) {
    alarmNorthButtonPane.setVisible(true);
  }

  // Clears rows 0-9 of the port columns; rows 10 and 11 are rewritten for every port below.
  for(int i=0; i<4; i++) for(int j=0; j<10; j++) alarmTable.setValueAt("", j, i);

  for(int i=0; i<4; i++) {
    // Each stream owns 16 bytes of alarm memory, so stream 3 starts at 48; byte 0 holds flag bits
    // and the other bytes read here are counts.
    int b=(selectedStream[i]&127)*16;
    if(portOn[i].isSelected()) {
      // The checks nest: no signal hides everything else; otherwise code errors are shown, and
      // AIS, then for framed ports loss of frame, stop the deeper rows.
      if((Mux.alarmMem[b]&1)!=0) alarmTable.setValueAt("!", 0, i);
      else {
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+2]), 7, i);
        if((Mux.alarmMem[b]&2)!=0) alarmTable.setValueAt("?", 1, i);
        else if(frameOn[i].isSelected()) {
          if((Mux.alarmMem[b]&4)!=0) alarmTable.setValueAt("!", 2, i);
          else {
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+1]), 6, i);
            // Row 8 is filled only with bit 7 set; with bit 6 too it shows No MFAS, otherwise two
            // 16-bit counts are built low byte first, e.g. bytes 0x10 and 0x02 give 528.
            if((Mux.alarmMem[b]&128)!=0) {
              if((Mux.alarmMem[b]&64)!=0) alarmTable.setValueAt("No MFAS", 8, i);
              else {
                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+3])+256*Mux.B2I(Mux.alarmMem[b+4]), 8, i);
                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+5])+256*Mux.B2I(Mux.alarmMem[b+6]), 9, i);
              }
            }

            if((Mux.alarmMem[b]&8)!=0) {
              alarmTable.setValueAt("?", 3, i);
            }
            if(casOn[i].isSelected()) {
              if((Mux.alarmMem[b]&16)!=0) {
                alarmTable.setValueAt("!", 4, i);
              }
              else if(((Mux.alarmMem[b]&32)!=0)&((Mux.alarmMem[b]&8)==0)) {
                alarmTable.setValueAt("?", 5, i);
              }
            }
          }
        }

      }
    }
    else alarmTable.setValueAt("Off", 0, i);
    // Rows 10 and 11 are filled even for a port that is off.
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 10, i);
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 11, i);
  }
}

@Override
public short[] getParam() {
  // Three values: 8, this slot's offset in steps of 8, and 0 from array initialisation.
  short param[]=new short[3];
  param[0]=8;
  param[1]=(short)((slotNum-1)*8);
  return param;
}

@Override
  public void addDescriptions() {

    // Saves the board type for the slot, then channel texts at 0-127 (port p, timeslot i at
    // p*32+i) and port names at 128-131, matching what the constructor and El4xe1Model read back;
    // blank cells are skipped.
    Mux.descriptions.boardId[slotNum - 1] = boardId;

    for(int i = 0; i < 32; i++) {
      String st = table.getValueAt(i, 1).toString().trim();
      if(st.length() > 0) Mux.descriptions.add(slotNum - 1, i, st);
      st = table.getValueAt(i, 3).toString().trim();
      if(st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 32, st);
      st = table.getValueAt(i, 5).toString().trim();
      if(st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 64, st);
      st = table.getValueAt(i, 7).toString().trim();
      if(st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 96, st);
    }

    for(int i = 0; i < 4; i++) {
      String st = portName[i].getText().trim();
      if(st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 128, st);
    }
}

@Override
public void maybeShowPopup(MouseEvent e) {
  // The fill popup is offered only over a description column.
  if(e.isPopupTrigger()) {
    if(selectedCol%2==1) {
      popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}

@Override
public void fillSelected() {
  if(selectedCol%2==1) {
    // Copies the top cell of the selected range down to its last row; channel-number columns are
    // ignored.
    Object o=table.getValueAt(selectedMinRow, selectedCol);
    for(int j=selectedMinRow; j<=selectedMaxRow; j++) {
      table.setValueAt(o, j, selectedCol);
    }
    return;
  }
}

@Override
public int getBoardId() {
  return boardId;
}



@Override
  public IntStringClass[] getSync() {
    // Ports that are on are counted first so the array has no empty entries; null is returned when
    // none are on. Numbers are global, so the second port of slot 3 is 10.
    int p=0;

    for(int i=0; i<4; i++) {
      if(portOn[i].isSelected()) p++;
    }

    if(p==0) return null;

    IntStringClass sb[]=new IntStringClass[p];
    p=0;

    for(int i=0; i<4; i++) {
      if(portOn[i].isSelected()) {
        int prt=((slotNum-1)*4)+i+1;
        sb[p]=new IntStringClass(prt, "Port "+Integer.toString(prt));
        p++;
      }
    }
    return sb;
  }

@Override
public IntStringClass[] getAlarmTypes() {
  IntStringClass sb[]=new IntStringClass[4];

  // The id is zero-based and the label one-based, unlike getSync; the first port of slot 2 gives
  // id 4 and label Port 5.
  for(int i=0; i<4; i++) {
    int prt=((slotNum-1)*4)+i;
    sb[i]=new IntStringClass(prt, "Port "+Integer.toString(prt+1));
  }
  return sb;
}

@Override
  public ImageIcon getIcon() {
    return new ImageIcon("resources/4xE1.r");
  }



@Override
  public void setCasInCross() {
    for(int i=0; i<4; i++) {
      // Only sets flags; a port with CAS off does not clear its stream's flag here.
      if(casOn[i].isSelected()) Mux.crossTable.cas[selectedStream[i]&127]=true;
    }
  }


@Override
  public void changeDescription(int ch, String des) {
    // Writes des only into an empty cell or one holding a backtick marker, so text typed by the
    // user is kept.
    String str = table.getValueAt(ch % 32, ((ch / 32) * 2) + 1).toString();
    if((str.length() == 0) || (str.substring(0, 1).equalsIgnoreCase("`"))) table.setValueAt(des, ch % 32, ((ch / 32) * 2) + 1);
  }

@Override
public void trackDescriptions() {
    for(int i = 0; i < 4; i++) {
      // Runs for every port whether or not it is on, skipping timeslot 0 of framed ports.
      for(int j =frameOnCfg[i]?1:0; j < 32; j++) {
        Mux.crossTable.putIFdescription(selectedStream[i] & 127, j);
      }
    }
}

@Override
  public StreamChoice[] getNFASstreams() {
    // One choice per port, numbered globally from 1 as in getSync, but listed whether the port is
    // on or not.
    StreamChoice sb[] = new StreamChoice[4];
    for(int i = 0; i < 4; i++) {
      int strm = ((slotNum - 1) * 4) + i + 1;
      sb[i] = new StreamChoice(strm, "Port " + Integer.toString(strm));
    }
    return sb;
  }


@Override
  public String[] getIFParams(int ch) {
    // Holds the port number from 1, the timeslot, the port name, and the user's text, left empty
    // for blank cells or backtick markers.
    String[] param = new String[4];
    param[0] = Integer.toString((ch / 32) + 1);
    param[1] = Integer.toString(ch % 32);
    param[2] = portName[ch / 32].getText();
    param[3] = "";
    String str = table.getValueAt(ch % 32, ((ch / 32) * 2) + 1).toString();
    if((str.length() > 0) && !(str.substring(0, 1).equalsIgnoreCase("`"))) param[3] = str;
    return param;
  }




class El4xe1_selectStreams_actionAdapter implements ActionListener {
  public void actionPerformed(ActionEvent e) {
      // BoardBox ids are the port indexes given in the constructor, so the source tells which port
      // changed.
      BoardBox boardBox=(BoardBox)e.getSource();
      selectedPort =boardBox.getId();

      // The previous stream is freed before the new one is checked and connected; the check reads
      // selectedStrm, so that is set first.
      disconnectIF(selectedPort);
      selectedStrm=boardBox.getSelectedIndex();

      checkForOcupiedPort(selectedPort); // a refused port is kept off, on the stream shown
      connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
}

class PortOn_actionAdapter implements ActionListener {
  private int i;
  PortOn_actionAdapter(int _i) {
    i=_i;
  }

  public void actionPerformed(ActionEvent e) {
    if(portOn[i].isSelected()) {
      selectedPort=i;

      selectedStrm=selectStreams[selectedPort].getSelectedIndex();
      // On a conflict the port is left unchecked and the cross table is not touched.
      if(checkForOcupiedPort(selectedPort)) return;
      connectIF(selectedPort);
    }
    else {
      // Turning off frees all 32 timeslots and descriptions of the last connected stream;
      // portOnCfg is cleared here because connectIF is not called.
      for(int j=0; j<32; j++) {
          Mux.crossTable.clearIFdescription(prevSelectedStream[i]&127, j);
          Mux.crossTable.slots[prevSelectedStream[i]&127][j]=0;
          Mux.crossTable.chans[prevSelectedStream[i]&127][j]=0;
      }
      portOnCfg[i]=false;
    }
    Mux.crossTable.updateIFDescriptions();
    displayStrmsInCrossTable();
  }
}


class FrameOn_actionAdapter implements ActionListener {
  private int i;
  FrameOn_actionAdapter(int _i) {
    i=_i;
  }

  public void actionPerformed(ActionEvent e) {
    selectedPort=i;

    // With the port off only selectedPort changes; the box state is picked up at the next connect.
    if(portOn[i].isSelected()) {
      frameOnCfg[i]=frameOn[i].isSelected();

      selectedStrm=selectStreams[i].getSelectedIndex();
      // Clearing framing also clears CAS, the same rule the CAS handler keeps.
      if(!frameOn[i].isSelected()) {
        casOnCfg[i]=false;
        casOn[i].setSelected(casOnCfg[i]);
      }
      // Reconnecting rewrites all 32 timeslots, so timeslot 0 is claimed or released to match.
      connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
    }
  }
}


class CasOn_actionAdapter implements ActionListener {
  private int i;
  CasOn_actionAdapter(int _i) {
    i=_i;
  }

  public void actionPerformed(ActionEvent e) {
    selectedPort=i;

    if(portOn[i].isSelected()) {
      if(!frameOn[i].isSelected()) {
        casOn[i].setSelected(false); // no CAS without Frame
        return;
      }
      // The backtick marker labels timeslot 16 as reserved; changeDescription and getIFDescription
      // treat such text as empty.
      casOnCfg[i]=casOn[i].isSelected();

      if(casOnCfg[i]) {
        table.setValueAt("`CAS", 16, colDescription+(i*2));
      }
      else {
        table.setValueAt("", 16, colDescription+(i*2));
      }

      selectedStrm=selectStreams[i].getSelectedIndex();
      connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
    }
  }
}




class El4xe1_portName implements FocusListener {
  int id;
  El4xe1_portName(int _id) {
    id=_id;
  }
  public void focusGained(FocusEvent e) {
    portText=portName[id].getText();
  }
  public void focusLost(FocusEvent e) {
    // Only a real change marks descriptions for tracking and relabels the stream in both
    // cross-table combo boxes; the relabel is queued with invokeLater so it runs after the current
    // focus event.
    if(!portText.equals(portName[id].getText())) {
      AnyBoard.needTrack=true;

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          int i=selectStreams[id].getSelectedIndex();

    String st=("Stream "+(i+1))+" "+portName[id].getText();

          Mux.crossTable.jComboBox[0].removeItemAt(i);
    Mux.crossTable.jComboBox[0].insertItemAt(st, i);
    Mux.crossTable.jComboBox[1].removeItemAt(i);
    Mux.crossTable.jComboBox[1].insertItemAt(st, i);
  }
});
    }
  }
}












class El4xe1Model extends InterfaceTableModel {
  El4xe1 parent;



  El4xe1Model(El4xe1 _parent) {
    parent = _parent;
    // 32 rows, one per timeslot; each port has a channel-number column and a description column.
    columnNames = new String[] {"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"};

    data = new Object[32][8];



    for(int i = 0; i < 32; i++) {
      data[i][0] = i;
      data[i][1] = "";
      data[i][2] = i;
      data[i][3] = "";
      data[i][4] = i;
      data[i][5] = "";
      data[i][6] = i;
      data[i][7] = "";
    }

    // Only indexes below 128 are channel texts; the port names above them are loaded by El4xe1.
    if(Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
      for(int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
      int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
      if(j < 128) {
        data[j % 32][((j / 32) * 2) + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
      }
  }
    }
  }


  @Override
  public boolean isReturnToolTip(int col) {
    // Tooltips go to columns whose parity equals colDescription.
    if((col % 2) == parent.colDescription) return true;
    else return false;
  }


  @Override
  public boolean isCellEditable(int row, int col) {
    // Only description columns are editable.
    if((col % 2) == 0) return false;
    else return true;
  }
}


class AlarmCom4xe1Model extends InterfaceTableModel  {
  El4xe1 parent;



  AlarmCom4xe1Model(El4xe1 _parent) {
    parent = _parent;

    data = new Object[12][5];
    // Headers are global port numbers, e.g. slot 2 gives P5 to P8.
    columnNames = new String[] {"P" + Integer.toString(1 + (((parent.slotNum - 1) * 4))),
                   "P" + Integer.toString(2 + (((parent.slotNum - 1) * 4))),
                   "P" + Integer.toString(3 + (((parent.slotNum - 1) * 4))),
                   "P" + Integer.toString(4 + (((parent.slotNum - 1) * 4))),
                   "Description"};
    for(int i = 0; i < 12; i++) for(int j = 0; j < 4; j++) data[i][j] = "";

    // Row labels match the rows processAlarms writes: 0-5 flags, 6-11 counts.
    data[0][4] = "No Signal";
    data[1][4] = "AIS";
    data[2][4] = "No Frame";
    data[3][4] = "Remote Alarm Indication";
    data[4][4] = "No MultiFrame";
    data[5][4] = "Remote MultiFrame Alarm Indication";
    data[6][4] = "Slips";
    data[7][4] = "Code Errors";
    data[8][4] = "CRC Errors";
    data[9][4] = "Far CRC Errors";
    data[10][4] = "Local SES";
    data[11][4] = "Remote SES";

  }
}
}
