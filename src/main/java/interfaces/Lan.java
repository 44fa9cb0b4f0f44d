/*
 * Lan is the Swing panel for a single-port 10Base-T board in a mux rack. It shows the port options
 * as check boxes and a 31-row table that maps each channel to a stream and timeslot. It translates
 * between that table, the shared cross table in Mux.crossTable and the board's configuration bytes
 * in Mux.cfgMem starting at cfgBase. applyFunction packs the port flags and the timeslot map into
 * cfgMem, and reloadFunction unpacks them back into the widgets and the table. reloadFunction then
 * calls connectIF, which pushes every mapped row into the cross table. The clearing methods remove
 * a row's cross-table entries and zero its Strm and TS cells, and alarm state is read from
 * Mux.alarmMem at a per-slot offset.
 */
package interfaces;

import common.AlarmRender;
import common.BoardRender;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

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
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

//----------------------------------------------------------
// 10Base-T interface board
//----------------------------------------------------------
public class Lan extends Digital4MBoard
{
    public static final String boardName = "10Base-T";
    /**
     * Written to the first configuration byte by applyFunction and stored per slot by
     * addDescriptions. The constructor and LanModel restore saved names only when the slot's
     * recorded id equals this value.
     */
    public static final int boardId      = 143;
    public static final int version      =   0;
    
    static String portText = null;
    int           selectedPort = 0;
    
    /**
     * One-element snapshots of the four check boxes, one element for the single port; connectIF
     * and reloadFunction refresh them.
     */
    boolean portOnCfg[]     = { true };
    boolean fullDupCfg[]    = { true };
    boolean compressEnCfg[] = { true };
    boolean filterDisCfg[]  = { true };
    
    JPanel      lanBankPane;
    /**
     * Each widget array has one slot because the board has one port, which is why every loop over
     * ports runs to 1.
     */
    JPanel[]    lanBankPanes = new JPanel[1];
    JTextField  portName[]   = new JTextField[1];
    JCheckBox   portOn[]     = new JCheckBox[1];
    JCheckBox   fullDup[]    = new JCheckBox[1];
    JCheckBox   compressEn[] = new JCheckBox[1];
    JCheckBox   filterDis[]  = new JCheckBox[1];
    
//-------------------------------------------------------------------------------
// constructor
//-------------------------------------------------------------------------------
    public Lan( )
    {
        lanBankPane = new JPanel();
        streamsToAttachBoard();
        
        lanBankPane.setLayout(new BoxLayout(lanBankPane, BoxLayout.LINE_AXIS));
        lanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // The stream selector starts at index 0, and its adapter keeps selectedStrm equal to the
        // combo's index from then on.
        selectedStrm = 0;
        selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
        
        for (int i = 0; i < 1; i++){
            lanBankPanes[i] = new JPanel();
            lanBankPanes[i].setLayout(new BoxLayout(lanBankPanes[i], BoxLayout.Y_AXIS));
            
            portName[i] = new JTextField(8);
            portName[i].addFocusListener(new FocusListener(){
                public void    focusGained(FocusEvent e){}
                public void    focusLost(FocusEvent e) {
                    // Losing focus on the port name sets the same needTrack flag that any table
                    // cell update sets, so a name edit is treated like a table edit.
                    needTrack = true;
                }
            });
            lanBankPanes[i].add(portName[i]);
            lanBankPanes[i].add(Box.createVerticalStrut(0));
            
            portOn[i] = new JCheckBox("Port On");
            portOn[i].addActionListener(new PortOn_actionAdapter(i));
            lanBankPanes[i].add(portOn[i]);
            lanBankPanes[i].add(Box.createVerticalStrut(0));
            
            fullDup[i] = new JCheckBox("Full Duplex");
            lanBankPanes[i].add(fullDup[i]);
            lanBankPanes[i].add(Box.createVerticalStrut(0));
            
            compressEn[i] = new JCheckBox("Compress Enable");
            lanBankPanes[i].add(compressEn[i]);
            lanBankPanes[i].add(Box.createVerticalStrut(0));
            
            filterDis[i] = new JCheckBox("Filter Disable");
            lanBankPanes[i].add(filterDis[i]);
            lanBankPanes[i].add(Box.createVerticalStrut(0));
            
            lanBankPane.add(lanBankPanes[i], BorderLayout.CENTER);
            lanBankPane.add(new JSeparator(SwingConstants.VERTICAL));
        }
        
        northButtonPane.setLayout(new BorderLayout());
        northButtonPane.add(selectStreams, BorderLayout.NORTH);
        northButtonPane.add(lanBankPane, BorderLayout.CENTER);
        
        table.setModel(new LanModel(this));
        
        // On screens shorter than 1024 pixels the rows, buttons and south border are tightened to
        // fit.
        if (Mux.screenSize.height < 1024){
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);
        
        // The loop body runs once and sizes the four columns Ch, Description, Strm and TS to 25,
        // 150, 30 and 25.
        for(int i =0; i < 1; i++){
            table.getColumnModel().getColumn(i).setPreferredWidth(25);
            table.getColumnModel().getColumn(i+1).setPreferredWidth(150);
            table.getColumnModel().getColumn(i+2).setPreferredWidth(30);
            table.getColumnModel().getColumn(i+3).setPreferredWidth(25);
        }
        
        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
        
        setMouseListener();
        
        setSelection();
        
        table.getModel().addTableModelListener(new TableModelListener() {
            
//-------------------------------------------------------------------------------
            public    void tableChanged(TableModelEvent e){
                // Any cell update sets needTrack. For a Strm column update, all 31 rows are
                // scanned, and Integer.hashCode gives the stored int. The stream selector stays
                // enabled only if no row has a nonzero stream and none of oldBoardsAction, ver2 or
                // ver1 is set. For example, if row 5 holds stream 6, found becomes true and the
                // selector is disabled.
                if (e.getType() == TableModelEvent.UPDATE
                   ){
                    needTrack = true;
                    int col = e.getColumn();
                    if(col == colStrm){
                        boolean found = false;
                        for(int k=0; k<31; k++) found |= (table.getValueAt(k, colStrm).hashCode() != 0);
                        selectStreams.setEnabled( !(found || (Mux.oldBoardsAction || ver2 || ver1)));
                    }
                }
            }
        });
        
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);
        
