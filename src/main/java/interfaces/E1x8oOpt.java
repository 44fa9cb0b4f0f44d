/*
 * Builds the configuration and alarm panel for a board with eight E1 ports and one optic port, and
 * links each E1 port to one stream of the shared cross-connect table in Mux.crossTable. Each
 * port's controls feed connectIF, which writes the port's 32 timeslots into that stream's slots
 * and chans rows. The action adapters call disconnectIF, checkForOcupiedPort and connectIF in that
 * order, so a stream is freed before it is claimed again. applyFunction packs the settings into
 * Mux.cfgMem at cfgBase and reloadFunction reads the same bytes back, while processAlarms decodes
 * Mux.alarmMem into the alarm table. Channel descriptions live in a 32-row table and are saved to
 * and restored from Mux.descriptions with one shared index scheme.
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
import java.awt.Dimension;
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
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class E1x8oOpt extends CrossBoard implements NFASconnect
{
  public static final String boardName = "8xE1oOpt";
  /**
   * applyFunction writes this as the first configuration byte, and it is compared with
   * Mux.descriptions.boardId to decide whether stored names belong to this board.
   */
  public static final int boardId = 0x87;
  public static final int version = 0;
  static final String frameName = "8xE1 over Optic Board in";

  /**
   * Static, so every instance shares it: it holds a port name's text when the field gains focus,
   * so focusLost can tell whether the name changed.
   */
  static String portText = null;

  /**
   * Index 0..7 of the port last acted on; its parity picks which of the two cross-table views
   * displayStrmsInCrossTable shows.
   */
  int selectedPort = 0;
  
  /**
   * The low seven bits are the zero-based stream index, and a value above 127 keeps that stream
   * fixed and disables the port's combo box; the defaults put ports 1..8 on Stream 9..Stream 16.
   */
  int[] selectedStream = {8, 9, 10, 11, 12, 13, 14, 15}; //0..255
  /**
   * Every assignment sets this to true, so timeslot 0 of each port is never mapped and the
   * description loops start at timeslot 1.
   */
  boolean[] frameOnCfg = { true, true, true, true, true, true, true, true }; 
  boolean[] casOnCfg = { true, true, true, true, true, true, true, true }; 
  /**
   * Each port's on state as of its last connect or reload; disconnectIF and clearConnections read
   * this rather than the live checkbox.
   */
  boolean[] portOnCfg = new boolean[8]; 
  JPanel[] e1BankPane = new JPanel[8];
  JPanel[] farmecasPane = new JPanel[8];
  JPanel[] nfasPane = new JPanel[8];
  JPanel optPane;
  JPanel cfgE1Pane;
  JPanel cfgPane;
  JTextField[] portName = new JTextField[8];
  BoardBox[] selectStreams = new BoardBox[8];
  JCheckBox[] portOn = new JCheckBox[8];
  JCheckBox[] casOn = new JCheckBox[8];
  JFormattedTextField[] nfas = new JFormattedTextField[8];
  JCheckBox[] nfasCheck = new JCheckBox[8];
  JCheckBox optPortOn;
  JCheckBox optLoop;

  JCheckBox lanPortOn;
  JCheckBox fullDup;
  JCheckBox compressEn;
  JCheckBox filterDis;
  
  /**
   * The stream each port was last connected to, so that stream's 32 entries can be cleared after
   * the combo box has already moved to a new one.
   */
  int[] prevSelectedStream = new int[8];
  
  public E1x8oOpt()
  {
    JPanel boardPanel = new JPanel();
    boardPanel.setLayout(new BorderLayout());
    JScrollPane boardView = new JScrollPane(boardPanel);
    boardView.setLayout(new ScrollPaneLayout());

    MaskFormatter nfasFormat = null;
    try
    {
      // Five digit positions; setValidCharacters below limits them to 0 and 1, so the value is a
      // five-bit binary string.
      nfasFormat = new MaskFormatter("#####");
    }
    catch (ParseException exc)
    {
    }

    cfgPane = new JPanel();
    cfgPane.setLayout( new BoxLayout(cfgPane, BoxLayout.Y_AXIS) );
    cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    cfgE1Pane = new JPanel();
    cfgE1Pane.setLayout( new BoxLayout(cfgE1Pane, BoxLayout.X_AXIS) );
    cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    nfasFormat.setValidCharacters("01");

    for (int i = 0; i < 8; i++)
    {
      e1BankPane[i] = new JPanel();
      farmecasPane[i] = new JPanel();
      nfasPane[i] = new JPanel();

      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new El4xe1_portName(i));
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));

      // Every port lists all Mux.maxStreams streams; the selection comes from the low seven bits,
      // and a value above 127 locks the choice.
      selectStreams[i] = new BoardBox(i);
      for (int j = 0; j < Mux.maxStreams; j++)
        selectStreams[i].addItem("Stream " + (j + 1));
      selectStreams[i].setSelectedIndex(selectedStream[i] & 127);
      if (selectedStream[i] > 127)
        selectStreams[i].setEnabled(false);
      selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
      e1BankPane[i].add(selectStreams[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      // Seeds the last-connected stream, so the first combo change clears the right row.
      prevSelectedStream[i] = selectedStream[i];

      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      farmecasPane[i].add(portOn[i]);

      casOn[i] = new JCheckBox("CAS");
      casOn[i].addActionListener(new CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);
      e1BankPane[i].add(farmecasPane[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));

      // All eight fields share one formatter; the initial 11111 becomes NFAS byte 0 in
      // applyFunction after the XOR with 31.
      nfas[i] = new JFormattedTextField(nfasFormat);
      nfas[i].setValue("11111");
      nfasCheck[i] = new JCheckBox("NFAS");
      nfasPane[i].add(nfas[i]);
      nfasPane[i].add(nfasCheck[i]);
      e1BankPane[i].add(nfasPane[i]);


      cfgE1Pane.add(e1BankPane[i]);
      cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));

    }

    optPane = new JPanel();
    optPane.setLayout( new BoxLayout(optPane, BoxLayout.X_AXIS) );

    optPortOn = new JCheckBox("Optic Port On");
    optPortOn.setSelected(true);
    optPane.add(optPortOn);

    optLoop = new JCheckBox("Display Loop Alarm");
    optLoop.setSelected(false);
    optPane.add(optLoop);

    optPane.add(Box.createVerticalStrut(0));

    cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
    cfgPane.add(cfgE1Pane);

    northButtonPane.add(optPane);
    northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

    table.setModel(new Com4xe1Model(this));

    table.getModel().addTableModelListener(new AnyBoardTableModelListener());

    // On screens shorter than 1024 pixels, rows and button margins are tightened to fit.
    if (Mux.screenSize.height < 1024) 
    {
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);

    // Even columns hold the narrow channel numbers and odd columns the wider descriptions, one
    // pair per port.
    for (int i = 0; i < 8; i++)
    {
      table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
      table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
    }

    boardPanel.add(cfgPane, BorderLayout.NORTH);
    boardPanel.add(tableContainer, BorderLayout.CENTER);

    // A throwaway frame is packed only to measure the scroll view's natural height and is then
    // disposed; the view gets that height minus 10 and a fixed width of 530.
    JFrame boardFrame = new JFrame();
    boardFrame.getContentPane().add(boardView);
    boardFrame.pack();
    int h = boardFrame.getSize().height;
    boardFrame.dispose();

    boardView.setPreferredSize(new Dimension(530, h - 10));

    setMouseListener();
    setSelection();

    setLayout(new BorderLayout());

    add(northButtonPane, BorderLayout.NORTH);
    add(boardView, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);

    // Description indexes 128 to 135 hold port names, matching addDescriptions' i + 128, so index
    // 130 names port 3.
    if (Mux.descriptions.boardId[slotNum - 1] == boardId)
    {
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++)
      {
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        if (j > 127 & j < 136)
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
      }
    }

    setComponentsListener(getComponents());
  }


  /**
   * Zeroes slot and channel for all 32 timeslots of the stream port i was last connected to, but
   * only if the port was on at that connection; descriptions are left to the caller.
   */
  void disconnectIF(int i)
  {
    for (int j = 0; j < 32; j++)
    {
      if (portOnCfg[i])
      {
        Mux.crossTable.slots[prevSelectedStream[i] & 127][j] = 0;
        Mux.crossTable.chans[prevSelectedStream[i] & 127][j] = 0;
      }
    }
  }




  /**
   * Copies the checkbox states into the cfg arrays and maps the port onto its stream; with the
   * port off nothing is written, but the stream is still recorded as the last one.
   */
  public void connectIF(int i)
  {
    frameOnCfg[i] = true;
    casOnCfg[i] = casOn[i].isSelected();
    portOnCfg[i] = portOn[i].isSelected();
    // A locked stream above 127 is kept as it is; otherwise the combo box index is taken.
    if (selectedStream[i] < 128)
      selectedStream[i] = selectStreams[i].getSelectedIndex();
    int selStrm = selectedStream[i] & 127;

    for (int j = 0; j < 32; j++)
    {
      if (portOnCfg[i])
      {
        Mux.crossTable.cas[selStrm] = casOnCfg[i];
        Mux.crossTable.frame[selStrm] = frameOnCfg[i];

        // Timeslot j of port i becomes board channel i * 32 + j on this slot; for port index 2,
        // timeslot 5 maps to channel 69.
        Mux.crossTable.slots[selStrm][j] = slotNum;
        Mux.crossTable.chans[selStrm][j] = i * 32 + j;
        // With CAS on, timeslot 16 carries signalling and is left unmapped; timeslot 0 is likewise
        // unmapped because framing is on.
        if (casOnCfg[i] && j == 16)
        {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
        if (frameOnCfg[i] && j == 0)
        {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
      }
    }
    prevSelectedStream[i] = selectedStream[i];

    trackDescriptions();
  }


  /**
   * Reads the target stream from the inherited selectedStrm, which each caller sets just before
   * the call. A timeslot counts as taken when any slot owns it, unless it is this port's own
   * mapping, so reconnecting to the same stream passes. On a conflict it shows a dialog, unchecks
   * Port On and returns true; with the port off it returns false without scanning.
   */
  boolean checkForOcupiedPort(int i)
  {
    if (portOn[i].isSelected())
    {
      for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++)
      {
        boolean sameCh = (Mux.crossTable.slots[selectedStrm][j] == slotNum) &&
          (Mux.crossTable.chans[selectedStrm][j] == i * 32 + j);
        if ((Mux.crossTable.slots[selectedStrm][j] != 0) && !sameCh) 
        {
          JOptionPane.showMessageDialog(Mux.mainFrame, 
            "Stream " + (selectedStrm + 1) + " is already occupied");
           portOn[i].setSelected(false);
           return true;
        }
      }
      return false;
    }
    else
      return false;
  }




  public String toString()
  {
    return boardName;
  }
  
  public String getFrameName()
  {
    return frameName;
  }
  
  public String getBoardName()
  {
    return boardName;
  }
  
  public ImageIcon getIcon()
  {
    return new ImageIcon("resources/ctrlE1oOpt.jpg");
  }
  
  
  /**
   * Builds a label for board channel ch, where ch / 32 is the port and ch % 32 the timeslot; for
   * slot 4 and ch 69 with no names this gives Opt-S4-P3-TS5. A description starting with a
   * backquote, such as the `CAS marker, counts as generated text and falls back to the timeslot.
   */
  public String getIFDescription(int ch)
  {
    String st = "Opt-";
    st += "S" + Integer.toString(slotNum);
    if (portName[ch / 32].getText().length() > 0)
      st += "-" + portName[ch / 32].getText();
    else
      st += "-P" + Integer.toString(ch / 32 + 1);
    
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
      st += "-" + str;
    else
      st += "-TS" + Integer.toString(ch % 32);
    
    return st;
  }
  


  /**
   * Maps a board channel to its table cell: the row is the timeslot, the column is the port's
   * description column.
   */
  public void changeSelection(int row)
  {
    table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
  }




  /**
   * Frees each stream held by a port that is on, including its descriptions, then refreshes the
   * cross-table descriptions once.
   */
  public void clearConnections()
  {
    for (int i = 0; i < 8; i++)
    {
      if (portOnCfg[i]) for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) // a port that is off holds no stream
      {
        Mux.crossTable.clearIFdescription(selectedStream[i] & 127, j);
        Mux.crossTable.slots[selectedStream[i] & 127][j] = 0;
        Mux.crossTable.chans[selectedStream[i] & 127][j] = 0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }



  /**
   * Channel of the i-th row below the top of the current selection; selectedCol / 2 gives the
   * port, since each port spans two columns.
   */
  public int getIfBoardChannel(int i)
  {
    return i + selectedMinRow + (selectedCol / 2) * 32;
  }
  



  /**
   * Even ports are shown in cross-table view 0 and odd ports in view 1.
   */
  public void displayStrmsInCrossTable()
  {
    Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
  }
  
  
  
  
  /**
   * Acts only while the channel table has focus; the local selectedPort, derived from the selected
   * column, shadows the field. The connection is highlighted only for a port that is on, and not
   * for timeslot 0 of a framed port, since that timeslot is never mapped.
   */
  public void showConnection()
  {
    if (table.isFocusOwner())
    {
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      int selectedPort = selectedCol / 2;
      selectedStrm = selectStreams[selectedPort].getSelectedIndex();
      Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
      if ((!frameOnCfg[selectedPort] || selectedMinRow > 0) && 
        portOn[selectedPort].isSelected())
        Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
    }
  }



  /**
   * Each port i has an eight-byte block at cfgBase + 40 + i * 8: stream, framing (always 1), CAS,
   * port on, NFAS bits at +5 and inverted NFAS check at +6; port index 3 thus starts at cfgBase +
   * 64. The optic byte at +104 sets bit 5 when the optic port is off and bit 7 for loop alarm
   * display.
   */
  public void applyFunction(int fromSlot)
  {
    Mux.cfgMem[cfgBase] = (byte)0x87;
    Mux.cfgMem[cfgBase + 2] = 0;

    Mux.cfgMem[cfgBase + 104] = (byte)((optPortOn.isSelected() ? 0 : 32) 
      | (optLoop.isSelected() ? 128 : 0));

    for (int i = 0; i < 8; i++)
    {
      // The cast keeps bit 7, so a locked stream is stored as its full value.
      Mux.cfgMem[cfgBase + 40 + i * 8] = (byte)selectedStream[i];

      Mux.cfgMem[cfgBase + 41 + i * 8] = (byte)1;
      Mux.cfgMem[cfgBase + 42 + i * 8] = casOn[i].isSelected() ? (byte)1 : (byte)0;

      Mux.cfgMem[cfgBase + 43 + i * 8] = portOn[i].isSelected() ? (byte)1 : (byte)0;

      // Each digit is shifted in most significant first, then XOR 31 inverts all five bits: 10100
      // gives 20 and stores 11, while 11111 stores 0.
      int nfasValue = 0;
      String st = nfas[i].getValue().toString();
      for (int j = 0; j < st.length(); j++)
      {
        String digit = st.substring(j, j + 1);
        int bit = Integer.parseInt(digit);
        nfasValue <<= 1;
        nfasValue |= bit;
      }
      Mux.cfgMem[cfgBase + 45 + i * 8] = (byte)(nfasValue ^ 31); 
      // Stored inverted: 0 when NFAS is checked.
      Mux.cfgMem[cfgBase + 46 + i * 8] = nfasCheck[i].isSelected() ? 
          (byte)0 : (byte)1;
    }
  }
  

  /**
   * Reverses applyFunction over the same offsets. It also relabels the stream's entry in both
   * cross-table combo boxes with the port name, and keeps the `CAS marker in row 16 in step with
   * the CAS setting.
   */
  public void reloadFunction()
  {
    for (int i = 0; i < 8; i++)
    {    
      frameOnCfg[i] = true; 
      casOnCfg[i] = Mux.cfgMem[cfgBase + 42 + i * 8] != 0;
      casOn[i].setSelected(casOnCfg[i]);

      portOnCfg[i] = Mux.cfgMem[cfgBase + 43 + i * 8] != 0;
      portOn[i].setSelected(portOnCfg[i]);
      
      // Undoes the XOR with 31 and pads to five digits on the left: a stored 28 gives 3, binary
      // 11, padded to 00011.
      String st = Integer.toBinaryString(Mux.cfgMem[cfgBase + 45 + i * 8] ^ 31);
      if (st.length() < 5)
      {
        String ss = "00000".substring(st.length());
        st = ss.concat(st);
      }
      nfas[i].setValue(st);
      nfasCheck[i].setSelected(Mux.cfgMem[cfgBase + 46 + i * 8] == 0);

      // The low seven bits select the combo entry; a value above 127 leaves the combo disabled.
      selectedStream[i] = Mux.B2I(Mux.cfgMem[cfgBase + 40 + i * 8]);
      prevSelectedStream[i] = selectedStream[i];
      int k = selectedStream[i] & 127;
      selectStreams[i].setSelectedIndex(k);
      selectStreams[i].setEnabled(selectedStream[i] <= 127);
        
      st = "Stream " + (k + 1) + " " + portName[i].getText();
      Mux.crossTable.jComboBox[0].removeItemAt(k);
      Mux.crossTable.jComboBox[0].insertItemAt(st, k);
      Mux.crossTable.jComboBox[1].removeItemAt(k);
      Mux.crossTable.jComboBox[1].insertItemAt(st, k);

      // The marker is removed only if the cell still holds it, so a description the user typed in
      // row 16 survives.
      if (casOnCfg[i])
        table.setValueAt("`CAS", 16, colDescription + i * 2);
      else if ("`CAS".equals(table.getValueAt(16, colDescription + i * 2)))
        table.setValueAt("", 16, colDescription + i * 2);
    }
    // Bit 5 set means off, matching the inverted write in applyFunction.
    optPortOn.setSelected((Mux.cfgMem[cfgBase + 104] & 32) == 0);
    optLoop.setSelected((Mux.cfgMem[cfgBase + 104] & 128) != 0);
  }
  

  /**
   * Nine status columns, one per E1 port plus the optic port in column 8, use AlarmRender; column
   * 9 holds the row labels.
   */
  public void alarmInit()
  {
    alarmTable.setModel(new Alarm4xe1Model(this));
    for (int i = 0; i < 9; i++)
    {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(9).setPreferredWidth(180);
    alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

  /**
   * Redraws the alarm table from Mux.alarmMem. Only rows 0..8 are blanked first, because rows 9
   * and 10 of every column get their SES counts written at the end in all cases.
   */
  public void processAlarms()
  {
    if (!alarmNorthButtonPane.isVisible())
      alarmNorthButtonPane.setVisible(true);
    for (int i = 0; i < 9; i++)
      for (int j = 0; j < 9; j++)
        alarmTable.setValueAt("", j, i);

    // Optic status starts 9 bytes into this slot's 64-byte alarm area.
    int b = (slotNum - 1) * 64 + 9;

    if (optPortOn.isSelected())
    {
      // No signal outranks no frame, and the RAI flag and the two error counters are shown only
      // when neither is set.
      if ((Mux.alarmMem[b] & 1) != 0)
      {
        if ((Mux.alarmMem[b] & 8) == 0)
          alarmTable.setValueAt("!", 0, 8);
        else
          alarmTable.setValueAt("Loop!", 0, 8);
      }
      else if ((Mux.alarmMem[b] & 2) != 0)
        alarmTable.setValueAt("!", 2, 8);
      else
      {
        if ((Mux.alarmMem[b] & 4) != 0)
          alarmTable.setValueAt("?", 3, 8);
      
        // Counters are 16-bit little-endian byte pairs: bytes 0x10 and 0x01 read as 16 + 256 =
        // 272.
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 1]) + 256 *
          Mux.B2I(Mux.alarmMem[b + 2]), 7, 8);

        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 3]) + 256 *
          Mux.B2I(Mux.alarmMem[b + 4]), 8, 8);
      }

    }
    else
      alarmTable.setValueAt("Off", 0, 8);

    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 19]), 9, 8);
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 20]), 10, 8);


    for (int i = 0; i < 8; i++)
    {
      // Each E1 port uses a 16-byte block from the slot's base: byte 0 flags, byte 1 slips, bytes
      // 3..6 two 16-bit counters, bytes 14 and 15 the SES counts.
      b = (slotNum - 1) * 64 + i * 16;
      if (portOn[i].isSelected())
      {
        // No signal hides every other flag, and no frame hides slips, CRC, RAI and multiframe
        // results.
        if ((Mux.alarmMem[b] & 1) != 0)
        {
          alarmTable.setValueAt("!", 0, i);
          
        }
        else
        {
          if ((Mux.alarmMem[b] & 2) != 0)
            alarmTable.setValueAt("?", 1, i);
          if ((Mux.alarmMem[b] & 4) != 0)
            alarmTable.setValueAt("!", 2, i);
          else
          {
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 1]), 6, i);
    
            // CRC counters appear only when bit 7 is set; bit 6 then replaces them with No MFAS.
            if ((Mux.alarmMem[b] & (byte)0x80) != 0)
            {
	      if ((Mux.alarmMem[b] & 64) != 0)
                alarmTable.setValueAt("No MFAS", 7, i);
              else
              {
                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 3]) + 256 *
                  Mux.B2I(Mux.alarmMem[b + 4]), 7, i);

                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 5]) + 256 *
                  Mux.B2I(Mux.alarmMem[b + 6]), 8, i);
              }
            }

            if ((Mux.alarmMem[b] & 8) != 0)
              alarmTable.setValueAt("?", 3, i);

            // Multiframe alarms are shown only with CAS on, and a remote multiframe alarm is
            // suppressed while RAI (bit 3) is set.
            if (casOn[i].isSelected())
            {
              if ((Mux.alarmMem[b] & 16) != 0)
                alarmTable.setValueAt("!", 4, i);
              else if ((Mux.alarmMem[b] & 32) != 0)
                if ((Mux.alarmMem[b] & 8) == 0)
                  alarmTable.setValueAt("?", 5, i);
            }
          }
        }
      }
      else
        alarmTable.setValueAt("Off", 0, i);

      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 14]), 9, i);
      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 15]), 10, i);
    }
  }




  /**
   * Returns three shorts: 16, then eight times the zero-based slot number (slot 3 gives 16), and a
   * third left at 0.
   */
  public short[] getParam()
  {
    short[] ss = new short[3];

    ss[0] = 16;
    ss[1] = (short)((slotNum - 1) * 8);
    return ss;
  }




  /**
   * Saves non-blank descriptions under an index that the model's loader reverses: columns 1, 3, 5
   * and 7 give i plus 0, 32, 64 or 96, columns 9 to 15 add a further 256, and port names take 128
   * to 135. Row 4 of column 11 is saved as 292, which the loader turns back into 36 and column 11.
   */
  public void addDescriptions()
  {
    Mux.descriptions.boardId[slotNum - 1] = boardId;

    String st;
    for (int i = 0; i < 32; i++)
    {
      st = table.getValueAt(i, 1).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i, st);

      st = table.getValueAt(i, 3).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 32, st);

      st = table.getValueAt(i, 5).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 64, st);

      st = table.getValueAt(i, 7).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 96, st);
      
      st = table.getValueAt(i, 9).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 256, st);

      st = table.getValueAt(i, 11).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 32 + 256, st);

      st = table.getValueAt(i, 13).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 64 + 256, st);

      st = table.getValueAt(i, 15).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 96 + 256, st);
    }

    for (int i = 0; i < 8; i++)
    {
      st = portName[i].getText().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 128, st);
    }
  }
 




  /**
   * The fill popup appears only in description columns, which have odd indexes.
   */
  public void maybeShowPopup(MouseEvent e)
  {
    if (e.isPopupTrigger() && (selectedCol % 2 == 1))
      popupFill.show(e.getComponent(), e.getX(), e.getY());
  }




  /**
   * Copies the top selected cell into each selected row of the same column; channel-number columns
   * are skipped.
   */
  public void fillSelected()
  {
    if (selectedCol % 2 == 1)
    {
      Object o = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++)
        table.setValueAt(o, i, selectedCol);
    }
  }
  










  public int getBoardId()
  {
    return boardId;
  }

  
  /**
   * Returns one entry per port that is on, or null when none is. The slot and port go above the
   * low byte and the one-based stream into it: slot 3, port 2 on stream index 8 gives 256 * 50 + 9
   * = 12809.
   */
  public IntStringClass[] getSync()
  {
    int p = 0;
    for (int i = 0; i < 8; i++)
      if (portOn[i].isSelected()) p++;
    if (p == 0) return null;

    IntStringClass[] sb = new IntStringClass[p];
    
    p = 0;
    for (int i = 0; i < 8; i++)
    {
      if (portOn[i].isSelected())
      {
        int prt = 256 * (slotNum * 16 + (i + 1)) + (selectedStream[i] & 127) + 1;
        sb[p] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        p++;
      }
    }
    return sb;
  }
  

  /**
   * Codes run from (slotNum - 1) * 16 for port 1 up to that base + 8 for the optic port, so slot 2
   * gives 16 to 24.
   */
  public IntStringClass[] getAlarmTypes()
  {
    IntStringClass[] sb = new IntStringClass[9];

    for (int i = 0; i < 8; i++)
    {
      int prt = (slotNum - 1) * 16 + i;
      sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1)); 
    }

    int prt = (slotNum - 1) * 16 + 8;
    sb[8] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(9) + "(Opt)"); 

    return sb;
  }
  

  /**
   * Sets flags only for CAS ports, whether or not the port is on; no flag is cleared here.
   */
  public void setCasInCross()
  {
    for (int i = 0; i < 8; i++)
    {
      if (casOn[i].isSelected())
        Mux.crossTable.cas[selectedStream[i] & 127] = true;
    }
  }



  /**
   * Overwrites only an empty cell or one holding generated text that starts with a backquote, so
   * user descriptions are kept.
   */
  public void changeDescription(int ch, String des)
  {
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
  }

  /**
   * Pushes descriptions for timeslots 1..31 of every port's stream, whether or not the port is on.
   */
  public void trackDescriptions()
  {
    for (int i = 0; i < 8; i++)
    {
      for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++)
        Mux.crossTable.putIFdescription(selectedStream[i] & 127, j);
    }
  }

  class El4xe1_selectStreams_actionAdapter implements ActionListener 
  {
    public void actionPerformed(ActionEvent e) 
    {
      BoardBox boardBox = (BoardBox)e.getSource();
      selectedPort = boardBox.getId();
      // The old stream is freed before the new one is checked.
      disconnectIF(selectedPort);
      selectedStrm = boardBox.getSelectedIndex();
      checkForOcupiedPort(selectedPort); // a refused port is kept off, on the stream shown
      // Runs even after a refusal, so the new stream is still recorded as the last one.
      connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  class PortOn_actionAdapter implements ActionListener 
  {
    private int i;
    PortOn_actionAdapter(int _i)
    {
      i = _i;
    }

    /**
     * Switching off clears all 32 timeslots and descriptions of the last connected stream;
     * switching on claims the combo's stream unless checkForOcupiedPort refuses, in which case the
     * refresh below is skipped.
     */
    public void actionPerformed(ActionEvent e) 
    {
      if (!portOn[i].isSelected())
      {
        for (int j = 0; j < 32; j++)
        {
          Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 127, j);
          Mux.crossTable.slots[prevSelectedStream[i] & 127][j] = 0;
          Mux.crossTable.chans[prevSelectedStream[i] & 127][j] = 0;
        }
        portOnCfg[i] = false;
      }
      else
      {
        selectedPort = i;
        selectedStrm = selectStreams[selectedPort].getSelectedIndex();
        if (checkForOcupiedPort(selectedPort))
          return;
        connectIF(selectedPort);
      }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  class CasOn_actionAdapter implements ActionListener 
  {
    private int i;
    CasOn_actionAdapter(int _i)
    {
      i = _i;
    }

    /**
     * Ignored while the port is off. Otherwise it toggles the `CAS marker in row 16, clearing that
     * cell even if it held user text, and reconnects so timeslot 16 is unmapped or mapped again.
     */
    public void actionPerformed(ActionEvent e) 
    {
      selectedPort = i;
      if (portOn[i].isSelected())
      {
        casOnCfg[i] = casOn[i].isSelected();
        if (casOnCfg[i])
          table.setValueAt("`CAS", 16, colDescription + i * 2);
        else
          table.setValueAt("", 16, colDescription + i * 2);

        selectedStrm = selectStreams[i].getSelectedIndex();
        connectIF(selectedPort);
        Mux.crossTable.updateIFDescriptions();
      }
    }
  }

  /**
   * focusLost depends on focusGained having stored the text first, since portText starts null. A
   * changed name sets AnyBoard.needTrack and later, on the event thread, relabels the selected
   * stream's entry in both cross-table combo boxes.
   */
  class El4xe1_portName implements FocusListener
  {
    int id;

    El4xe1_portName(int _id)
    {
      id = _id;
    }

    public void focusGained(FocusEvent e)
    {
      portText = portName[id].getText();
    }
    
    public void focusLost(FocusEvent e)
    {
      if (!portText.equals(portName[id].getText()))
      {
        AnyBoard.needTrack = true;
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            int i = selectStreams[id].getSelectedIndex();
            String st;
            st = "Stream " + (i + 1) + " " + portName[id].getText();
            Mux.crossTable.jComboBox[0].removeItemAt(i);
            Mux.crossTable.jComboBox[0].insertItemAt(st, i);
            Mux.crossTable.jComboBox[1].removeItemAt(i);
            Mux.crossTable.jComboBox[1].insertItemAt(st, i);
          }
        });
      }
    }
  }

  /**
   * One choice per port with its one-based stream, whether or not the port is on.
   */
  public StreamChoice[] getNFASstreams()
  {
    StreamChoice[] sb = new StreamChoice[8];
    for (int i = 0; i < 8; i++)
    {
      int strm = selectStreams[i].getSelectedIndex() + 1;
      sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1)); 
    }
    return sb;
  }

  /**
   * Returns the one-based port, the timeslot, the port name and the user description; generated
   * text starting with a backquote gives an empty description.
   */
  public String[] getIFParams(int ch)
  {
    String[] param = new String[4];
    
    param[0] = Integer.toString((ch / 32) + 1);
    param[1] = Integer.toString(ch % 32);
    param[2] = portName[ch / 32].getText();
    param[3] = "";
    
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
      param[3] = str;
    
    return param;
  }




  /**
   * Holds 32 timeslot rows by eight Ch/Description pairs; saved names are placed by the index
   * scheme of addDescriptions, and port-name indexes 128 to 255 are skipped here.
   */
  class Com4xe1Model extends InterfaceTableModel
  { 
    E1x8oOpt parent;
    
    Com4xe1Model(E1x8oOpt _parent)
    {
      parent = _parent;
      String[] names = {"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch",  
        "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"};
      columnNames = names;
      data = new Object[32][16];
      for (int i = 0; i < 32; i++)
      {
        data[i][0] = i;
        data[i][1] = "";
        data[i][2] = i;
        data[i][3] = "";
        data[i][4] = i;
        data[i][5] = "";
        data[i][6] = i;
        data[i][7] = "";
        data[i][8] = i;
        data[i][9] = "";
        data[i][10] = i;
        data[i][11] = "";
        data[i][12] = i;
        data[i][13] = "";
        data[i][14] = i;
        data[i][15] = "";
      }
      if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId)
      {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++)
        {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < 128)
            data[j%32][(j/32)*2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
          else if (j > 255)
          {
            j -= 256;
            data[j%32][(j/32)*2 + 9] = Mux.descriptions.getName(parent.slotNum - 1, i);
          }
        }
      }    
    }

    /**
     * A tooltip is returned for columns whose parity equals colDescription.
     */
    public boolean isReturnToolTip(int col)
    {
      if (col % 2 == parent.colDescription)
        return true;
      else
        return false;
    }

    public boolean isCellEditable(int row, int col)      // Allow only description
    { 
      if (col % 2 == 0)
        return false;
      else
        return true; 
    }
  };




  /**
   * Eleven alarm rows with their labels in column 9; the row numbers match those processAlarms
   * writes, for example row 7 for CRC errors.
   */
  class Alarm4xe1Model extends InterfaceTableModel
  {
    E1x8oOpt parent;
    Alarm4xe1Model(E1x8oOpt _parent)
    {
      parent = _parent;
      data = new Object[11][10];
      String[] names = {"P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "Opt-P9", "Description"};
      columnNames = names;
      for (int i = 0; i < 11; i++)
      {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
        data[i][3] = "";
        data[i][4] = "";
        data[i][5] = "";
        data[i][6] = "";
        data[i][7] = "";
        data[i][8] = "";
      }
      data[0][9] = "No Signal";
      data[1][9] = "AIS";
      data[2][9] = "No Frame";
      data[3][9] = "Remote Alarm Indication";
      data[4][9] = "No MultiFrame";
      data[5][9] = "Remote MultiFrame Alarm Indication";
      data[6][9] = "Slips";
      data[7][9] = "CRC Errors";
      data[8][9] = "Far CRC Errors";
      data[9][9] = "Local SES";
      data[10][9] = "Remote SES";
    }
  };
}
