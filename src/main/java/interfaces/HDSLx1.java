/*
 * Drives the Swing panel for a one-port HDSL board in a rack slot. It maps 31 board channels onto
 * stream/timeslot pairs of the shared Mux.crossTable, and saves that map to and loads it from this
 * slot's region of Mux.cfgMem. The constructor builds the controls and the channel table, then
 * restores the saved port name and descriptions. applyFunction writes the table into cfgMem at
 * cfgBase. reloadFunction reads it back into the table, then calls connectIF to register each
 * mapped channel in the cross table. The loop button sends a command; its completion handler
 * records the loop bits at cfgBase+6 when the result is OK, then downloads that byte.
 * processAlarms fills a four-row alarm table from this slot's alarm memory.
 */
package interfaces;

import common.AlarmRender;
import common.BoardRender;
import common.Digital4MBoard;
import common.Download;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.ModemControl;
import common.Mux;
import common.ObsoleteBoards;
import common.ProgressBar;
import common.Rack;
import common.SendCommand;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class HDSLx1 extends Digital4MBoard implements ObsoleteBoards{
  public final static String boardName    = "1xHDSL";
  /**
   * The same 0x8e is written into cfgMem by applyFunction, and is compared with
   * Mux.descriptions.boardId to decide whether saved descriptions belong to this board.
   */
  public final static int    boardId = 0x8e; //142
  public final static int    version      = 0x00;

  static String portText = null;
  
  int  selectedPort = 0;
  /**
   * reloadFunction loads this from config, where the port is on when bit 0x40 of byte cfgBase+60
   * is clear, and copies it into the portOn checkbox; connectIF copies the checkbox state back
   * into it.
   */
  boolean portOnCfg = true;

  JPanel hdslBankPane;
    JPanel hdslBankPanes;
      JPanel farmecasPane;
      JPanel nfasPane;
      JPanel masterPane;
      JPanel loopPane;
  JTextField portName;
  JCheckBox  portOn;
  JCheckBox  lclLoop;
  JCheckBox  rmtLoop;
  JButton    modem;
  
      JButton loop = new JButton("Execute Loops");
  
  int  prevSelectedStream;

  public HDSLx1(){
    super();
    ver1 = true;

    hdslBankPane = new JPanel();
      streamsToAttachBoard();
      hdslBankPane.setLayout(new BoxLayout(hdslBankPane, BoxLayout.LINE_AXIS));
      hdslBankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

      selectedStrm = 0;
      selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());

      hdslBankPanes = new JPanel();
        farmecasPane = new JPanel();
        nfasPane = new JPanel();
        masterPane = new JPanel();
        loopPane = new JPanel();

        hdslBankPanes.setLayout(new BoxLayout(hdslBankPanes, BoxLayout.Y_AXIS));
        portName = new JTextField(8);
        portName.addFocusListener(new El4xe1_portName());
        hdslBankPanes.add(portName);
        portOn = new JCheckBox("Port On");
        portOn.addActionListener(new PortOn_actionAdapter());
        masterPane.add(portOn);
        modem = new JButton("Modem");
        modem.addActionListener(new Modem_actionAdapter());
        masterPane.add(modem);
      hdslBankPanes.add(masterPane);
      hdslBankPanes.add(farmecasPane);// actually fills the sace between master and nfas panes
      hdslBankPanes.add(Box.createVerticalStrut(-5));// set -5 to overlap the master and nfas panes
      hdslBankPanes.add(nfasPane);
      //loopPane 
        lclLoop = new JCheckBox("Local Loop");
        loopPane.add(lclLoop);
        rmtLoop = new JCheckBox("Remote Loop");
        loopPane.add(rmtLoop);
      hdslBankPanes.add(loopPane);
    hdslBankPane.add(hdslBankPanes,BorderLayout.CENTER);
    hdslBankPane.add(new JSeparator(JSeparator.VERTICAL));

    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams, BorderLayout.NORTH);
    northButtonPane.add(hdslBankPane, BorderLayout.CENTER);

    // Connection Matrix
    table.setModel(new HDSLx1Model(this));

    //Squish Fonts
    if( Mux.screenSize.height < 1024 ){
      table.setRowHeight(Mux.fontHeight+2);
      sendButton.setMargin(new Insets(0,10,0,10));
      alarmButton.setMargin(new Insets(0,10,0,10));
      loop.setMargin(new Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }

    southButtonPane.add(new JSeparator(JSeparator.VERTICAL));    
    southButtonPane.add(loop);
    loop.addActionListener(new loop_actionAdapter());

    // InterfaceTable
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    table.getColumnModel().getColumn(0).setPreferredWidth(25);
    table.getColumnModel().getColumn(1).setPreferredWidth(150);
    table.getColumnModel().getColumn(2).setPreferredWidth(30);
    table.getColumnModel().getColumn(3).setPreferredWidth(25);
    table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
    setMouseListener();
    setSelection();
    // Every cell update sets needTrack, including updates made by code such as setFromCross and
    // reloadFunction.
    table.getModel().addTableModelListener(new TableModelListener(){
      public void tableChanged(TableModelEvent e){
        if( e.getType() == TableModelEvent.UPDATE )
          needTrack = true;
      }
    });

    setLayout(new BorderLayout());
    add(northButtonPane,BorderLayout.NORTH);
    add(tableContainer,BorderLayout.CENTER);
    add(southButtonPane,BorderLayout.SOUTH);
    
    // port name is stored under description indices 128..131
    if( Mux.descriptions.boardId[ slotNum - 1 ] == boardId ){
      // Saved names are scanned in list order. Any index from 128 to 131 sets the port name, so if
      // several are present the last one wins; addDescriptions itself only writes index 128.
      for( int i=0; i< Mux.descriptions.list[ slotNum -1 ].size(); i++){
        int j=Mux.descriptions.getIndex(slotNum-1, i);
        if( (j>127) & (j<132) ){
          portName.setText( Mux.descriptions.getName(slotNum-1, i) );
        } 
      } 
    } 
    
    setComponentsListener( getComponents() );
    selectStreams.setEnabled( false );
  }

  /**
   * Only rows with a nonzero stream are registered. Table streams are 1-based, so a row 4 with
   * Strm 5 and TS 3 sets slots[4][3] to this slot and chans[4][3] to 4.
   */
  public void connectIF(int achannel){
    portOnCfg = portOn.isSelected();
    for( int i = 0; i < 31; i++){
        // Cells hold Integer values, and Integer.hashCode returns the int value itself, so this
        // reads the stream number.
        int strm = table.getValueAt(i, colStrm).hashCode();
        int ts = table.getValueAt(i, colTS).hashCode();
        if( strm != 0 ){
          Mux.crossTable.slots[strm-1][ts] = slotNum;
          Mux.crossTable.chans[strm-1][ts] = i;
        } 
    }
  }

  /**
   * Uses the same nonzero-stream test and 1-based stream adjustment as connectIF.
   */
  public void trackDescriptions(){
    for( int i = 0; i < 31; i++ ){
      int strm = table.getValueAt(i, colStrm).hashCode();
      int ts = table.getValueAt(i, colTS).hashCode();
      if( strm != 0 ){
        Mux.crossTable.putIFdescription( strm-1, ts);
      } 
    } 
  }
  
  public String toString(){
    return boardName;
  }
  public String getFrameName(){
    // The version byte sits at 2081 plus 128 per slot, so slot 3 reads index 2337. A zero there
    // gives the name without a version.
    String st = (Mux.cfgMem[2081+((slotNum-1)*128)]==0)?("1xHDSL in"):("1xHDSL (ver. "+Integer.toString(Mux.cfgMem[2081+((slotNum-1)*128)])+") in");
    return st;
  }
  public String getBoardName(){
    return boardName;
  }
  public ImageIcon getIcon(){
    return new ImageIcon("resources/1xHDSL.jpg");
  }
  /**
   * With an empty port name and empty description, channel 4 in slot 3 gives "1xHDSL-S3-P1-TS5". A
   * description that starts with a backtick is handled like an empty one.
   */
  public String getIFDescription(int ch){
    String st = boardName+"-S"+Integer.toString( slotNum );
    if( portName.getText().length() > 0 ){
      st += "-" + portName.getText();
    } else {
      st += "-P1";
    }
    String str = table.getValueAt(ch, colDescription).toString();
    if( (str.length()>0) && !str.substring(0,1).equalsIgnoreCase("`") )st += "-"+str;
    else st += "-TS"+Integer.toString(ch+1);
    return st;
  }
  public void setFromCross(int ch, int stm, int ts){
    table.setValueAt(stm, ch, colStrm);
    table.setValueAt(ts, ch, colTS);
  }
  public void changeSelection(int row){
    table.changeSelection(row, colChan, false, false);
  }
  /**
   * Only empty or backtick-prefixed descriptions are replaced, so text the user typed is kept.
   */
  public void changeDescription(int ch, String des){
    String str = table.getValueAt(ch, colDescription).toString();
    if( (str.length()==0) || str.substring(0,1).equalsIgnoreCase("`") )table.setValueAt(des, ch, colDescription);
  }
  public void clearConnections(){
    for( int i = 0; i < 31; i++){
      // Rows with Strm 0 give -1 here and are skipped.
      int stm = table.getValueAt(i, colStrm).hashCode()-1;
      int ts = table.getValueAt(i, colTS).hashCode();
      if( stm >= 0 ){
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i, colStrm);
        table.setValueAt(0, i, colTS);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }
  /**
   * Returns -1 unless the channel column is selected; otherwise it returns the row count minus
   * one, so rows 2 to 5 give 3.
   */
  public int getSelectedRange(){
    if( selectedCol != colChan )return -1;
    return selectedMaxRow - selectedMinRow;
  }
  public int getIfBoardChannel(int row){
    return row + selectedMinRow;
  }

  public void showConnection(){
    // Acts only while this table has focus, so selection changes made elsewhere don't redraw the
    // cross table.
    if( table.isFocusOwner() ){
      Rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if( selectedCol == colChan ){
        int stm = table.getValueAt(selectedMinRow, colStrm).hashCode();
        if( stm != 0 ){
          int ts = table.getValueAt(selectedMinRow, colTS).hashCode();
          // Odd streams pick table 0 and even streams table 1: stream 5 gives (1)^1 = 0, and
          // stream 6 gives (0)^1 = 1.
          int tabl = (stm%2)^1;
          Mux.crossTable.displayStream(tabl,stm-1);
          Mux.crossTable.showConnectionFromIF(tabl, ts);
        }
      }
    }
  }

  /**
   * Writes the board id, the required version and fixed bytes, then rebuilds the 64-byte timeslot
   * map at cfgBase+64 from the table.
   */
  public void applyFunction(int fromSlot){
    // Fix Type
    clearMuxCfg(fromSlot);
    Mux.cfgMem[cfgBase] = (byte)0x8e;
    Mux.cfgMem[cfgBase+1]  = (byte)getRequiredVersion();
    Mux.cfgMem[cfgBase+2] = (byte)0x00;
    Mux.cfgMem[cfgBase+34]  = (byte)0x1f;
    Mux.cfgMem[cfgBase+48]  = (byte)selectStreams.getSelectedIndex();

    for( int i=0; i< 64; i++ )Mux.cfgMem[cfgBase+64+i] = (byte)0;
    int strmA = 0;
    for( int ch=0; ch< 31; ch++ ){
      int s = table.getValueAt(ch, colStrm).hashCode();
      int t = table.getValueAt(ch, colTS).hashCode();
      // Rows with TS 0 are left out of both the map and the count.
      if( t != 0 ){
        strmA++;
        // Even streams use the upper half of the map. For s=6, t=3: ((7)&1)*32+3 = 35. For s=5,
        // t=3: ((4)&1)*32+3 = 3. The stored value is the channel plus one, so a zero byte means
        // the timeslot is unused.
        int ts = ((s^1)&1)*32 + t%32;
        Mux.cfgMem[ cfgBase + 64 + ts ] = (byte)(ch + 1);
      }
    }
    // Flag 0x80 combined with the count of mapped timeslots; for example, 10 mapped rows give
    // 0x8A.
    Mux.cfgMem[cfgBase+53]   = (byte)(0x80|strmA);
    Mux.cfgMem[cfgBase+54]  = (byte)0x80;
    // 0x08 is always set, and 0x40 is added when the port is off; reloadFunction reads the same
    // 0x40 bit back.
    Mux.cfgMem[cfgBase+60]  = (byte)(0x08|(portOn.isSelected()?0x00:0x40));
  }
  
  public void reloadFunction(){
    // The stream-pair index comes from cfgBase+48, the byte where applyFunction stored the
    // selector index.
    int crossstrm = oldBoardActions( Mux.cfgMem[cfgBase + 48] );
    
    selectedStrm = crossstrm;
    selectStreams.setSelectedIndex(crossstrm);
    portOnCfg = (Mux.cfgMem[cfgBase+60] & 0x40)==0;
    lclLoop.setSelected( (Mux.cfgMem[cfgBase+6]&0x01)!=0 );
    rmtLoop.setSelected( (Mux.cfgMem[cfgBase+6]&0x02)!=0 );

    for( int prt,ts=0; ts < 64; ts++ ){
      if( Mux.cfgMem[ cfgBase + 64 + ts] != 0 ){
        prt = 0;
        int ch = (int)Mux.cfgMem[ cfgBase + 64 + ts];
        if(prt==1) ch -= 2;
        else ch--;
        // Stored channels are one-based, so the decrement yields the row; % 31 keeps the result
        // inside the 31 table rows.
        ch %= 31;
        // This reverses applyFunction: with crossstrm 0, map index 35 gives stream 1+0+5 = 6 and
        // timeslot 35&0x1f = 3.
        table.setValueAt( (ts>>5) + (crossstrm*2) + 5 , ch, colStrm+(prt*4));
        table.setValueAt( ts&0x1f , ch, colTS+(prt*4));
      } 
    }

    portOn.setSelected(portOnCfg);

    // Runs last, after the table and the portOn checkbox are restored, so the cross table and
    // portOnCfg match the loaded config.
    connectIF(0);
  }
  
  public void alarmInit(){
    // Locally Initialize AlarmTable
    alarmTable.setModel(new Alarm2xe1Model());
    alarmTable.getColumnModel().getColumn(0).setPreferredWidth(35);
    alarmTable.getColumnModel().getColumn(0).setCellRenderer(
        new AlarmRender(alarmTable));
    alarmTable.getColumnModel().getColumn(1).setPreferredWidth(185);
    super.alarmInit();
  }  

  /**
   * Each slot owns 64 bytes of alarm memory. Only rows 0 and 1 are cleared, because rows 2 and 3
   * are overwritten on every pass.
   */
  public void processAlarms(){
    super.processAlarms();
    for (int j = 0; j < 2; j++)
        // clear alarms column
        alarmTable.setValueAt("", j, 0);
    int b = (slotNum-1) * 64;
    // When the port is off, row 0 shows "Off" and the link and loop bits are not examined.
    if( portOn.isSelected() ) {
        if ((Mux.alarmMem[b]&0x0001) == 0)
            alarmTable.setValueAt("!", 0, 0); // No Link Alm
        if ((Mux.alarmMem[b]&0x0002) != 0)
            alarmTable.setValueAt("?", 1, 0); // Loop Alm
    } else {
        alarmTable.setValueAt("Off", 0, 0);
    }
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 14]), 2, 0);
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 15]), 3, 0);
  }
  
  /**
   * Channel descriptions are stored under indices 0 to 30 and the port name under 128. The
   * constructor reads 128 back as the port name, and the table model skips it.
   */
  public void addDescriptions(){
    Mux.descriptions.boardId[slotNum - 1] = boardId;
    for( int i = 0; i < 31; i++ ){
      String st = table.getValueAt(i, colDescription).toString().trim();
      if( st.length() > 0 )
        Mux.descriptions.add(slotNum - 1, i, st);
    }
    String st = portName.getText().trim();
    if( st.length() > 0 )
      Mux.descriptions.add(slotNum - 1, 128, st);
  }
  
  /**
   * Works like clearConnections, but only over the selected rows, and it doesn't call
   * updateIFDescriptions afterwards.
   */
  public void clearSelected(){
    for( int i = selectedMinRow; i <= selectedMaxRow; i++ ){
      int stm = table.getValueAt(i, colStrm).hashCode()-1;
      int ts = table.getValueAt(i, colTS).hashCode();
      if( stm >= 0 ){
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i, colStrm);
        table.setValueAt(0, i, colTS);
      }
    }
  } 
  
  public void maybeShowPopup(MouseEvent e){
    if (e.isPopupTrigger() ){
      if( selectedCol == colChan )
         popupConnect.show(e.getComponent(), e.getX(), e.getY() );
      else if( selectedCol == colDescription )
        popupFill.show(e.getComponent(), e.getX(), e.getY() );
    }
  }

  public void fillSelected(){
    // The channel column is never filled. Other columns get the first selected row's value copied
    // into every selected row.
    if( selectedCol == colChan ) return;
    Object o = table.getValueAt(selectedMinRow, selectedCol);
    for( int i=selectedMinRow; i<=selectedMaxRow; i++ ){
      table.setValueAt(o, i, selectedCol);
    }
  }
  
  public int getBoardId(){
    return boardId;
  }

  public IntStringClass[] getAlarmTypes(){
    IntStringClass[] types = new IntStringClass[1];
    // Each slot has an alarm key spaced 16 apart, so slot 3 gives 32.
    int prt = (slotNum-1)*16;
    types[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum)+" P1");
    return types;
  }

  public String[] getIFParams(int ch){
    String[] param = new String[4];
    param[0] = Integer.toString(ch+1);
    param[1] = Integer.toString(ch+1);
    param[2] = portName.getText();
    param[3] = "";
    String str = table.getValueAt(ch, colDescription).toString();
    // A backtick-prefixed description is reported as empty, the same way getIFDescription treats
    // it.
    if( (str.length()>0) && !str.substring(0,1).equalsIgnoreCase("`") ) param[3] = str;
    return param;
  }
  
  /* LISTENERS */
  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      selectedStrm = selectStreams.getSelectedIndex();
      displayStrmsInCrossTable();
    }
  }

  class loop_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The slot is sent as two hex digits, so slot 10 becomes "0a".
      String slot = Integer.toHexString(slotNum);
      if(slot.length()<2) slot = "0"+slot;
      String cmd = "09";
      // Starts from 0xff, clears 0x40 for the local loop and 0x20 for the remote loop. Local only
      // gives 0xbf, both give 0x9f, and neither gives 0xff.
      int loops = (0xff&(lclLoop.isSelected()?~0x40:0xff))
                      &(rmtLoop.isSelected()?~0x20:0xff);
      String loopsStr = Integer.toHexString(loops);
      if(loopsStr.length()<2) loopsStr = "0"+loopsStr;
      String st2 = "5901"+"7405"+"06"+slot+cmd+loopsStr+"0300";
      ProgressBar.go(new SendCommand(new String[]{st2},false,false,true), new Lopps_mark_actionAdapter());
    }
  }

  class Lopps_mark_actionAdapter implements ActionListener {
      public void actionPerformed(ActionEvent e) {
          // Only the bit update depends on the result; the download of byte cfgBase+6 below runs
          // in either case.
          if(e.getActionCommand()=="OK")
            Mux.cfgMem[cfgBase + 6] = (byte)( 0
                    | (lclLoop.isSelected()?0x01:0x00)
                    | (rmtLoop.isSelected()?0x02:0x00));
        ProgressBar.go(new Download(cfgBase + 6,1,4),null);
      }
  }

  class Modem_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ModemControl.createAndShowGUI(slotNum,10);
    }
  }

  class PortOn_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
    }
  }

  class El4xe1_portName implements FocusListener {
    public void focusGained(FocusEvent e){
    }
    public void focusLost(FocusEvent e){
        // Losing focus sets needTrack, so an edited port name is picked up even though no table
        // cell changed.
        needTrack = true;
    }
  }

  class HDSLx1Model extends InterfaceTableModel{
    HDSLx1 parent;
    HDSLx1Model(HDSLx1 board){
      parent = board;
      columnNames = new String[] { "Ch", "Description", "Strm", "TS" };
      // Each of the 31 rows starts as its one-based channel number, an empty description, and
      // stream and timeslot 0, where stream 0 means not connected.
      data = new Object[31][4];
      for ( int i = 0; i < 31; i++) {
        data[i][0] = i+1;
        data[i][1] = "";
        data[i][2] = 0;
        data[i][3] = 0;
      }
      if( Mux.descriptions.boardId[parent.slotNum-1]== boardId ){
        for( int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++){
          int j=Mux.descriptions.getIndex(parent.slotNum-1, i);
          // Indices from 0 to 30 fill the Description cell of row j. Index 128, the port name,
          // goes to the continue branch.
          if(j<0x40) data[j%31][1+(j/31)*4] = Mux.descriptions.getName(parent.slotNum-1, i);
          else continue;
        }
      }
    }
    public boolean isReturnToolTip(int col){
      if(col==parent.colDescription)return true;
      else return false;
    }
    public boolean isCellEditable(int row, int col){
      // Only the Description column can be edited. Stream and timeslot change only through code,
      // such as setFromCross or reloadFunction.
      if(col!=1)return false;
      else return true;
    }
  }

  class Alarm2xe1Model extends InterfaceTableModel{
    Alarm2xe1Model(){
      // The four rows match the ones processAlarms writes: link, loop, and the values from alarm
      // bytes 14 and 15.
      data = new Object[4][2];
      columnNames = new String[]{
        "P1", "Description"};
      for(int i=0; i<4; i++){
        data[i][0] = "";
      }
      data[0][1] = "No Link";
      data[1][1] = "Loop";
      data[2][1] = "Local SES";
      data[3][1] = "Remote SES";
    }
  }

  public IntStringClass[] getSync(){ return null;}
  
  public void setCasInCross(){}
  
}