        // Saved description indexes from 128 up hold port names, as written by addDescriptions
        // with i + 128. Lower indexes are channel descriptions, which LanModel restores.
        if(Mux.descriptions.boardId[slotNum - 1] == boardId){
            for(int i=0; i<Mux.descriptions.list[slotNum - 1].size(); i++){
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if(  (j > 127 & j < 132) ){
                    portName[j-128].setText( Mux.descriptions.getName(slotNum - 1, i) );
                }
            }
        }
        
        setComponentsListener(getComponents());
    }
//-------------------------------------------------------------------------------
// inherited methods
//-------------------------------------------------------------------------------
//-------------------------------------------------------------------------------
    public   void  connectIF(int chDecs){
        // The check-box states are snapshotted first. Then every row with a nonzero stream is
        // recorded in the cross table, converting the 1-based stream to a 0-based index. For
        // example, row 2 with stream 5 and TS 10 sets slots[4][10] to slotNum and chans[4][10] to
        // 2.
        portOnCfg[0]     = portOn[0].isSelected();
        filterDisCfg[0]  = filterDis[0].isSelected();
        compressEnCfg[0] = compressEn[0].isSelected();
        fullDupCfg[0]    = fullDup[0].isSelected();
        for(int j=0; j<31; j++) {
            int strm = table.getValueAt(j, colStrm).hashCode();
            int ts   = table.getValueAt(j, colTS).hashCode();
            if( strm != 0 ){
                Mux.crossTable.slots[strm-1][ts] = slotNum;
                Mux.crossTable.chans[strm-1][ts] =    j   ;
            }
        }
    }
//-------------------------------------------------------------------------------
    public    String toString(){return(boardName);}
//-------------------------------------------------------------------------------
    public    String getFrameName(){
        // A zero byte at 2081 + (slotNum - 1)*128 yields "10Base-T in"; otherwise its value is
        // shown as the version. For slot 3 the byte read is cfgMem[2337].
        String frameName = (Mux.cfgMem[2081 + (slotNum - 1)*128] == 0) ? boardName+" in" : boardName+" (ver. "+Integer.toString(Mux.cfgMem[2081 + (slotNum - 1)*128])+") in "; 
        return(frameName);
    }
