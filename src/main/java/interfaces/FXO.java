/*
 * Models a ten-channel FXO interface board for the multiplexer configuration tool. A Swing table
 * holds each channel's description, stream, timeslot and transmit/receive levels, and combo boxes
 * choose how the CAS a/b/c/d bits are mapped. applyFunction encodes the table and combos into this
 * slot's region of Mux.cfgMem as a common-config block followed by register records.
 * reloadFunction parses that same region back into the widgets, so the two methods must stay
 * bit-for-bit symmetrical. processAlarms unpacks the slot's bytes in Mux.alarmMem into a
 * per-channel alarm table, and the item order built in fillSignaling is relied on by index
 * everywhere else.
 */
package interfaces;

import common.AnalogBoard;
import common.BoardRender;
import common.GetSelectedRender;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FXO extends AnalogBoard{
    static public final String boardName = "FXO";
    static public final int boardId = 26;
    static public final int version = 0;

    public FXO()
    {
        // Must be set before the model is built, because FXOModel and AlarmFXOModel size their
        // rows from chNum.
        chNum = 10;
        table.setModel(new FXOModel(this));
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
        table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
        table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
        table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
        table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
        table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);

        // The editors bound what can be typed; applyFunction maps each range onto 0..255 in 0.1 dB
        // steps, so TxLev -18.1 to 7.4 becomes 0 to 255.
        table.getColumnModel().getColumn(colTxLev).setCellEditor(new common.DecimalEditor(-18.1f,7.4f));
        table.getColumnModel().getColumn(colRxLev).setCellEditor(new common.DecimalEditor(-24.0f, 1.5f));

        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table,colStrm,true,false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table,colStrm,true,false));
        table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table,colStrm,true,true));
        table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table,colStrm,true,true));

        setMouseListener();
        setSelection();

        //обработчик событий
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType()==TableModelEvent.UPDATE)
                {
                    needTrack=true;
                    int j=e.getColumn();
                    if (j==colStrm)
                    {
                        boolean f=false;
                        // With the Integer cells the model starts with, hashCode equals the value,
                        // so this finds any channel on a nonzero stream; the stream selector stays
                        // enabled only while every channel is on stream 0 and no old-board, ver1
                        // or ver2 mode is active.
                        for(int k=0; k<chNum;k++) f|=table.getValueAt(k,colStrm).hashCode()!=0;
                        selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
                    }
                }
            }
        });

        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);

        setComponentsListener(getComponents());
    }

    @Override
    public void fillSignaling()
    {
        // Item positions here are the indices that setSignaling, applyFunction, reloadFunction and
        // setActiveStates test, so reordering any list changes the stored encoding.
        signalingType.addItem("CAS - Subscriber no Teletax");
        signalingType.addItem("CAS - E&M");
        signalingType.addItem("CAS - Subscriber with Teletax");
        signalingType.addItem("CAS - Other");

//a
        bitATx.addItem("1");
        bitATx.addItem("Pol");
        bitATx.addItem("TTX");
        bitATx.addItem("Ring");
        bitATx.addItem("0");
// b
        bitBTx.addItem("Ring");
        bitBTx.addItem("0");
        bitBTx.addItem("1");
        bitBTx.addItem("Pol");
        bitBTx.addItem("TTX");

// Rx
        bit1Rx.addItem("a-bit > Loop");
        bit1Rx.addItem("b-bit > Loop");

        gnd2M.add(new JLabel("Pol/TTX active"));
        gnd2M.add(activ1bitTx);
        gnd2M.add(new JLabel("Ring active"));
        gnd2M.add(activ2bitTx);
        gnd2E.add(new JLabel("Loop active"));
        gnd2E.add(activ1bitRx);

        casBitsTx.add(new JLabel("a"));
        casBitsTx.add(bitATx);
        casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
        casBitsTx.add(new JLabel("   b"));
        casBitsTx.add(bitBTx);
        casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
        casBitsTx.add(new JLabel("   c"));
        casBitsTx.add(bitCTx);
        casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
        casBitsTx.add(new JLabel("   d"));
        casBitsTx.add(bitDTx);

        casBitsRx.add(bit1Rx);
    }

    @Override
    public void setSignaling(int type) {
        // Types 0 to 2 load a fixed preset; type 3 (CAS - Other) matches no case and leaves the
        // current selections untouched. Type 1 picks a=Ring, b=1 and type 2 picks a=TTX, b=Ring,
        // the two pairs reloadFunction recognises as 0x0C10 and 0x1400.
        switch (type) {
            case 0:
                activ1bitTx.setSelectedIndex(0);
                activ2bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(0);
                bitBTx.setSelectedIndex(0);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;
            case 1:
                activ1bitTx.setSelectedIndex(0);
                activ2bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(3);
                bitBTx.setSelectedIndex(2);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;
            case 2:
                activ1bitTx.setSelectedIndex(0);
                activ2bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(2);
                bitBTx.setSelectedIndex(0);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;
        }
    }

    @Override
    public String toString()
    {
        return "FXO";
    }

    @Override
    public String getFrameName()
    {
        // Reads this slot's byte at offset 2081 within 128-byte slot blocks, so slot 2 reads index
        // 2209; zero shows plain "FXO in", and any other value is shown as the version.
        String st =(Mux.cfgMem[2081+(slotNum-1)*128]==0)? "FXO in":"FXO (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in ";
        return st;
    }

    @Override
    public String getBoardName()
    {
        return boardName;
    }

    @Override
    public void setActiveStates()
    {
        // When the a bit carries Ring or the b bit carries Pol or TTX, the two activity settings
        // are swapped between ainva and ainvb, so each inversion follows the bit that actually
        // carries that signal.
        if((bitATx.getSelectedIndex()==3)||(bitBTx.getSelectedIndex()==3)||(bitBTx.getSelectedIndex()==4))
        {
            ainva=activ2bitTx.getSelectedItem().toString();
            ainvb=activ1bitTx.getSelectedItem().toString();
        }
        else
        {
            ainva=activ1bitTx.getSelectedItem().toString();
            ainvb=activ2bitTx.getSelectedItem().toString();
        }
        // Choosing b-bit > Loop swaps the receive pair in the same way.
        if (bit1Rx.getSelectedIndex()==1)
        {
            ainvar=activ2bitRx.getSelectedItem().toString();
            ainvbr=activ1bitRx.getSelectedItem().toString();
        }
        else
        {
            ainvar=activ1bitRx.getSelectedItem().toString();
            ainvbr=activ2bitRx.getSelectedItem().toString();
        }
    }

    @Override
    public void applyFunction(int fromSlot) {
        clearMuxCfg(fromSlot);
        Mux.cfgMem[cfgBase]=boardId;
        Mux.cfgMem[cfgBase+2]=version;
        setCfgNumberOfChans(chNum);

        int n=0;
        byte[] rx = new byte[chNum];
        byte[] tx = new byte[chNum];
        for (int i = 0; i < chNum; i++) {
            Double dr = Double.valueOf(table.getValueAt(i, colRxLev).toString());
            Double dt = Double.valueOf(table.getValueAt(i, colTxLev).toString());
            // Levels become unsigned 0.1 dB steps above the range minimum, and the +0.5 makes the
            // truncating byteValue round; RxLev 0.0 gives (0+24)/0.1+0.5 = 240.5, stored as 240
            // (byte -16).
            dr = (dr + 24) / 0.1 + 0.5;
            dt = (dt + 18.1) / 0.1 + 0.5;
            rx[i]=dr.byteValue();
            tx[i]=dt.byteValue();
        }
// per board common config
        if(activ1bitTx.getSelectedIndex()==1) n|=1;
        if(activ2bitTx.getSelectedIndex()==1) n|=1<<1;
        if(activ1bitRx.getSelectedIndex()==1) n|=3<<5;
        if(bit1Rx.getSelectedIndex()==1) n|=1<<7;
        if(bitDTx.getSelectedIndex()==1) n|=1<<3;
        if(bitCTx.getSelectedIndex()==1) n|=1<<2;
        switch (bitATx.getSelectedIndex()){
            case 1:n|=1<<10;
                break;
            case 2:n|=5<<10;
                break;
            // Ring on a sets bit 10 plus bit 4; the E&M preset (a Ring, b 1) therefore yields
            // 0x0400|0x0010|0x0800 = 0x0C10.
            case 3:n|=1<<10|1<<4;
                break;
            case 4:n|=1<<8;
                break;
        }
        switch (bitBTx.getSelectedIndex()){
            case 1:n|=5<<9;
                break;
            case 2:n|=1<<11;
                break;
            case 3:n|=1<<4;
                break;
            case 4:n|=1<<12|1<<4;
                break;
        }
        // n is split high byte first, matching b[0] and b[1] in reloadFunction.
        setCfgCommonCfg((byte)(n>>8),(byte)n,(byte)0,(byte)selectStreams.getSelectedIndex(),(byte)0);
        Mux.cfgMem[cfgBase+1]=(byte)getRequiredVersion();
// конец общей конфигурации платы

        start=40+cfgBase;
        setCfgControlRegister();
        setCfgDirectionRegister((byte)8);
        setCfgLatchRegister((byte)0);
        setCfgReceiveGainRegister(rx);
        setCfgTransmitGainRegister(tx);

        byte[] b=new byte[chNum];
        for (int i=0;i<chNum;i++)
        {
            // Each TS byte packs bit 7 as enable, bits 1-6 as timeslot minus one and bit 0 as the
            // inverted low bit of the stream. Stream 1, TS 5 gives 128|8|0 = 0x88, while TS 0
            // leaves the channel byte at 0.
            int s=table.getValueAt(i,colStrm).hashCode();
            int t=table.getValueAt(i,colTS).hashCode();
            if(t!=0) b[i]=(byte)(((t-1)<<1) | (s^1)&1 | 1<<7);
            else b[i]=0;
        }
        // Receive and transmit share one timeslot mapping.
        setCfgReceiveTSRegister(b);
        setCfgTransmitTSRegister(b);

        setCfgBalance1Register((byte)-21);
        setCfgBalance2Register((byte)36);
        setCfgBalance3Register((byte)63);
        setByChan();
    }

    @Override
    public void reloadFunction() {
        byte[] b=getCfgCommonCfg();
        int n=Mux.B2I(b[0])*256+Mux.B2I(b[1]);
        // Without bit 10 the a bit is 1 or 0 depending on bit 8; with bit 10, bit 4 means Ring,
        // otherwise bit 12 separates Pol from TTX.
        if ((b[0]&4)==0) bitATx.setSelectedIndex((b[0]&1)*4);
        else bitATx.setSelectedIndex((b[1]&16)==0?(b[0]>>4&1)+1:3);
        // With bit 11 set, bit 9 distinguishes 0 (set) from 1 (clear); otherwise bit 4 with bit 12
        // gives Pol or TTX, and neither gives Ring.
        if((b[0]&8)!=0) bitBTx.setSelectedIndex((b[0]>>1&1^1) + 1);
        else bitBTx.setSelectedIndex((b[1]&16)!=0?(b[0]>>4&1)+3:0);
        bitCTx.setSelectedIndex(b[1]>>2&1);
        bitDTx.setSelectedIndex(b[1]>>3&1);
        activ1bitTx.setSelectedIndex(b[1]&1);
        activ2bitTx.setSelectedIndex(b[1]>>1&1);
        bit1Rx.setSelectedIndex(b[1]>>7&1);
        activ1bitRx.setSelectedIndex(b[1]>>5&1);

        // Only the exact words produced by the three presets, with every other option off, map
        // back to a preset; any extra bit shows CAS - Other.
        switch (n) {
            case 0x0000: signalingType.setSelectedIndex(0);
                break;
            case 0x0C10: signalingType.setSelectedIndex(1);
                break;
            case 0x1400: signalingType.setSelectedIndex(2);
                break;
            default: signalingType.setSelectedIndex(3);
        }

        // The stored stream selection passes through oldBoardActions before it selects the combo
        // item and is handed to setStrmTs.
        b[3]=(byte)oldBoardActions(b[3]);
        selectStreams.setSelectedIndex(Mux.B2I(b[3]));

        // Records are either 0xFD, an id byte and ten data bytes (12 in all, hence i+=11 plus the
        // loop step) or 3-byte 0xFE records, and any other byte ends the scan. Ids 0x22 and 0x2A
        // carry receive and transmit gains, 0x4A stream/timeslot and 0x40 by-channel settings.
        for (int i=cfgBase+40; i<cfgBase+128; i++){
            if(Mux.cfgMem[i]==(byte)0xFD) {
                if (Mux.cfgMem[i+1]==0x22) for(int j=0; j<chNum; j++) {
                    // Inverts the apply scaling: the stored step count divided by 10 is added to
                    // the range minimum.
                    Float f = 0.00001f+new Float(Mux.B2I(Mux.cfgMem[i+2+j]))/10f;
                    table.setValueAt(-24.0+f, j, colRxLev);
                }
                if (Mux.cfgMem[i+1]==0x2A) for(int j=0; j<chNum; j++){
                    Float f = 0.00001f+new Float(Mux.B2I(Mux.cfgMem[i+2+j]))/10f;
                    table.setValueAt(-18.1+f, j, colTxLev);
                }
                if (Mux.cfgMem[i+1]==0x4A) {
                    setStrmTs(i, Mux.B2I(b[3]));
                }
                if (Mux.cfgMem[i+1]==0x40) setByChanArr(i);
                i+=11;
            } else if(Mux.cfgMem[i]==(byte)0xFE){
                i+=2;
            }else break;
        }
        connectIF(0);
    }


    @Override
    public void alarmInit()
    {
        alarmTable.setModel(new AlarmFXOModel());
        // Only the four alarm columns get the alarm renderer.
        for (int i = 0; i < 4; i++){
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new common.AlarmRender(alarmTable));
        }
        super.alarmInit();
    }

    @Override
    public void processAlarms() {
        super.processAlarms();
        // Clears the three flag columns; column 3 holds channel numbers and is kept.
        for (int i=0; i<3;i++)
        {
            for (int j=0; j<chNum;j++)
            {
                alarmTable.setValueAt("",j,i);
            }
        }
        // Each slot owns 64 alarm bytes. The 30 flags are packed MSB first across bytes b..b+3:
        // ten Tx POL/TTX flags, then ten Tx RING, then ten Rx LOOP; the Rx LOOP flag of channel 5,
        // for example, is bit 7 of b+3.
        int b=(slotNum-1)*64;
        for (int i=0; i<8; i++) if (((Mux.alarmMem[b]>>(7-i))&1)==1) alarmTable.setValueAt("X",i,0);
        if (((Mux.alarmMem[b+1]>>7)&1)==1) alarmTable.setValueAt("X",8,0);
        if (((Mux.alarmMem[b+1]>>6)&1)==1) alarmTable.setValueAt("X",9,0);
        for (int i=0; i<6; i++) if (((Mux.alarmMem[b+1]>>(5-i))&1)==1) alarmTable.setValueAt("X",i,1);
        for (int i=0; i<4; i++) if (((Mux.alarmMem[b+2]>>(7-i))&1)==1) alarmTable.setValueAt("X",i+6,1);
        for (int i=0; i<4; i++) if (((Mux.alarmMem[b+2]>>(3-i))&1)==1) alarmTable.setValueAt("X",i,2);
        for (int i=0; i<6; i++) if (((Mux.alarmMem[b+3]>>(7-i))&1)==1) alarmTable.setValueAt("X",i+4,2);
        if (((Mux.alarmMem[b+3]>>3)&1)==1) alarmTable.setValueAt("X",8,2);
        if (((Mux.alarmMem[b+3]>>2)&1)==1) alarmTable.setValueAt("X",9,2);
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    @Override
    public ImageIcon getIcon() {
        // ImageIcon given a filename loads it as a file path, here relative to the working
        // directory.
        return new ImageIcon("resources/EXSS.jpg");
    }

    class FXOModel extends common.InterfaceTableModel {
        FXO parent;

        FXOModel(FXO _parent) {
            parent = _parent;
            columnNames = new String[]{"Ch", "Description", "Strm", "TS", "TxLev", "RxLev"};
            data = new Object[chNum][6];
            for (int i = 0; i < chNum; i++) {
                data[i][0] = i + 1;
                data[i][1] = "";
                data[i][2] = 0;
                data[i][3] = 0;
                data[i][4] = new Float(0);
                data[i][5] = new Float(0);
            }
            // Stored descriptions are applied only when the slot's saved board id is FXO's, and
            // entries whose channel index is chNum or above are ignored.
            if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    if (j < chNum) data[j][1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                }
            }
        }

        @Override
        public boolean isReturnToolTip(int col) {
            if (col == parent.colDescription) return true;
            return false;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Stream and timeslot cannot be edited by hand, so they change only through setValueAt
            // calls from code.
            if ((col == parent.colChan)||(col == parent.colStrm)||(col == parent.colTS)) return false;
            return true;
        }

    }

    class AlarmFXOModel extends common.InterfaceTableModel {
        AlarmFXOModel() {
            // The fourth column holds the 1-based channel number; processAlarms writes "X" marks
            // into the first three.
            data = new Object[chNum][4];
            columnNames = new String[]{"Tx POL/TTX", "Tx RING", "Rx LOOP", "Channels"};
            for (int i = 0; i < chNum; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = "";
                data[i][3] = i + 1;
            }
        }

    }
}
