/*
 * Configuration panel for a two-port HDSL card in one rack slot. A 31-row table lists, for each of
 * the 62 channels (port 1 in columns 0-3, port 2 in columns 4-7), a description and the
 * cross-connect stream and timeslot it is wired to, while per-port check boxes hold port on/off,
 * Master, Rmt Ctrl, CAS, NFAS and loop options. applyFunction packs the table and check boxes into
 * the shared Mux.cfgMem image at cfgBase, and reloadFunction reads that image back into the same
 * widgets, so the bit layouts in the two methods must stay matched. Connections are mirrored into
 * the shared Mux.crossTable arrays, indexed by stream-1 and timeslot, by connectIF, setFromCross,
 * clearConnections and clearSelected. processRmtCtrl has to run before processCas, because
 * processCas overwrites selectedStrm, which processRmtCtrl needs in order to release claims on the
 * previous stream pair.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.Board4M;
import common.BoardRender;
import common.Digital4MBoard;
import common.Download;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.ModemControl;
import common.Mux;
import common.NFASconnect;
import common.ProgressBar;
import common.Rack;
import common.SendCommand;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

/**
 * Most methods take a channel index i from 0 to 61 that maps to table row i%31 and column block
 * (i/31)*4, so i=40 is row 9 in the port 2 columns. Strm and TS cells hold Integers, so calling
 * hashCode on them yields the int itself, and a Strm of 0 means the channel is unconnected.
 */
public class HDSL extends Digital4MBoard implements NFASconnect {
    public static final String boardName = "2xHDSL";
    /**
     * applyFunction writes this same value (147 is 0x93) into the first configuration byte.
     * addDescriptions also stores it, so saved descriptions are read back only when the slot held
     * this board type.
     */
    public static final int boardId=147;
    public static final int version=0;
    static String portText=null;
    int selectedPort=0;
    /**
     * These per-port snapshots of the check boxes are filled from cfgMem by reloadFunction and
     * copied into the widgets there; connectIF copies the widgets back into them for one port.
     */
    boolean rmtCtrlOnCfg[] = new boolean[2];
    boolean casOnCfg[] = {true, true};
    boolean portOnCfg[] = {true, true};
    boolean masterCfg[] = {true, true};

    JPanel hdslBankPane, hdslBankPanes[] = new JPanel[2];
    JPanel farmecasPane[] = new JPanel[2], nfasPane[] = new JPanel[2],
        masterPane[] = new JPanel[2], loopPane[]= new JPanel[2];
    JTextField portName[] = new JTextField[2];
    JCheckBox portOn[] = new JCheckBox[2],
        rmtCtrlOn[] = new JCheckBox[2], casOn[] = new JCheckBox[2],
        master[]=new JCheckBox[2], lclLoop[]=new JCheckBox[2], rmtLoop[]=new JCheckBox[2];
    JButton modem[]=new JButton[2];
    /**
     * Each field holds five characters, each 0 or 1, as enforced by the mask formatter;
     * applyFunction parses the string as a 5-bit binary number.
     */
    JFormattedTextField nfas[] = new JFormattedTextField[2];
    JCheckBox nfasCheck[] = new JCheckBox[2];
    JButton loop = new JButton("Execute Loops");

    int prevSelectedStream[] = new int[2];
    
    public HDSL(){
        hdslBankPane = new JPanel();
        
        // This single mask of five digit positions, restricted to 0 and 1, is shared by both NFAS
        // fields.
        MaskFormatter nfasFormat=null;
        try {
            nfasFormat = new MaskFormatter("#####");
        } catch (ParseException exc) {}
        nfasFormat.setValidCharacters("01");
        
        streamsToAttachBoard();
        hdslBankPane.setLayout(new BoxLayout(hdslBankPane, BoxLayout.LINE_AXIS));
        hdslBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        selectedStrm = 0;
        // The listener runs when another stream pair is picked; it moves CAS and Rmt Ctrl state to
        // the new pair.
        selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
        
        // Builds one column of controls per port. The port index i is passed to each listener, so
        // one adapter class serves both ports.
        for (int i = 0; i < 2; i++) {
            hdslBankPanes[i] = new JPanel();
            farmecasPane[i] = new JPanel();
            nfasPane[i] = new JPanel();
            masterPane[i] = new JPanel();
            loopPane[i] = new JPanel();
            hdslBankPanes[i].setLayout(new BoxLayout(hdslBankPanes[i], BoxLayout.Y_AXIS));
            portName[i]=new JTextField(8);
            portName[i].addFocusListener(new El4xe1_portName(i));
            hdslBankPanes[i].add(portName[i]);
            portOn[i]=new JCheckBox("Port On");
            portOn[i].addActionListener(new PortOn_actionAdapter(i));
            masterPane[i].add(portOn[i]);
            master[i] = new JCheckBox("Master");
            master[i].setSelected(masterCfg[i]);
            master[i].addActionListener(new MasterOn_actionAdapter(i));
            masterPane[i].add(master[i]);
            
            modem[i]=new JButton("Modem");
            modem[i].addActionListener(new Modem_actionAdapter(i));
            masterPane[i].add(modem[i]);
            
            hdslBankPanes[i].add(masterPane[i]);
             
            rmtCtrlOn[i]=new JCheckBox("Rmt Ctrl");
            rmtCtrlOn[i].addActionListener(new RmtCtrlOn_actionAdapter(i));
            rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
            farmecasPane[i].add(rmtCtrlOn[i]);
            casOn[i]=new JCheckBox("CAS");
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            hdslBankPanes[i].add(farmecasPane[i]);
            hdslBankPanes[i].add(Box.createVerticalStrut(-5));
            nfas[i]=new JFormattedTextField(nfasFormat);
            nfas[i].setValue("11111");
            nfasCheck[i]=new JCheckBox("NFAS");
            nfasPane[i].add(nfas[i]);
            nfasPane[i].add(nfasCheck[i]);
            // The NFAS controls stay disabled until Rmt Ctrl is on for the port; processRmtCtrl
            // and reloadFunction toggle them.
            nfasCheck[i].setEnabled(false);
            nfas[i].setEnabled(false);
            hdslBankPanes[i].add(nfasPane[i]);
            
            lclLoop[i]=new JCheckBox("Local Loop");
            loopPane[i].add(lclLoop[i]);
            rmtLoop[i]=new JCheckBox("Remote Loop");
            loopPane[i].add(rmtLoop[i]);
            hdslBankPanes[i].add(loopPane[i]);
            
            hdslBankPane.add(hdslBankPanes[i], BorderLayout.CENTER);
            hdslBankPane.add(new JSeparator(SwingConstants.VERTICAL));
        }
        northButtonPane.setLayout(new BorderLayout());
        northButtonPane.add(selectStreams, BorderLayout.NORTH);
        northButtonPane.add(hdslBankPane, BorderLayout.CENTER);
        
        table.setModel(new HDSLModel(this));
        
        // On screens less than 1024 pixels high, table rows and button margins are shrunk to fit.
        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            loop.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        
        southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        southButtonPane.add(loop);
        loop.addActionListener(new loop_actionAdapter());
        
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);
        