//-------------------------------------------------------------------------------
    public    String getBoardName(){return(boardName);}
//-------------------------------------------------------------------------------
    public    ImageIcon getIcon(){return(new ImageIcon("resources/LAN.jpg"));}
//-------------------------------------------------------------------------------
    public    String getIFDescription(int ch){
        // The name is built as LAN-S<slot>, then the port name if one is set, then the channel
        // description. When the description is empty or starts with a backtick, "TS" plus the
        // 1-based channel is used instead. For example, slot 2, port name A and an empty
        // description on channel 4 give "LAN-S2-A-TS5".
        String  name = "LAN-S"+Integer.toString(slotNum);
        
        if(portName[0].getText().length() > 0){
            name += ("-" + portName[0].getText() );
        }
        
        String desc = table.getValueAt(ch, colDescription).toString();
        
        if(desc.length() > 0 && !desc.substring(0, 1).equalsIgnoreCase("`")){
            name +=  "-" + desc;
        }else  name +=  "-TS" +Integer.toString(ch+1);
        
        return name;
    }
//-------------------------------------------------------------------------------
    public  void  setFromCross(int ch, int stm, int ts)
    {
        // The stream is stored 1-based here, as the other methods expect (0 means unmapped).
        table.setValueAt( stm,  ch, colStrm );
        table.setValueAt( ts,   ch, colTS );
    }
//-------------------------------------------------------------------------------
    public   void  changeSelection(int row){
        table.changeSelection(row, colChan, false, false);
    }
