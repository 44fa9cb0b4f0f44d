/*
 * A Swing panel that configures and monitors a two-channel FXO analog board in one slot of the
 * multiplexer. fillSignaling builds each channel's level table and CAS bit combo boxes.
 * applyFunction turns the levels and combo selections into bytes in the shared Mux.cfgMem array at
 * cfgBase, and reloadFunction decodes that memory back into the same controls. processAlarms reads
 * the slot's bytes in Mux.alarmMem into the table that alarmInit builds. The combo item order set
 * in fillSignaling is what the index switches in setSignaling, applyFunction and reloadFunction
 * depend on, so any reordering must be made in all four places.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoardFix;
import common.BoardRender;
import common.DecimalEditor;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class FXO_2ch extends AnalogBoardFix{
    
    public final static String boardName   = "FXO_2ch";
    /**
     * Written as the first byte of the slot's configuration block, and compared with the stored
     * board id before descriptions are loaded.
     */
    public final static int boardId        = 0x84;
    public final static int version        = 0;
    
    /**
     * chNum must be set before anything else, because the inherited setup and the loops in
     * fillSignaling, applyFunction and the alarm model are all sized by it.
     */
    public FXO_2ch(){
        chNum = 2;
        setMouseListener();
        setSelection();
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(southButtonPane, BorderLayout.SOUTH);
        // The upper west and east panels of both channels start with every component disabled.
        Mux.setEnDisabledAll(upperWestPanel[0].getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel[0].getComponents(), false);
        Mux.setEnDisabledAll(upperWestPanel[1].getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel[1].getComponents(), false);
        setComponentsListener(getComponents());
    }
    
    public String toString(){
        return boardName;
    }
    
    public String getFrameName(){
        String s="";
        // Each slot owns a 128-byte block, and byte 2081 of it holds the version, so slot 3 reads
        // index 2081 + 2*128 = 2337. A zero version leaves the version out of the title.
        if(Mux.cfgMem[2081+(slotNum-1)*128]==0)
            s=boardName+" in";
        else
            s=boardName+" (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in";
        
        return s;
    }
    
    public String getBoardName(){
        return boardName;
    }
    
    /**
     * Applies the combo presets for a signaling type index in the order of the signalingType
     * items. Each preset writes exactly the CAS word that reloadFunction maps back to the same
     * type. Index 3 ("Other") and any other value change nothing.
     */
    public void setSignaling(int index, int ch){
        switch(index){
            case 0: {
                activ1bitTx[ch].setSelectedIndex(0);
                activ2bitTx[ch].setSelectedIndex(0);
                activ1bitRx[ch].setSelectedIndex(0);
                bitATx[ch].setSelectedIndex(0);
                bitBTx[ch].setSelectedIndex(0);
                bitCTx[ch].setSelectedIndex(0);
                bitDTx[ch].setSelectedIndex(0);
                bit1Rx[ch].setSelectedIndex(0);
                break;
            }
            // E&M: a = Ring (0x410) and b = 1 (0x800) give 0xC10.
            case 1: {
                activ1bitTx[ch].setSelectedIndex(0);
                activ2bitTx[ch].setSelectedIndex(0);
                activ1bitRx[ch].setSelectedIndex(0);
                bitATx[ch].setSelectedIndex(3);
                bitBTx[ch].setSelectedIndex(2);
                bitCTx[ch].setSelectedIndex(0);
                bitDTx[ch].setSelectedIndex(0);
                bit1Rx[ch].setSelectedIndex(0);
                break;
            }
            // Subscriber with teletax: a = TTX gives 0x1400, and b stays Ring, which adds no bits.
            case 2: {
                activ1bitTx[ch].setSelectedIndex(0);
                activ2bitTx[ch].setSelectedIndex(0);
                activ1bitRx[ch].setSelectedIndex(0);
                bitATx[ch].setSelectedIndex(2);
                bitBTx[ch].setSelectedIndex(0);
                bitCTx[ch].setSelectedIndex(0);
                bitDTx[ch].setSelectedIndex(0);
                bit1Rx[ch].setSelectedIndex(0);
                break;
            }
        } 
        
    }
    
    /**
     * Wires up each channel's one-row table and fills its combo boxes. Items are added, not
     * replaced, so calling this twice would duplicate every entry.
     */
    public void fillSignaling(){
        for(int i=0;i<chNum;i++){
            analogTable[i].setModel(new FXO_2chModel(this));
            tableContainerCh[i].add(analogTable[i].getTableHeader(), BorderLayout.PAGE_START);
            tableContainerCh[i].add(analogTable[i], BorderLayout.CENTER);
            
            analogTable[i].getColumnModel().getColumn(colDescription).setPreferredWidth(180);        
            analogTable[i].getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
            analogTable[i].getColumnModel().getColumn(colRxLev).setPreferredWidth(45);   

            // The editor ranges bound what the user can type, and applyFunction turns those values
            // into gain register steps.
            analogTable[i].getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.1f,6.9f));
            analogTable[i].getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.5f,1.5f));

            
            analogTable[i].getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(analogTable[i], 0, false, false));
            analogTable[i].getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(analogTable[i], 0, true, true));
            analogTable[i].getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(analogTable[i], 0, true, true));
            
            signalingType[i].addItem("CAS - Subscriber no Teletax");
            signalingType[i].addItem("CAS - E&M");
            signalingType[i].addItem("CAS - Subscriber with Teletax");
            signalingType[i].addItem("CAS - Other");
            
            
            
            // Index order is the encoding: 0 "1" sets no bits, 1 Pol 0x400, 2 TTX 0x1400, 3 Ring
            // 0x410, 4 "0" 0x100.
            bitATx[i].addItem("1");
            bitATx[i].addItem("Pol");
            bitATx[i].addItem("TTX");
            bitATx[i].addItem("Ring");
            bitATx[i].addItem("0");
            
            
            // Index order is the encoding: 0 Ring sets no bits, 1 "0" 0xA00, 2 "1" 0x800, 3 Pol
            // 0x10, 4 TTX 0x1010.
            bitBTx[i].addItem("Ring");
            bitBTx[i].addItem("0");
            bitBTx[i].addItem("1");
            bitBTx[i].addItem("Pol");
            bitBTx[i].addItem("TTX");
            
            // Index 1 sets bit 0x80 in the CAS word.
            bit1Rx[i].addItem("a-bit > Loop");
            bit1Rx[i].addItem("b-bit > Loop");
            
            gnd2M[i].add(new JLabel("Pol/TTX active"));
            gnd2M[i].add(activ1bitTx[i]);      
            gnd2M[i].add(new JLabel("Ring active"));
            gnd2M[i].add(activ2bitTx[i]);
            
            gnd2E[i].add(new JLabel("Loop active")); 
            gnd2E[i].add(activ1bitRx[i]);
            
            
            casBitsTx[i].add(new JLabel("a"));
            casBitsTx[i].add(bitATx[i]);
            casBitsTx[i].add(new JSeparator(SwingConstants.VERTICAL));
            casBitsTx[i].add(new JLabel("   b"));
            casBitsTx[i].add(bitBTx[i]);
            casBitsTx[i].add(new JSeparator(SwingConstants.VERTICAL));
            casBitsTx[i].add(new JLabel("   c"));
            casBitsTx[i].add(bitCTx[i]);
            casBitsTx[i].add(new JSeparator(SwingConstants.VERTICAL));
            casBitsTx[i].add(new JLabel("   d"));
            casBitsTx[i].add(bitDTx[i]);
            
            casBitsRx[i].add(bit1Rx[i]);
        }
    }
    
    /**
     * Builds both channels' gain bytes and CAS words, then writes the register block starting at
     * cfgBase + 40. The parameter is not read.
     */
    public void applyFunction(int from){
        Mux.cfgMem[cfgBase] = (byte)boardId;
        Mux.cfgMem[cfgBase+2] = 0;
        setCfgNumberOfChans(chNum);
                
        // The CAS array is fixed at two entries, matching chNum.
        int cas[] = new int[2];
        byte gainRx[] = new byte[chNum];
        byte gainTx[] = new byte[chNum]; 
        Double dr,dt;
        
        for (int i=0;i<chNum;i++) {
            dr = Double.valueOf(analogTable[i].getValueAt(0, colRxLev).toString());
            dt = Double.valueOf(analogTable[i].getValueAt(0, colTxLev).toString());
            // Levels become 0.1 dB steps from a floor of -24 dB (Rx) or -18.1 dB (Tx), and the +
            // 0.5 rounds before byteValue truncates. For example, Tx 6.9 gives 25/0.1 + 0.5 =
            // 250.5, which becomes 250. Rx 1.5 gives 255.5, which becomes 255 and is stored as the
            // byte 0xFF.
            dr = (dr + 24)/0.1 + 0.5;
            dt = (dt + 18.1)/0.1 + 0.5;
            gainRx[i] = dr.byteValue();
            gainTx[i] = dt.byteValue();
            
            // Each "active" combo adds a single bit. Rx loop sets both 0x20 and 0x40, but
            // reloadFunction reads back only 0x20.
            if(activ1bitTx[i].getSelectedIndex()==1)
                cas[i] |= 0x1;
                
            if(activ2bitTx[i].getSelectedIndex()==1)
                cas[i] |= 0x2;
                
            if(activ1bitRx[i].getSelectedIndex()==1)
                cas[i] |= 0x60;
                
            if(bit1Rx[i].getSelectedIndex()==1)
                cas[i] |= 0x80;
            
            if(bitDTx[i].getSelectedIndex()==1)
                cas[i] |= 0x8;
                
            if(bitCTx[i].getSelectedIndex()==1)
                cas[i] |= 0x4;
            
            switch(bitATx[i].getSelectedIndex()){
                case 1:
                    cas[i] |= 0x400;
                    break;
                case 2:
                    cas[i] |= 0x1400;
                    break;
                case 3:
                    cas[i] |= 0x410;
                    break;
                case 4:
                    cas[i] |= 0x100;
                    break;
            }
            
            switch(bitBTx[i].getSelectedIndex()){
                case 1:
                    cas[i] |= 0xA00;
                    break;
                case 2:
                    cas[i] |= 0x800;
                    break;
                case 3:
                    cas[i] |= 0x10;
                    break;
                case 4:
                    cas[i] |= 0x1010;
                    break;
            }
        }
        // start is kept in a field because reloadFunction reads the same block from it. Gains sit
        // at start+5/6 for channel 1 and start+25/26 for channel 2.
        start = 40 + cfgBase;
        setCfgControlRegister();
        setCfgDirectionRegister((byte)8);
        setCfgLatchRegister((byte)0);
        setCfgReceiveGainRegister(gainRx);
        setCfgTransmitGainRegister(gainTx);

        // Both directions use the same time slot bytes, one per channel.
        byte[] tsBytes = {(byte)0x80,(byte)0x81}; 
        setCfgReceiveTSRegister(tsBytes);
        setCfgTransmitTSRegister(tsBytes);
        setCfgBalance1Register((byte)0xEB);
        setCfgBalance2Register((byte)0x24);
        setCfgBalance3Register((byte)0x3F);
        
        setCfgCAS(cas);
    }
    
    /**
     * Decodes the block at start into the controls, in the reverse of applyFunction's bit mapping.
     * It relies on start already holding that block's offset.
     */
    public void reloadFunction(){
        int cas[] = getCfgCAS();
        int shift = start;
        
        // The low 7 bits select the stream, and the top bit locks the selector.
        selectStreams.setSelectedIndex(Mux.cfgMem[shift] & 0x7f);
        if((Mux.cfgMem[shift]&0xff)>0x7f) //если значимый бит стоит в 1
            selectStreams.setEnabled(false);
        
        for (int i=0;i<chNum;i++) {
            
            // With 0x400 clear, bit 8 picks "1" (index 0) or "0" (index 4). With 0x400 set, 0x10
            // clear means Pol or TTX by bit 12, and 0x10 set means Ring.
            if((cas[i]&0x400)==0)
                bitATx[i].setSelectedIndex((cas[i]>>8 & 1)*4);
            else
                if((cas[i]&0x10)==0)
                    bitATx[i].setSelectedIndex((cas[i]>>12 & 1)+1);
                else
                    bitATx[i].setSelectedIndex(3);
                
            // With 0x800 set, a set bit 9 (0xA00) gives "0" (index 1) and a clear one gives "1"
            // (index 2). Otherwise 0x10 means Pol or TTX by bit 12, and no bits mean Ring. Because
            // ">>" binds tighter than "&", which binds tighter than "^", this reads as
            // ((cas>>9)&1)^1.
            if((cas[i]&0x800)!=0)
                bitBTx[i].setSelectedIndex((cas[i]>>9 & 1^1)+1);
            else
                if((cas[i]&0x10)!=0)
                    bitBTx[i].setSelectedIndex((cas[i]>>12 & 1)+3);
                else    
                    bitBTx[i].setSelectedIndex(0);
             
            bitCTx[i].setSelectedIndex((cas[i]>>2) & 1);
            bitDTx[i].setSelectedIndex((cas[i]>>3) & 1);
   
            activ1bitTx[i].setSelectedIndex(cas[i] & 1);
            activ2bitTx[i].setSelectedIndex((cas[i]>>1) & 1);
            
            bit1Rx[i].setSelectedIndex((cas[i]>>7) & 1);
            activ1bitRx[i].setSelectedIndex((cas[i]>>5) & 1);
            
            // The type comes from the whole word, so any extra active or Rx bit on top of a preset
            // shows the channel as "Other".
            switch(cas[i]){
                case 0:
                    signalingType[i].setSelectedIndex(0);
                    break;
                case 0xC10:
                    signalingType[i].setSelectedIndex(1);
                    break;
                case 0x1400:
                    signalingType[i].setSelectedIndex(2);
                    break;
                default:
                    signalingType[i].setSelectedIndex(3);
                    break;
            }
            
        }
        
        // Undoes the gain encoding, so a stored 250 gives -18.1 + 25.00001 ≈ 6.9 dB. The tiny
        // offset is added before the value goes back into the table.
        Float f = 0.00001f + (new Float(Mux.B2I(Mux.cfgMem[shift+6])))/10;
        analogTable[0].setValueAt(-24.0+f.floatValue(), 0, colRxLev);
        
        f = 0.00001f + (new Float(Mux.B2I(Mux.cfgMem[shift+5])))/10;
        analogTable[0].setValueAt(-18.1+f.floatValue(), 0, colTxLev);
        
         
        f = 0.00001f + (new Float(Mux.B2I(Mux.cfgMem[shift+26])))/10;
        analogTable[1].setValueAt(-24.0+f.floatValue(), 0, colRxLev);
        
        f = 0.00001f + (new Float(Mux.B2I(Mux.cfgMem[shift+25])))/10;
        analogTable[1].setValueAt(-18.1+f.floatValue(), 0, colTxLev);
  
        selectedStrm = Mux.cfgMem[shift] & 0x7f;
        connectIF(0);
        // Saved descriptions are applied only when this slot's stored board id is this board's,
        // and entries whose channel index is not below chNum are ignored.
        if(Mux.descriptions.boardId[slotNum-1]==boardId) {
            for(int i=0;i<Mux.descriptions.list[slotNum-1].size();i++) {
                int ch = Mux.descriptions.getIndex(slotNum-1, i);
                if(ch<chNum)
                    analogTable[ch].setValueAt(Mux.descriptions.getName(slotNum-1, i), 0, colDescription);
            }
        }
    }
    
    /**
     * The model for one channel: a single editable row of Tx level, Rx level and description, with
     * tooltips only on the description column.
     */
    class FXO_2chModel extends InterfaceTableModel{
        
        FXO_2ch parent;
        
        FXO_2chModel(FXO_2ch _parent){
            super();
            parent = _parent;
            columnNames = new String[]{"TxLev","RxLev","Description"};
            data = new Object[1][3];
            data[0][0] = new Float(0f);
            data[0][1] = new Float(0f);
            data[0][2] = "";
        }
        
        public boolean isReturnToolTip(int index){
            if(index==parent.colDescription)
                return true;
            else
                return false;
        }      
        
        public boolean isCellEditable(int row, int col){
            return true;
        }
    }
    
    //ALARM FUNCTION
    
    public void alarmInit(){
        alarmTable.setModel(new AlarmFXO_2chModel());
        
        // All four alarm columns share the alarm renderer.
        for(int i=0; i<4 ; i++){
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        
        
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }
    
    /**
     * Clears the three alarm columns while keeping the channel numbers, then sets "X" from alarm
     * bits. The rows are hard-coded as 0 and 1, so this assumes two channels.
     */
    public void processAlarms(){
         if( !alarmNorthButtonPane.isVisible() ) alarmNorthButtonPane.setVisible(true);
        for(int i=0; i<3; i++)
            for(int j=0; j<chNum; j++)
                alarmTable.setValueAt("", j, i);
        {
            // Each slot has 64 alarm bytes. Bits 7 and 6 of byte 0 (channel 1) and byte 1 (channel
            // 2) are Tx POL/TTX and Tx RING. Byte 2 holds Rx LOOP in bit 7 for channel 1 and bit 3
            // for channel 2.
            int offset = (slotNum-1)*64;
            if((Mux.alarmMem[offset+0]>>7&1)==1) {
                alarmTable.setValueAt("X", 0, 0);
            }
            if((Mux.alarmMem[offset+1]>>7&1)==1) {
                alarmTable.setValueAt("X", 1, 0);
            }
            if((Mux.alarmMem[offset+0]>>6&1)==1) {
                alarmTable.setValueAt("X", 0, 1);
            }
            if((Mux.alarmMem[offset+1]>>6&1)==1) {
                alarmTable.setValueAt("X", 1, 1);
            }
            if((Mux.alarmMem[offset+2]>>7&1)==1) {
                alarmTable.setValueAt("X", 0, 2);
            }
            if((Mux.alarmMem[offset+2]>>3&1)==1) {
                alarmTable.setValueAt("X", 1, 2);
            }
        }
    }
    
    class AlarmFXO_2chModel extends InterfaceTableModel{
        AlarmFXO_2chModel(){
            super();
            data = new Object[chNum][4];
            columnNames = new String[]{"Tx POL/TTX", "Tx RING", "Rx LOOP","Channels"};
            for(int i=0; i<chNum; i++){
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = "";
                // The fourth column shows 1-based channel numbers, and processAlarms never clears
                // it.
                data[i][3] = i+1;
            }
        }
    }

    public int getBoardId() {
        return boardId; 
    }

    /**
     * The image path is relative, so it resolves against the process working directory.
     */
    public javax.swing.ImageIcon getIcon() {
        return new ImageIcon("resources/FXO_2ch.jpg");
        
    }
}