        //columns can be resized via the following statements
        for (int i=0;i<2;i++) {
            table.getColumnModel().getColumn(i*4).setPreferredWidth(25);   //Ch
            table.getColumnModel().getColumn(i*4+1).setPreferredWidth(150);//Description
            table.getColumnModel().getColumn(i*4+2).setPreferredWidth(30); //Stm
            table.getColumnModel().getColumn(i*4+3).setPreferredWidth(25); //TS
        }

        // Port 2 renderers use the same column constants offset by 4, and each BoardRender is
        // given the Strm column of its own block.
        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colChan+4).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription+4).setCellRenderer(new BoardRender(table, colStrm+4, false, false));
        table.getColumnModel().getColumn(colStrm+4).setCellRenderer(new BoardRender(table, colStrm+4, true, false));
        table.getColumnModel().getColumn(colTS+4).setCellRenderer(new BoardRender(table, colStrm+4, true, false));
        
        setMouseListener();
        setSelection();
        
        table.getModel().addTableModelListener(new TableModelListener(){
            // Here we watch changes in timeslot matrix and set Can't change stream flag
            boolean f;
            public void tableChanged(TableModelEvent e){
                if(e.getType()==TableModelEvent.UPDATE){
                    needTrack=true;
                    int j=e.getColumn();
                    // Any change to a Strm cell triggers a rescan of all 62 channels. The stream
                    // selector is enabled only when no channel is connected and none of the
                    // old-board or version flags are set, so the pair cannot change under live
                    // connections.
                    if(j%4==colStrm){
                        f=false;
                        for(int k=0;k<62;k++){
                            f|=(table.getValueAt(k%31, colStrm+(k/31)*4).hashCode()!=0);
                        }
                        selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
                    }
                }
            }
        });
        
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);
        
        //String readed from descriptions
        if(Mux.descriptions.boardId[slotNum-1]==boardId){
            for(int i=0;i<Mux.descriptions.list[slotNum-1].size();i++){
                int j=Mux.descriptions.getIndex(slotNum-1, i);
                // Saved entries with index 128 and above hold port names, which addDescriptions
                // stores as 128+port. Channel descriptions with indices below 64 are loaded by
                // HDSLModel instead.
                if(j>127 & j<132){
                    portName[j-128].setText(Mux.descriptions.getName(slotNum-1, i));
                }

            }
        }
        setComponentsListener(getComponents());
        
    }
    
    /**
     * Copies the check boxes of port strm into the Cfg arrays, then registers every connected
     * channel in Mux.crossTable. For stream s and timeslot t it records this slot and the channel
     * index at [s-1][t], and sets cas[s-1] from the CAS flag of the channel's port. For example,
     * channel 33 on stream 6, timeslot 3 sets slots[5][3]=slotNum and chans[5][3]=33.
     */
    public void connectIF(int strm){
        rmtCtrlOnCfg[strm]=rmtCtrlOn[strm].isSelected();
        casOnCfg[strm]=casOn[strm].isSelected();
        portOnCfg[strm]=portOn[strm].isSelected();
        masterCfg[strm]=master[strm].isSelected();
        int stm, ts;
        for(int i=0;i<62;i++){
            stm=table.getValueAt(i%31, colStrm+(i/31)*4).hashCode();
            ts=table.getValueAt(i%31, colTS+(i/31)*4).hashCode();
            
            if(stm!=0){
                Mux.crossTable.cas[stm-1]=casOnCfg[i/31];
                Mux.crossTable.slots[stm-1][ts]=slotNum;
                Mux.crossTable.chans[stm-1][ts]=i;
            }
        
        }
        return;
    }
    
    /**
     * Refreshes the cross-table description of every connected stream and timeslot, using the same
     * stream-1 indexing as connectIF.
     */
    public void trackDescriptions(){
    for(int i=0;i<62;i++){
        int stm=table.getValueAt(i%31, colStrm+(i/31)*4).hashCode();
        int ts=table.getValueAt(i%31, colTS+(i/31)*4).hashCode();
        if(stm!=0){
           Mux.crossTable.putIFdescription(stm-1,ts);
        }
    }
    }
    
    public String toString(){
        return boardName;
    }
    public String getFrameName(){
        // When the byte at 2081+(slotNum-1)*128 is zero, no version is shown; otherwise its value
        // appears as the version number.
        String st=Mux.cfgMem[2081+(slotNum-1)*128]==0?"2 Ports HDSL in":"2 Ports HDSL (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in ";
    return st;
    }
    public String getBoardName(){
        return boardName;
    }
    public ImageIcon getIcon(){
        return new ImageIcon("resources/HDSL.jpg");
    }        
    /**
     * Builds the name as HDSL-S<slot>, then the port name or P<n>, then the description or TS<n>.
     * A description starting with a backtick counts as empty. For example, slot 3, channel 35,
     * with no port name and no description, gives HDSL-S3-P2-TS5.
     */
    public String getIFDescription(int i){
        String st="HDSL-S"+Integer.toString(slotNum);
        if(portName[i/31].getText().length()>0){
            st+="-"+portName[i/31].getText();
        }else{
            st+="-P"+Integer.toString(i/31+1);
        }
        String str=table.getValueAt(i%31, colDescription+(i/31)*4).toString();
        if(str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`")){
            st+="-"+str;
        }else{
            st=st+"-TS"+Integer.toString((i % 31)+1);
        }
    return st;
    }
    
    /**
     * Writes a connection into the cells of channel i. Passing 0 for both stream and ts clears it,
     * which processCas does for boards that lose timeslot 16.
     */
    public void setFromCross(int i, int stream, int ts){
        table.setValueAt(stream, i%31, colStrm+(i/31)*4);
        table.setValueAt(ts, i%31, colTS+(i/31)*4);
    }
    
    public void changeSelection(int row){
        // Selects the Ch cell of a board channel; for example, row 33 selects row 2 in port 2's
        // block.
        table.changeSelection(row%31, colChan+(row/31)*4, false, false);
    }
    
    public void changeDescription(int ch, String des){
        String desString;
        desString=table.getValueAt(ch%31, colDescription+(ch/31)*4).toString();
        // Only empty or backtick-prefixed descriptions are replaced, so text the user typed is
        // kept.
        if(desString.length()==0 || desString.substring(0,1).equalsIgnoreCase("`")){
            table.setValueAt(des, ch%31, colDescription+(ch/31)*4);
        }
    }
    
    public void clearConnections(){
        int stream, ts;
        for(int i=0;i<62;i++){
            // Subtracting 1 turns the stream into a cross-table index, so unconnected channels
            // give -1 and are skipped. Each connected channel has its cross-table slot, channel
            // and description entries cleared, and both of its table cells reset to 0.
            stream=table.getValueAt(i%31, colStrm+(i/31)*4).hashCode()-1;
            ts=table.getValueAt(i%31, colTS+(i/31)*4).hashCode();
            if(stream>=0){
                Mux.crossTable.clearIFdescription(stream,ts);
                Mux.crossTable.slots[stream][ts]=0;
                Mux.crossTable.chans[stream][ts]=0;
                table.setValueAt(0, i%31, colStrm+(i/31)*4);
                table.setValueAt(0,i%31, colTS+(i/31)*4);
            }
        } // end clear Interface
        // Clear Cross Table 4xx if rmtCtrl is on
        for(int i=0;i<2;i++){
            // h is the cross-table index of port i for the current pair (selected index*2+4+i).
            // Claims are dropped only for ports with Rmt Ctrl checked.
            int h=selectStreams.getSelectedIndex()*2+4+i;
            if(rmtCtrlOn[i].isSelected()){
                Mux.crossTable.rmtCtrl[h]=0;
            }
        }// end rmtCtrlOn
        Mux.crossTable.updateIFDescriptions();
    }
    
    public int getSelectedRange(){
        // Only a selection in a Ch column gives a range. The result is max row minus min row, so a
        // single row gives 0, and -1 means no range.
        if(selectedCol % 4 != colChan) return -1;
        return selectedMaxRow-selectedMinRow;
    }
    
    public int getIfBoardChannel(int chan){
        // Turns an offset within the selection into a board channel; for example, offset 1 with a
        // selection starting at row 4 of port 2 gives 1+4+31=36.
        return chan+selectedMinRow+(selectedCol / 4)*31;
    }
    
    public void showConnection(){
        // Acts only while the table has focus and only for the first selected row. Odd streams are
        // shown in cross-table view 0 and even streams in view 1 (stream%2^1), and stream-1 is the
        // stream displayed.
        if(table.isFocusOwner()){
            Rack.slotWhereMadeSelection=slotNum;
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            if(selectedCol % 4 == colChan){
                int stream=table.getValueAt(selectedMinRow, colStrm+(selectedCol/4)*4).hashCode();
                if(stream !=0){
                    int ts=table.getValueAt(selectedMinRow, colTS+(selectedCol/4)*4).hashCode();
                    int tabl=stream % 2 ^ 1;
                    Mux.crossTable.displayStream(tabl, stream-1);
                    Mux.crossTable.showConnectionFromIF(tabl, ts);
                }
            }
        }
    }
    public void applyFunction(int add){
        clearMuxCfg(add);
        // The header bytes are 0x93 (the same value as boardId), then the required version, then a
        // zero subversion. Offset 48 keeps the selected stream pair, which reloadFunction reads
        // back.
        Mux.cfgMem[cfgBase]  =(byte)0x93;
        Mux.cfgMem[cfgBase+1]=(byte)getRequiredVersion();
        Mux.cfgMem[cfgBase+2]=(byte)0;      // Subversion
        Mux.cfgMem[cfgBase+34]=(byte)62;
        Mux.cfgMem[cfgBase+48]=(byte)selectStreams.getSelectedIndex();
        
        // CAS is recomputed before being packed, so the stored flags match what processCas would
        // show; see isCASneeded for how the array is indexed.
        boolean[] neededCas;
        neededCas = isCASneeded(0,casOn[0].isSelected(),new boolean[]{casOn[0].isSelected(),casOn[1].isSelected()});
        neededCas = isCASneeded(1,casOn[1].isSelected(),neededCas);
        casOn[0].setSelected(neededCas[0]);
        casOn[1].setSelected(neededCas[1]);
        // Rmt Ctrl flags go into bits 0 and 1 of offset 46, alongside the fixed bits 0x88.
        Mux.cfgMem[cfgBase+46]=(byte)(0x88 | (rmtCtrlOn[0].isSelected()?1:0) | (rmtCtrlOn[1].isSelected()?2:0));
        
        // Offset 60 layout: bits 0-1 are the sync source (added below), bits 2-3 CAS, bits 4-5 Rmt
        // Ctrl, and bits 6-7 are set when a port is off. reloadFunction decodes the same bits.
        Mux.cfgMem[cfgBase+60]=(byte)(0
        | (rmtCtrlOn[0].isSelected()?0x10:0)
        | (rmtCtrlOn[1].isSelected()?0x20:0)
        | (portOn[0].isSelected()?0:0x40)
        | (portOn[1].isSelected()?0:0x80)
        | (neededCas[0]?4:0) | (neededCas[1]?8:0));
        
        // strm0 and strm1 end up one past the highest connected channel of each port. Scanning
        // down from channel 61, each unused channel lowers the count until the port's first used
        // channel is met. For example, port 1 using channels 0-4 leaves strm0 = 31-26 = 5, and a
        // port with nothing connected gets 0.
        int strm0=31;
        int strm1=31;
        boolean fp0=false;
        boolean fp1=false;
        //Find max channel in use
        int s;
        for(int c=61;c>-1;c--){
            s=table.getValueAt(c%31, colStrm+(c/31)*4).hashCode();
            if(s==0){
                if(c<31){
                    if(!fp0)strm0--;
                }else{
                    if(!fp1)strm1--;
                }               
            }else{
                if(c<31){
                    fp0=true;
                }else{
                    fp1=true;
                }
            }
        }
        
        Mux.cfgMem[cfgBase+54]=(byte)0x80;
        // Bit 7 of offsets 53 and 57 is set when the port is not Master, and reloadFunction reads
        // it back into masterCfg. The low bits carry the channel count computed above.
        Mux.cfgMem[cfgBase+53]=(byte)((master[0].isSelected()?0:0x80) | (byte)strm0);
        Mux.cfgMem[cfgBase+58]=(byte)0x80;
        Mux.cfgMem[cfgBase+57]=(byte)((master[1].isSelected()?0:0x80) | (byte)strm1);
        
        // Builds one bit per offered sync source, walking the array backwards so that bit 0
        // belongs to syncChoice[0]. A bit is set when that source's data equals the 16-bit value
        // formed from cfgMem[3944] (low byte) and cfgMem[3947] (high byte). With both ports on,
        // bit 0 is port 1 and bit 1 is port 2; with only port 2 on, port 2 uses bit 0.
        IntStringClass syncChoice[]=getSync();
        int sh=0;
        if(syncChoice!=null){
            for(int i=0;i<syncChoice.length;i++){
                sh<<=1;
                if(syncChoice[syncChoice.length-i-1].getData()==(Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947]))){
                    sh|=1;
                }
            }
        }
        Mux.cfgMem[cfgBase+60]|=(byte)sh;
        
        // Each NFAS string is read as a binary number, so "10110" becomes 22, which is stored
        // inverted in 5 bits (22^0x1f=9) at 3932+pair*2+i. In the 16-bit mask at 3952/3953, bit
        // pair*2+4+i is cleared when NFAS is checked (via the complemented mask) and set
        // otherwise. Nothing is written for a port that is off or lacks Rmt Ctrl.
        int nfasValue;
        for(int i=0;i<2;i++){
            nfasValue=0;
            String st=nfas[i].getValue().toString();
            for(int j=0;j<st.length();j++){
                String digit=st.substring(j, j+1);
                int bit=Integer.parseInt(digit);
                nfasValue<<=1;
                nfasValue|=bit;
            }
            int k;
            if(portOn[i].isSelected() && rmtCtrlOn[i].isSelected()){
                Mux.cfgMem[selectStreams.getSelectedIndex()*2+3928+4+i]=(byte)(nfasValue ^ 0x1f);
                k=1<<(selectStreams.getSelectedIndex()*2+4+i);
                if(nfasCheck[i].isSelected()){
                    k^=0xffff;
                    Mux.cfgMem[3952]&=(byte)k;
                    Mux.cfgMem[3953]&=(byte)(k>>8);
                }else{
                    Mux.cfgMem[3952]|=(byte)k;
                    Mux.cfgMem[3953]|=(byte)(k>>8);
                }
            }
        }
        // The 64-byte timeslot map is zeroed first, so timeslots that are no longer connected are
        // not left behind.
        for(int i=0;i<64;i++){
            Mux.cfgMem[cfgBase+64+i]=(byte)0;
        }
        int stream, ts, chan;
        // Each channel with a non-zero TS is written at entry ((stream^1)&1)*32 + ts%32, so odd
        // streams fill entries 0-31 and even streams fill 32-63. Port 1 channels store i+1 (1-31)
        // and port 2 channels store i+2 (33-63), which reloadFunction separates by value>>5. For
        // example, channel 38 on stream 6, timeslot 8 stores 40 at entry 40.
        for(int i=0;i<62;i++){
            stream=table.getValueAt(i%31, colStrm+(i/31)*4).hashCode();
            ts=table.getValueAt(i%31, colTS+(i/31)*4).hashCode();
            if(ts!=0){
                chan=((stream^1)&1)*32+(ts%32);
                if(i<31){
                    Mux.cfgMem[cfgBase+64+chan]=(byte)(i+1);
                }else{
                    Mux.cfgMem[cfgBase+64+chan]=(byte)(i+2);
                }
            }
        }
    }
    public void reloadFunction(){ 
        // oldBoardActions maps the pair index stored at offset 48 to the one to select.
        // selectedStrm is set before setSelectedIndex, so if the selector's listener runs it sees
        // no change and does not clear CAS or the Rmt Ctrl claims.
        int crossstrm=oldBoardActions(Mux.cfgMem[cfgBase+48]);
        selectedStrm=crossstrm;
        selectStreams.setSelectedIndex(crossstrm);
        rmtCtrlOnCfg[0]=(Mux.cfgMem[cfgBase+60] & 0x10)!=0;
        rmtCtrlOnCfg[1]=(Mux.cfgMem[cfgBase+60] & 0x20)!=0;
        casOnCfg[0]=(Mux.cfgMem[cfgBase+60] & 4)!=0;
        casOnCfg[1]=(Mux.cfgMem[cfgBase+60] & 8)!=0;
        portOnCfg[0]=(Mux.cfgMem[cfgBase+60] & 0x40)==0;
        portOnCfg[1]=(Mux.cfgMem[cfgBase+60] & 0x80)==0;
        masterCfg[0]=(Mux.cfgMem[cfgBase+53] & 0x80)==0;
        masterCfg[1]=(Mux.cfgMem[cfgBase+57] & 0x80)==0;
        // The loop bits at offset 6 use the same layout that Lopps_mark_actionAdapter writes.
        lclLoop[0].setSelected((Mux.cfgMem[cfgBase+6] & 1)!=0);
        rmtLoop[0].setSelected((Mux.cfgMem[cfgBase+6] & 2)!=0);
        lclLoop[1].setSelected((Mux.cfgMem[cfgBase+6] & 4)!=0);
        rmtLoop[1].setSelected((Mux.cfgMem[cfgBase+6] & 8)!=0);

        
        int prt, ch;
        // Rebuilds the table from the timeslot map. A value of 32 or more belongs to port 2 and
        // has 2 subtracted to give the row; smaller values have 1 subtracted. The entry's half
        // (ts>>5) picks stream pair*2+5 or pair*2+6, and ts&31 gives the timeslot. For example,
        // entry 40 holding 40 gives port 2, row 7, stream pair*2+6, timeslot 8.
        for(int ts=0;ts<64;ts++){
            if(Mux.cfgMem[cfgBase+64+ts]!=0){
                prt=(Mux.cfgMem[cfgBase+64+ts])>>5;
                ch=Mux.cfgMem[cfgBase+64+ts];
                if(prt==1){
                    ch-=2; //ch from 0
                }else{
                    ch--;
                }
                ch%=31;
                table.setValueAt((ts>>5)+crossstrm*2+5, ch, colStrm+prt*4);
                table.setValueAt(ts&31, ch, colTS+prt*4);
            }
        }
        String st;
        int k;
        for(int i=0;i<2;i++){
            rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
            casOn[i].setSelected(casOnCfg[i]);
            portOn[i].setSelected(portOnCfg[i]);
            master[i].setSelected(masterCfg[i]);
            st="11111";
            // Ports with Rmt Ctrl re-register their claim as slotNum*16+port. The stored inverted
            // NFAS byte is turned back into a zero-padded 5-digit string; for example, stored 9
            // gives 9^0x1f=22, which is "10110". NFAS is checked when the port's bit in 3952/3953
            // is clear.
            if(portOn[i].isSelected() && rmtCtrlOn[i].isSelected()){
                Mux.crossTable.rmtCtrl[selectStreams.getSelectedIndex()*2+4+i]=slotNum*16+i;
                st=Integer.toBinaryString(Mux.cfgMem[crossstrm*2+3928+4+i]&31 ^ 0x1f);
                if(st.length()<5){
                    String ss="00000".substring(st.length());
                    st=ss.concat(st);
                }     
                k=(Mux.B2I(Mux.cfgMem[3952])+256*Mux.B2I(Mux.cfgMem[3953]))>>(crossstrm*2+4+i);
                nfasCheck[i].setSelected((k&1)==0);
            }else{
                nfasCheck[i].setSelected(false);
            }
            nfas[i].setValue(st);
            nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
            nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
            // Row 15 (timeslot 16) of the Description column shows CAS while CAS is on. The label
            // is cleared only if it still reads CAS, so user text in that row survives.
            if(casOnCfg[i]){
                table.setValueAt("CAS", 15, colDescription+i*4);
            }else if("CAS".equals(table.getValueAt(15, colDescription+i*4))){
                table.setValueAt("", 15, colDescription+i*4);
            }
        }
        // connectIF(0) registers all 62 channels in the cross table. Only port 1's check boxes are
        // snapshotted again; port 2's Cfg values were just set from cfgMem.
        connectIF(0);
        processModemVis(0);
        processModemVis(1);
    }
    
    void processModemVis(int i){
        // The modem button is offered only for a Master port without Rmt Ctrl.
        modem[i].setVisible(master[i].isSelected() & !rmtCtrlOn[i].isSelected());
    }
    
    public void alarmInit(){
        // The alarm table has two narrow status columns, one per port, and a wide label column.
        alarmTable.setModel(new Alarm2xe1Model());
        for(int i=0;i<2;i++){
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(2).setPreferredWidth(185);
        super.alarmInit();
    }

    public void processAlarms(){
        super.processAlarms();
        // Rows 0-2 of both port columns are blanked first; rows 3 and 4 are always overwritten
        // below.
        for(int i=0;i<2;i++){
            for(int j=0;j<3;j++){
                alarmTable.setValueAt("",j,i);
            }
        }
        // The slot's 64-byte block of Mux.alarmMem starts at b. For port 1, a clear bit 0 flags No
        // Link; while the link is up, bit 2 flags No MultiFrame, but only if CAS is on; bit 1
        // flags Loop. Port 2 uses bits 3, 5 and 4 in the same way.
        int b=(slotNum-1)*64;
        //port 1 status
        if(portOn[0].isSelected()){
            if((Mux.alarmMem[b]&1)==0){
                alarmTable.setValueAt("!", 0, 0);
            }else{
                if(casOn[0].isSelected() && (Mux.alarmMem[b]&4)!=0){
                    alarmTable.setValueAt("!", 2, 0);
                }
            }
            if((Mux.alarmMem[b]&2)!=0){
                alarmTable.setValueAt("?", 1, 0);
            }
        }else{
           // A port that is off shows Off and skips the link checks.
           alarmTable.setValueAt("Off", 0, 0);
        }
        // Rows 3 and 4 show the SES counters from bytes 14/15 for port 1 and bytes 30/31 for port
        // 2.
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 3, 0);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 4, 0);
        //port 2 status
        if(portOn[1].isSelected()){
	    if((Mux.alarmMem[b]&8)==0){
                alarmTable.setValueAt("!", 0, 1);
            }else{
                if(casOn[1].isSelected() && (Mux.alarmMem[b]&32)!=0){
                    alarmTable.setValueAt("!", 2, 1);
                }
            }
            if((Mux.alarmMem[b]&16)!=0){
                alarmTable.setValueAt("?", 1, 1);
            }
        }else{
           alarmTable.setValueAt("Off", 0, 1);
        }
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+30]), 3, 1);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+31]), 4, 1);
    }
    
    public void addDescriptions(){
    // Saves non-empty trimmed descriptions under channel indices 0-61 and port names under 128 and
    // 129, and tags the slot with boardId; the constructor and HDSLModel read these indices back.
    Mux.descriptions.boardId[slotNum-1]=boardId;
    for(int i=0;i<62;i++){
        String st=table.getValueAt(i%31, colDescription+(i/31)*4).toString().trim();
        if(st.length()>0){
            Mux.descriptions.add(slotNum-1, i, st);
        }
        
    }
    for(int i=0;i<2;i++){
        String st=portName[i].getText().trim();
        if(st.length()>0){
            Mux.descriptions.add(slotNum-1, 128+i, st);
        }
    }
    }
    public void clearSelected(){        
        int stream, ts;
        // Works like clearConnections but is limited to the selected rows in the port block of the
        // selected column. Removing channels can change which streams need CAS, so CAS is
        // re-evaluated afterwards.
        for(int i=selectedMinRow;i<=selectedMaxRow;i++){
            stream=table.getValueAt(i, colStrm+(selectedCol/4)*4).hashCode()-1;
            ts=table.getValueAt(i, colTS+(selectedCol/4)*4).hashCode();
            if(stream>=0){
                Mux.crossTable.clearIFdescription(stream,ts);
                Mux.crossTable.slots[stream][ts]=0;
                Mux.crossTable.chans[stream][ts]=0;
                table.setValueAt(0, i, colStrm+(selectedCol/4)*4);
                table.setValueAt(0,i, colTS+(selectedCol/4)*4);
            }
        }
        processCas(); //this sets CAS on/off as needed
    }
    
    public void maybeShowPopup(MouseEvent e){
        // Shows the connect menu on a Ch cell and the fill menu on a Description cell; other
        // columns get no menu.
        if (e.isPopupTrigger()) {
            if (selectedCol % 4 == colChan) {
                popupConnect.show(e.getComponent(),e.getX(), e.getY());
            }else{
                if (selectedCol % 4 == colDescription) {
                    popupFill.show(e.getComponent(),e.getX(), e.getY());
                }
            }
        }
    }
    
    public void fillSelected(){
        // Copies the value of the first selected row into every selected row of the same column.
        if(selectedCol % 4 != colChan){
            Object o=table.getValueAt(selectedMinRow, selectedCol);
            for(int i=selectedMinRow;i<=selectedMaxRow;i++){
                table.setValueAt(o, i, selectedCol);
            }
        }else{
            //colChan can't be filled
        }
    }
    
    public int getBoardId(){
        return boardId;
    }
    
    /**
     * Returns one entry per enabled port, in port order, or null when both ports are off. The data
     * value is 256*(slotNum*16+port)+16; for example, slot 3 port 2 gives 256*50+16=12816.
     * applyFunction compares this value with the stored sync setting.
     */
    public IntStringClass[] getSync(){
        // get list of ports
        int p=0;
        for(int i=0;i<2;i++){
            if(portOn[i].isSelected()){p++;}
        }
        if(p==0){
            return null;
        }else{
            IntStringClass sb[] = new IntStringClass[p];
            p=0;
            int prt;
            for(int i=0;i<2;i++){
                if(portOn[i].isSelected()){
                    prt=256*(slotNum*16+(i+1))+16;
                    sb[p]=new IntStringClass(prt,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
                    p++;
                }
            }
        return sb;
        }
    }
    
    public IntStringClass[] getAlarmTypes(){
        // Always returns two entries, with data (slotNum-1)*16+port index; for example, slot 3
        // gives 32 and 33.
        IntStringClass sb[] = new IntStringClass[2];
        int prt;
        for(int i=0;i<2;i++){
            prt=(slotNum-1)*16+i;
            sb[i]=new IntStringClass(prt,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
        }
        return sb;
    }
    
    /**
     * If CAS is on and the port is on, marks needed[stream%2^1] for each connected channel of the
     * port: entry 0 for an odd stream, entry 1 for an even one. Otherwise needed is returned
     * untouched. The same array is modified and returned, so calls can be chained over both ports.
     */
    boolean[] isCASneeded(int prt, boolean prtCAS, boolean needed[]){
        if(prtCAS && portOn[prt].isSelected()){
            int stream;
            for(int i=0;i<31;i++){
                stream=table.getValueAt(i, colStrm+(prt)*4).hashCode();
                if(stream!=0){
                    needed[stream%2^1]=true;
                }
            }
            return needed;
        }
        return needed;
    }
    
    /**
     * Marks CAS at cross-table index selectedStrm*2+4+i for each stream a CAS port uses. It only
     * sets flags and never clears them.
     */
    public void setCasInCross(){
        boolean[] needed;
        needed = isCASneeded(0,casOn[0].isSelected(),new boolean[2]);
        needed = isCASneeded(1,casOn[1].isSelected(),needed);
        for(int i=0;i<2;i++){
            if(needed[i]){
                Mux.crossTable.cas[selectedStrm*2+4+i]=true;
            }
        }
    }
    
    /**
     * Moves this port's Rmt Ctrl claim to the current pair. A claim is the value slotNum*16+port
     * (slot 5 port 2 gives 81) at index pair*2+4+port of crossTable.rmtCtrl. The claim at the
     * previous pair is released first; the box is then cleared if another port holds the new
     * index, and the index is set to this claim, or to 0, only when it is free or already ours.
     */
    void processRmtCtrl(int i){
        int h=selectStreams.getSelectedIndex()*2+4+i;
        if(Mux.crossTable.rmtCtrl[selectedStrm*2+4+i]==slotNum*16+i){ // this port's claim on the stream it had
            Mux.crossTable.rmtCtrl[selectedStrm*2+4+i]=0;
        }
        if(rmtCtrlOn[i].isSelected() && Mux.crossTable.rmtCtrl[h]!=0){
            rmtCtrlOn[i].setSelected(false);
        }
        int sl=slotNum*16+i;
        if(Mux.crossTable.rmtCtrl[h]==0 || Mux.crossTable.rmtCtrl[h]==sl){
            Mux.crossTable.rmtCtrl[h]=(rmtCtrlOn[i].isSelected()?sl:0);
        }
        nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
        nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
    }
    void processCas(){
        // Syncs selectedStrm with the selector and shows the pair in the cross table before
        // anything else, since the indices below depend on it.
        selectedStrm=selectStreams.getSelectedIndex();
        displayStrmsInCrossTable();
        int strm=selectStreams.getSelectedIndex()*2+4;

        boolean[] needed;
        needed = isCASneeded(0,casOn[0].isSelected(),new boolean[2]);
        needed = isCASneeded(1,casOn[1].isSelected(),needed);
        for(int i=0;i<2;i++){ //disconnect CAS from this Interface
            if(needed[i]){
                Mux.crossTable.tables[i].changeSelection(16, 1, false, false);
                Mux.crossTable.clearTimeslots(i,true);
                // slots holds a 1-based slot number, so 0 means no board is on timeslot 16.
                // Otherwise that board is found at Rack.sButton[slot-1] and its channel is
                // disconnected through setFromCross with 0, 0.
                if(Mux.crossTable.slots[strm+i][16]>0){
                    AnyBoard ifBoard=Rack.sButton[Mux.crossTable.slots[strm+i][16]-1].anyBoard;
                    if(ifBoard instanceof Board4M){
                        ((Board4M)ifBoard).setFromCross(Mux.crossTable.chans[strm+i][16], 0, 0);
                    }
                    Mux.crossTable.slots[strm+i][16]=0;
                }
            }
        }
        
        Rack.setCasInCross();
        
        // Here we make decision on correct CAS usage
        boolean[] neededCas;
        // The entries start as the boxes' current states and are then switched on by any CAS port
        // using the odd stream (entry 0) or the even stream (entry 1). Because of this, a box can
        // turn on when the other port's CAS uses its stream.
        neededCas = isCASneeded(0,casOn[0].isSelected(),new boolean[]{casOn[0].isSelected(),casOn[1].isSelected()});
        neededCas = isCASneeded(1,casOn[1].isSelected(),neededCas);
        casOn[0].setSelected(neededCas[0]);
        casOn[1].setSelected(neededCas[1]);
        Mux.crossTable.updateIFDescriptions();

    }
    
    public void finalSettings(){
        processCas();
    }
    
    public StreamChoice[] getNFASstreams(){
    // Offers stream pair*2+5 for port 1 and pair*2+6 for port 2, one more than the cross-table
    // index. Ports without Rmt Ctrl get a null entry, so the array always has two slots.
    StreamChoice sb[]=new StreamChoice[2];
        for(int i=0;i<2;i++){ 
            if(rmtCtrlOn[i].isSelected()){
                int strm=selectStreams.getSelectedIndex()*2+5+i;
                sb[i]=new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
            }else{
                sb[i]=null;
            } 
        }
        return sb;
    }
    
    public String[] getIFParams(int i){
    //get selected interface's parameter by {"Port","Tinmeslot","Interface desc"...}
        String param[]=new String[4];
        param[0]=Integer.toString(i/31+1);
        param[1]=Integer.toString(i%31+1);
        param[2]=portName[i/31].getText();
        param[3]="";
        String str=table.getValueAt(i%31, colDescription+(i/31)*4).toString();
        if((str.length()>0) && !(str.substring(0,1).equalsIgnoreCase("`"))){
            param[3]=str;
        }
    return param;
    }
    
    class El4xe1_portName implements FocusListener {
        int id;
        El4xe1_portName(int i){
            this.id=i;
    }
        public void focusGained(FocusEvent e) {}
        /**
         * Sets needTrack once a port name has been edited, as the table listener does for cell
         * edits; the name feeds getIFDescription.
         */
        public void focusLost(FocusEvent e) {
            needTrack=true;
        }
    } // El4xe1_portName class end
    
    /**
     * The model is a 31x8 grid, with port 1 in columns 0-3 and port 2 in columns 4-7. Ch holds
     * 1-31, Description starts empty, and Strm and TS start at 0 (unconnected). A saved
     * description with index j below 64 goes to row j%31 of port block j/31.
     */
    class HDSLModel extends InterfaceTableModel {
        HDSL parent;
        HDSLModel(HDSL p){
            this.parent=p;
            columnNames=new String[]{
                "Ch","Description","Strm","TS",
                "Ch","Description","Strm","TS"};
            data= new Object[31][8];
            for(int i=0;i<31;i++){
                data[i][0]=i+1;
                data[i][1]="";
                data[i][2]=0;
                data[i][3]=0;
                data[i][4]=i+1;
                data[i][5]="";
                data[i][6]=0;
                data[i][7]=0;
            }
            if(Mux.descriptions.boardId[parent.slotNum-1]==boardId){
                for(int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++){
                    int j=Mux.descriptions.getIndex(parent.slotNum-1, i);
                    if(j<64){
                        data[j%31][(j/31)*4+1]=Mux.descriptions.getName(parent.slotNum-1, i);
                    }
                }
            }
        }
        public boolean isReturnToolTip(int index){
            // Tool tips are returned only for Description columns.
            if(index%4==parent.colDescription)
                return true;
            else
                return false;
        }
        public boolean isCellEditable(int row, int col){
            // Only column 1 of each block (Description) is editable; Strm and TS change only
            // through code.
            if (col % 4 != 1){
                return false;
            }else{
                return true;
            }
        }
    } // HDSLModel class end    
    
    class Alarm2xe1Model extends InterfaceTableModel {
        /**
         * Rows 0-4 line up with what processAlarms writes; columns 0 and 1 are ports 1 and 2, and
         * column 2 holds the fixed labels.
         */
        Alarm2xe1Model(){
            this.data = new Object[5][3];
            this.columnNames= new String[]{"P1","P2","Description"};
            for(int i=0;i<5;i++){
                this.data[i][0]="";
                this.data[i][1]="";
            }
            this.data[0][2]="No Link";
            this.data[1][2]="Loop";
            this.data[2][2]="No MultiFrame";
            this.data[3][2]="Local SES";
            this.data[4][2]="Remote SES";
        }
    }// Alarm2xe1Model class end
    
    
    class El4xe1_selectStreams_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // When the pair really changes, CAS is unchecked and the Rmt Ctrl claims are moved
            // before processCas runs, because processCas overwrites selectedStrm, which
            // processRmtCtrl needs to find the old claims. Afterwards the CAS label on row 15 is
            // set or cleared to match each box.
            if(selectedStrm!=selectStreams.getSelectedIndex()){
                //Here we select new stream we want to connect to, so tag is no more valid
                casOn[0].setSelected(false);
                casOn[1].setSelected(false);
                processRmtCtrl(0);
                processRmtCtrl(1);
            }
            
            processCas(); //this sets CAS on/off as needed
            selectedStrm=selectStreams.getSelectedIndex();
           
            //And display it in Cross Table
            displayStrmsInCrossTable();
            
            for(int i=0;i<2;i++){
                if(casOn[i].isSelected()){
                    table.setValueAt("CAS", 15, colDescription+(i*4));
                }else{
                    table.setValueAt("", 15, colDescription+(i*4));
                }
            }
        }
    } // El4xe1_selectStreams_actionAdapter class end
    
    class loop_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Builds one command per port and sends both through ProgressBar. The slot is written
            // as two hex digits, so 12 becomes 0c. The loop byte starts at 0xff; local loop clears
            // bit 6 and remote loop clears bit 5, so both together give 0x9f. st1 uses port 2's
            // boxes with cmd 0d, and st2 uses port 1's boxes with 09.
            String slot=Integer.toHexString(slotNum);
            if(slot.length()<2){slot="0"+slot;}
            String cmd="0d";
            int loops=(lclLoop[1].isSelected()?0xbf:0xff) &  (rmtLoop[1].isSelected()?0xdf:0xff);
            String loopsStr=Integer.toHexString(loops);
            if(loopsStr.length()<2){loopsStr="0"+loopsStr;}
            String st1="5901740506"+slot+cmd+loopsStr+"0300";
            
            cmd="09";
            loops=(lclLoop[0].isSelected()?0xbf:0xff) &  (rmtLoop[0].isSelected()?0xdf:0xff);
            loopsStr=Integer.toHexString(loops);
            if(loopsStr.length()<2){loopsStr="0"+loopsStr;}
            String st2="5901740506"+slot+cmd+loopsStr+"0300";
            
            ProgressBar.go(new SendCommand(new String[]{st1,st2},false,false,true), new Lopps_mark_actionAdapter());
        }
    } // loop_actionAdapter class end

    class Lopps_mark_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only an OK result records the loop boxes in bits 0-3 of offset 6, in the layout
            // reloadFunction reads. The Download at cfgBase+6 runs in either case.
            if(e.getActionCommand()=="OK"){
                Mux.cfgMem[cfgBase+6]=(byte)(0 
                  | (lclLoop[0].isSelected()?1:0) 
                  | (rmtLoop[0].isSelected()?2:0) 
                  | (lclLoop[1].isSelected()?4:0) 
                  | (rmtLoop[1].isSelected()?8:0));
            }
            ProgressBar.go(new Download(cfgBase+6,1,4), null);
        }
    } //class Lopps_mark_actionAdapter end
        
    class Modem_actionAdapter implements ActionListener {
        private int i;
        Modem_actionAdapter(int aI){i=aI;}
        public void actionPerformed(ActionEvent e) { 
            // Opens the modem dialog for this slot and port index (0 or 1).
            ModemControl.createAndShowGUI(slotNum, i);
        }
    } //class Modem_actionAdapter end
        
    class PortOn_actionAdapter implements ActionListener {
        private int i;
        PortOn_actionAdapter(int aI){i=aI;}
       public void actionPerformed(ActionEvent e) {
            // Turning a port off also drops its Rmt Ctrl and CAS and releases its claim. CAS is
            // re-evaluated in every case.
            if(!portOn[i].isSelected()){
                rmtCtrlOn[i].setSelected(false);
                casOn[i].setSelected(false);
                processRmtCtrl(i);
            }
            processCas();
        }
    } // PortOn_actionAdapter class end
        
    class CasOn_actionAdapter implements ActionListener {
        private int i;
        CasOn_actionAdapter(int aI){i=aI;}
        public void actionPerformed(ActionEvent e) { 
            // processCas can change the box, so the row 15 label is set only after it has run.
            processCas(); //this sets CAS on/off as needed
            if(casOn[i].isSelected()){
                table.setValueAt("CAS", 15, colDescription+(i*4));
            }else{
                table.setValueAt("", 15, colDescription+(i*4));
            }
        }
    } // CasOn_actionAdapter class end
        
    class RmtCtrlOn_actionAdapter implements ActionListener {
        private int i;
        RmtCtrlOn_actionAdapter(int aI){i=aI;}
        public void actionPerformed(ActionEvent e) {     
            // The claim is checked first, which can uncheck the box; the modem button then follows
            // the final state.
            processRmtCtrl(i);
            processModemVis(i);
        }
    } // RmtCtrlOn_actionAdapter class end
    
    class MasterOn_actionAdapter implements ActionListener {
        private int i;
        MasterOn_actionAdapter(int aI){i=aI;}
        public void actionPerformed(ActionEvent e) {     
            processModemVis(i);
        }
    } // MasterOn_actionAdapter class end
        
}