//-------------------------------------------------------------------------------
    public   void  clearConnections(){
        // A stored stream of 0 becomes -1 after the subtraction, so unmapped rows are skipped. The
        // cross-table descriptions are refreshed once, after all rows are cleared.
        for(int i=0; i<31; i++) {
            int stream = table.getValueAt(i, colStrm).hashCode()-1; 
            int ts     = table.getValueAt(i, colTS).hashCode();
            
            if( stream >= 0 ){
                Mux.crossTable.clearIFdescription(stream, ts);
                
                Mux.crossTable.slots[stream][ts] = 0;
                Mux.crossTable.chans[stream][ts] = 0;
                table.setValueAt(0, i, colStrm);
                table.setValueAt(0, i, colTS);
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }
//-------------------------------------------------------------------------------
    public   int   getSelectedRange()
    {
        // Returns -1 unless the Ch column is selected; otherwise it returns the span minus one, so
        // a single selected row gives 0.
        if( selectedCol != colChan )return(-1);
        
        return( selectedMaxRow - selectedMinRow );
    }
//-------------------------------------------------------------------------------
    public   int   getIfBoardChannel(int i){return(i + selectedMinRow);}
//-------------------------------------------------------------------------------
    public   void  showConnection()
    {
        // Acts only when this table has focus. It records the slot and clears both cross-table
        // tabs' selections. The tab is then picked from stream parity: odd streams go to tab 0 and
        // even ones to tab 1, so stream 5 displays tab 0, stream index 4.
        if(table.isFocusOwner()){
            Rack.slotWhereMadeSelection = slotNum;
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            if( selectedCol == colChan ){
                int stm = table.getValueAt(selectedMinRow, colStrm).hashCode();
                if(  stm  != 0 ){
                    int ts = table.getValueAt(selectedMinRow, colTS).hashCode();
                    int tabIndex = ((stm % 2) ^ 1);
                    Mux.crossTable.displayStream(tabIndex, stm - 1);
                    Mux.crossTable.showConnectionFromIF(tabIndex, ts);
                }
            }
        }
    }
//-------------------------------------------------------------------------------
    public  void  applyFunction(int fromSlot){
        // Any configuration from fromSlot is cleared first; the fixed header bytes, the option
        // bytes and the timeslot map are then written.
        clearMuxCfg(fromSlot);
        
        Mux.cfgMem[cfgBase + 0] = (byte)boardId;
        Mux.cfgMem[cfgBase + 1] = (byte)getRequiredVersion();
        Mux.cfgMem[cfgBase + 2] = 0;
        
        Mux.cfgMem[cfgBase + 34] = 31;
        
        Mux.cfgMem[cfgBase + 48] = (byte)selectStreams.getSelectedIndex();
        Mux.cfgMem[cfgBase + 60] = 8; 
        // Byte 54 carries the options as bits: 0x80 filter disable, 0x40 compress enable, 0x20
        // full duplex. reloadFunction decodes the same bits.
        Mux.cfgMem[cfgBase + 54] = (byte)(  ( filterDis[0].isSelected()?0x80:0) 
                                          | (compressEn[0].isSelected()?0x40:0)
                                          | (   fullDup[0].isSelected()?0x20:0)
                                         );
        
        // The port-on flag is stored inverted, with 0 meaning on; reloadFunction reads bit 0 the
        // same way.
        Mux.cfgMem[cfgBase + 56] = portOn[0].isSelected() ? (byte)0 : (byte)1;
        int ch, strm = 0;
        // Rows are written in order until the first row whose TS is 0, so later rows are not
        // written. Stream parity picks the half of the 64-byte map: odd streams use offset 0 and
        // even ones offset 32. Each map byte holds the 1-based channel. For example, row 0 with
        // stream 6 and TS 3 gives strm 32 and ts 35, so cfgMem[cfgBase + 99] becomes 1.
        for (ch=0; ch<31; ch++){
            int  stm    = table.getValueAt(ch, colStrm).hashCode();
            int  tsCode = table.getValueAt(ch, colTS).hashCode();
            if( tsCode == 0L )break;
            strm = ( (stm ^ 1) & 1 )*32;
            int ts = (tsCode % 32) + strm;
            Mux.cfgMem[cfgBase + 64 + ts] = (byte)(ch + 1); 
        }
        // Stores the row where the loop stopped plus the last half offset. For example, rows 0 to
        // 2 on stream 5 followed by a TS 0 row give 3 + 0 = 3.
        Mux.cfgMem[cfgBase + 53] = (byte)(ch + strm);
    }
//-------------------------------------------------------------------------------
    public  void   reloadFunction()
    {
        // The stream index comes from oldBoardActions applied to byte 48, which is the byte where
        // applyFunction saved the selector index.
        int crossStream = oldBoardActions(Mux.cfgMem[cfgBase + 48]);
        
        selectedStrm = crossStream;
        selectStreams.setSelectedIndex(crossStream);
        
        portOnCfg[0] = (Mux.cfgMem[cfgBase + 56] & 1) == 0;
        portOn[0].setSelected(portOnCfg[0]);
        
        filterDisCfg[0] = (Mux.cfgMem[cfgBase + 54] & 0x80) != 0;
        filterDis[0].setSelected(filterDisCfg[0]);
        
        compressEnCfg[0] = (Mux.cfgMem[cfgBase + 54] & 0x40) != 0;
        compressEn[0].setSelected(compressEnCfg[0]);
        
        fullDupCfg[0] = (Mux.cfgMem[cfgBase + 54] & 0x20) != 0;
        fullDup[0].setSelected(fullDupCfg[0]);
        
        // Each nonzero map byte gives a 1-based channel in its low five bits. The byte's position
        // gives the half (ts>>5), which combines with the stream index into 1-based stream half +
        // 2*crossStream + 5, and the timeslot (ts&31). For example, crossStream 0 with value 1 at
        // map position 35 sets row 0 to stream 6, TS 3, matching the applyFunction example.
        for(int ts = 0; ts < 64; ts++){
            if( Mux.cfgMem[cfgBase + 64 + ts] != 0 ){
                int ch = Mux.cfgMem[cfgBase + 64 + ts] & 0x1F;
                table.setValueAt((ts>>5) + 2*crossStream + 5, ch-1, colStrm );
                table.setValueAt(ts&31, ch-1, colTS );
            }
        }
        
        // Rebuilds the cross-table entries from the table just reloaded.
        connectIF(0);
    }
//-------------------------------------------------------------------------------
    public   void  alarmInit(){
        // The alarm table uses a narrow status column drawn by AlarmRender and a wide description
        // column. Its rows follow Alarm2xe1Model's order.
        alarmTable.setModel(new Alarm2xe1Model());
        
        for (int i=0; i<1; i++){
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(15);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        
        alarmTable.getColumnModel().getColumn(1).setPreferredWidth(185);
        super.alarmInit();
    }
//-------------------------------------------------------------------------------
    public   void  processAlarms(){
        super.processAlarms();
        
        // Both status cells are blanked before each update. Alarm bytes for a slot start at
        // (slotNum - 1)*64, so slot 3 reads from 128. Row 0 shows "!" for a nonzero first byte
        // while the port is on, or "Off" when it is off. Row 1 shows byte 14 converted by Mux.B2I.
        for(int j=0; j<2; j++) alarmTable.setValueAt("", j, 0);
        int base = (slotNum - 1)*64;
        if(portOn[0].isSelected()){
            if (Mux.alarmMem[base  ] != 0) alarmTable.setValueAt("!",   0, 0);
        }else alarmTable.setValueAt("Off", 0, 0);
        
        alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[base + 14]), 1, 0);
    }
//-------------------------------------------------------------------------------
    public   void  addDescriptions(){
        // The board id is recorded first so that later restores accept these names. Trimmed,
        // non-empty channel descriptions are stored under their row index and the port name under
        // 128.
        Mux.descriptions.boardId[slotNum - 1] = boardId;
        
        for (int i=0; i<31; i++)  {
            String  text = table.getValueAt(i, colDescription).toString().trim();
            if(text.length() > 0) Mux.descriptions.add(slotNum - 1, i, text);
        }
        
        for (int i=0; i<1; i++){
            String text = portName[i].getText().trim();
            if(text.length() > 0){
                Mux.descriptions.add(slotNum - 1, i + 128, text);
            }
        }
    }
//-------------------------------------------------------------------------------
    public   void  clearSelected()
    {
        // Does the same work as clearConnections but only for the selected rows, skipping rows
        // with no stream.
        for(int i=selectedMinRow; i<=selectedMaxRow; i++) {
            int stm = table.getValueAt(i, colStrm).hashCode()-1; 
            int ts  = table.getValueAt(i, colTS).hashCode();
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
//-------------------------------------------------------------------------------
    public  void  maybeShowPopup(MouseEvent e)
    {
        // A popup trigger on the Ch column offers connection actions; on the Description column it
        // offers fill.
        if(e.isPopupTrigger()){
            if(selectedCol == colChan){
                popupConnect.show(e.getComponent(), e.getX(), e.getY());
            }else if(selectedCol % 4 == colDescription) popupFill.show(e.getComponent(), e.getX(), e.getY());
        }
    }
//-------------------------------------------------------------------------------
    public  void  fillSelected()
    {
        // Copies the first selected row's value down the rest of the selected range in the same
        // column; the Ch column is left untouched.
        if(selectedCol != colChan){
            Object value = table.getValueAt(selectedMinRow, selectedCol);
            for(int i=selectedMinRow; i<=selectedMaxRow; i++) table.setValueAt(  value, i, selectedCol );
        }
    }
//-------------------------------------------------------------------------------
    public  int   getBoardId(){return(boardId);}
//-------------------------------------------------------------------------------
    public   IntStringClass[]  getSync(){
        return null;
    }
//-------------------------------------------------------------------------------
    public   IntStringClass[]  getAlarmTypes(){
        // The single alarm entry has code (slotNum - 1)*16, so slot 2 gives 16, labelled "Slot 2
        // P1".
        IntStringClass    types[] = new IntStringClass[1];
        int port = (slotNum - 1)*16;
        types[0] = new IntStringClass(port, "Slot "+Integer.toString(slotNum) + " P1");
        return (types);
    }
//-------------------------------------------------------------------------------
    public   void  setCasInCross(){}
//-------------------------------------------------------------------------------
    public   void  changeDescription(int ch, String des){
        // Only an empty or backtick-prefixed description is replaced, so text the user typed is
        // kept.
        String current = table.getValueAt(ch, colDescription).toString();
        if ( current.length() == 0 || current.substring(0, 1).equalsIgnoreCase("`") ) table.setValueAt( des,   ch, colDescription );
    }
//-------------------------------------------------------------------------------
    public  void  trackDescriptions()
    {
        // Registers an interface description in the cross table for each mapped row, at the
        // 0-based stream and its timeslot.
        for (int j=0; j<31; j++)  {
            int strm = table.getValueAt(j, colStrm).hashCode();
            int ts   = table.getValueAt(j, colTS).hashCode();
            if(strm != 0) Mux.crossTable.putIFdescription(strm - 1, ts);
        }
    }
//-------------------------------------------------------------------------------
    public  String[]  getIFParams(int ch){
        // Returns "1", the 1-based channel, the port name and the description. The description
        // comes back empty when it starts with a backtick.
        String[] param = new String[4];
        param[0] = "1";
        param[1] = Integer.toString(ch+1);
        param[2] = portName[0].getText();
        param[3] = "";
        String desc = table.getValueAt(ch, colDescription).toString();
        if( desc.length() > 0 && !desc.substring(0, 1).equalsIgnoreCase("`")){
            param[3] = desc;
        }
        return( param );
    }
//-------------------------------------------------------------------------------
//--------------------------- ACTION ADAPTERS -----------------------------------
//-------------------------------------------------------------------------------
    class  El4xe1_selectStreams_actionAdapter implements ActionListener
    {
        public   void  actionPerformed(ActionEvent e)
        {
            // Keeps selectedStrm equal to the combo index and redraws the streams in the cross
            // table.
            selectedStrm = selectStreams.getSelectedIndex();
            displayStrmsInCrossTable();
        }
    }
//-------------------------------------------------------------------------------
    class PortOn_actionAdapter implements ActionListener
    {
        PortOn_actionAdapter(int index){}
        public  void   actionPerformed(ActionEvent e){}
    }
    
//-------------------------------------------------------------------------------
//----------------------------  TABLE MODEL -------------------------------------
//-------------------------------------------------------------------------------
    class LanModel extends InterfaceTableModel
    {
        /**
         * Holds the owning board so the constructor can read its slot number and the tooltip check
         * can read its column index.
         */
        Lan parent;
        
        LanModel(  Lan _parent   ){
            parent = _parent;
            
            columnNames = new String[] {"Ch", "Description", "Strm", "TS"};
            // Each of the 31 rows starts as channel number i + 1, an empty description, and stream
            // and timeslot 0, meaning unmapped.
            data        = new Object[31][4];
            
            for(int i=0; i<31; i++) {
                data[i][0] = i + 1;
                data[i][1] = "";
                data[i][2] = 0;
                data[i][3] = 0;
            }
            
            if(Mux.descriptions.boardId[parent.slotNum - 1] == boardId){
                for(int i=0; i<Mux.descriptions.list[parent.slotNum - 1].size(); i++)
                {
                    int j = Mux.descriptions.getIndex(parent.slotNum-1, i);
                    // Saved indexes below 64 are channel descriptions. An index below 31 lands in
                    // row j and column 1, which is Description.
                    if (j < 64){
                        data[j % 31][(j / 31)*4 + 1] = Mux.descriptions.getName(parent.slotNum-1, i);
                    }
                }
            }
        }
        
        public boolean isReturnToolTip(int col) {
            if (col == parent.colDescription){
                return true;
            }else return false;
        }
        
        /**
         * Only the Description column is editable; stream and timeslot change only through code
         * such as setFromCross.
         */
        public boolean isCellEditable(int row, int col) {
            if(col != 1){
                return false;
            }else return true;
        }
    }
    
//-------------------------------------------------------------------------------
    class  Alarm2xe1Model extends InterfaceTableModel
    {
        Alarm2xe1Model()
        {
            // Two rows, "No Link" and "Local SES", whose status cells processAlarms fills as rows
            // 0 and 1.
            data        = new Object[2][2];
            columnNames = new String[] {"P1", "Description"};
            
            for(int i=0; i<2; i++) {
                data[i][0] = "";
                data[i][1] = "";
            }
            data[0][1] = "No Link";
            data[1][1] = "Local SES";
        }
    }
}
