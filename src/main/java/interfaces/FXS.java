/*
 * Swing panel for a ten-channel analog board that edits per-channel stream, timeslot and
 * transmit/receive levels plus CAS signaling bit options, and moves them to and from the shared
 * Mux.cfgMem configuration bytes for its slot. applyFunction packs the table and combo-box choices
 * into a 12-bit signaling word, gain bytes and timeslot bytes at cfgBase. reloadFunction decodes
 * the same layout back into the widgets, so the two methods must change together. processAlarms
 * marks per-channel alarms from this slot's 64-byte block of Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoard;
import common.BoardRender;
import common.DecimalEditor;
import common.GetSelectedRender;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FXS extends AnalogBoard {

	public static final String boardName = "FXS";
	public static final int boardId = 0x2A, version = 0;
	
	
	public FXS() {
		super();
		// chNum must be set before FXSModel is built, because the model sizes its rows from chNum.
		chNum = 10;
		table.setModel(new FXSModel(this));
		
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

		table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
		table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
		table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
		table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
		table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
		table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
		
		// Both level ranges span 25.5 dB, which at 0.1 dB steps gives 255 steps and fits one byte
		// in applyFunction; the lower bounds -18.6 and -23.5 are the offsets applyFunction
		// subtracts.
		table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.6f, 6.9f));
		table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.5f, 2f));
		
		table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
		table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
		table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
		table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
		table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
		table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));

		setMouseListener();
		setSelection();
		
		// Any cell update sets needTrack; a stream-column edit also re-evaluates whether the
		// stream selector may be used.
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if(e.getType() == TableModelEvent.UPDATE) {
					needTrack = true;
					int j = e.getColumn();
					
					if(j == colStrm){
						boolean f = false;
						for(int k = 0; k < chNum; k++){
							// An Integer's hashCode is its value, so this is true once any channel
							// has a nonzero stream; the selector is then disabled.
							f |= table.getValueAt(k, colStrm).hashCode() != 0;
						}	

						selectStreams.setEnabled(!f
							&& !Mux.oldBoardsAction 
							&& !ver2 
							&& !ver1
						);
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
	

	/**
	 * Item order is significant: setSignaling, setActiveStates, applyFunction and reloadFunction
	 * all work on these combo indices, not on the texts.
	 */
	@Override
	public void fillSignaling() {

		signalingType.addItem("CAS - Subscriber no Teletax");
		signalingType.addItem("CAS - E&M");
		signalingType.addItem("CAS - Subscriber with Teletax");
		signalingType.addItem("CAS - Other");
		
		bitATx.addItem("Loop");
		bitATx.addItem("0");
		bitATx.addItem("1");
		
		bitBTx.addItem("1");
		bitBTx.addItem("Loop");
		bitBTx.addItem("0");

		bit1Rx.addItem("a > Off");
		bit1Rx.addItem("a > Pol");
		bit1Rx.addItem("a > TTX");
		bit1Rx.addItem("a > Ring");
		bit2Rx.addItem("b > Ring");
		bit2Rx.addItem("b > Off");
		bit2Rx.addItem("b > Pol");
		bit2Rx.addItem("b > TTX");
		
		gnd2M.add(new JLabel("Loop active"));
		gnd2M.add(activ1bitTx);

		gnd2E.add(new JLabel("Pol/TTX active"));
		gnd2E.add(activ1bitRx);
		gnd2E.add(new JLabel("Ring active"));
		gnd2E.add(activ2bitRx);
		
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
		casBitsRx.add(bit2Rx);
	}
	
	@Override
	public void setSignaling(int type) {
		// Type 3 ("CAS - Other") hits default and leaves the current bit selections unchanged;
		// type 1 routes a to "a > Ring" and b to "b > Off", type 2 routes a to "a > TTX".
		switch (type) {
			case 0:
				activ1bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				activ2bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(0);
				bit2Rx.setSelectedIndex(0);
				break;
				
			case 1:
				activ1bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				activ2bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(3);
				bit2Rx.setSelectedIndex(1);
				break;
				
			case 2:
				activ1bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				activ2bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(2);
				bit2Rx.setSelectedIndex(0);
				break;

			default:
				break;
		}
	}
	
	@Override
	public String toString() {
		return boardName;
	}
	
	/**
	 * Reads the version byte at offset 2081 of a 128-byte-per-slot block, so slot 1 reads 2081 and
	 * slot 2 reads 2209; zero omits the version from the title.
	 */
	@Override
	public String getFrameName() {
		String st;
		if(Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0)
			st = boardName + " in";
		else
			st = boardName + " (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128]) + ") in";
		return st;
	}
	
	@Override
	public String getBoardName() {
		return boardName;
	}

	/**
	 * When b carries Loop (bitBTx index 1) or b is routed on receive (bit2Rx index above 0), the
	 * a/b active-state labels are swapped.
	 */
	@Override
	public void setActiveStates() {
		if(bitBTx.getSelectedIndex() == 1){
			ainva = activ2bitTx.getSelectedItem().toString();
			ainvb = activ1bitTx.getSelectedItem().toString();			
		}else{
			ainva = activ1bitTx.getSelectedItem().toString();
			ainvb = activ2bitTx.getSelectedItem().toString();			
		}

		if(bit2Rx.getSelectedIndex() > 0){
			ainvar = activ2bitRx.getSelectedItem().toString();
			ainvbr = activ1bitRx.getSelectedItem().toString();			
		}else{
			ainvar = activ1bitRx.getSelectedItem().toString();
			ainvbr = activ2bitRx.getSelectedItem().toString();			
		}
	}

	/**
	 * Writes board id, channel count, the signaling word, version and register records into this
	 * slot's cfgMem area, normalising inconsistent bit choices on the widgets as it goes.
	 */
	@Override
	public void applyFunction(int fromSlot) {
		clearMuxCfg(fromSlot);
		
		Mux.cfgMem[cfgBase + 0] = (byte) boardId;
		Mux.cfgMem[cfgBase + 2] = 0;
		
		setCfgNumberOfChans(chNum);
		
		int n = 0;
		byte[] rx = new byte[chNum];
		byte[] tx = new byte[chNum];
		
		for(int i = 0; i < chNum; i++){
			Double dr = Double.valueOf(table.getValueAt(i, colRxLev).toString());
			Double dt = Double.valueOf(table.getValueAt(i, colTxLev).toString());
			
			// Converts dB to 0.1 dB steps with rounding, e.g. Rx -3.5 gives (20.0)/0.1+0.5 =
			// 200.5, and byteValue keeps 200 as the low eight bits.
			dr = (dr + 23.5) / 0.1 + 0.5;
			dt = (dt + 18.6) / 0.1 + 0.5;
			
			rx[i] = dr.byteValue();
			tx[i] = dt.byteValue();
		}
		
		if(activ1bitTx.getSelectedIndex() == 1)
			n |= 1;
		
		if(bitDTx.getSelectedIndex() == 1)
			n |= 8;

		if(bitCTx.getSelectedIndex() == 1)
			n |= 4;
		
		int sela = bitATx.getSelectedIndex();
		int selb = bitBTx.getSelectedIndex();
		
		// Index 0 of bitATx is Loop; Loop on both a and b is not allowed, so b is forced back to
		// index 0 ("1") both here and on screen.
		switch(sela){
			case 1:
				n |= 0x300;
				break;
				
			case 2:
				n |= 0x200;
				break;
				
			default:
				if(selb == 1){
					selb = 0; 
					bitBTx.setSelectedIndex(0);
				}
				break;
		}
		
		// With b on Loop, sela can only be 1 or 2 here; bit 1 gets the inverse of a (sela 1 gives
		// 0x02, sela 2 gives 0) and the 0x300 bits set above are cleared.
		switch(selb){
			case 1:
				n |= 0x10;
				n |= ((sela - 1) ^ 1) << 1;
				n &= (0x300 ^ 0xffff);
				break;
				
			case 2:
				n |= 0x02;
				break;
				
			default:
				break;
		}
		
		
		int AR = bit1Rx.getSelectedIndex();
		int BR = bit2Rx.getSelectedIndex();

		// b routed to Ring leaves a free: AR 3 (Ring) is treated as none, while AR 1 (Pol) sets
		// 0x400 and AR 2 (TTX) sets 0x400|0x800, giving 0xc00 for the teletax preset.
		if(BR == 0){
			if(activ2bitRx.getSelectedIndex() == 1)
				n |= 0x20;

			if(activ1bitRx.getSelectedIndex() == 1)
				n |= 0x80;
			
			if(AR == 3) AR = 0;
			
			if(AR != 0){
				n |= 0x400;
				
				n |= ((AR - 1) << 11);
			}
		}else{
			// b carries the Rx function, so a is forced to Ring, 0x40 marks this mode, the two
			// active flags swap bits, and BR 2 or 3 encodes Pol or TTX in 0x400/0x800.
			AR = 3;
			
			n |= 0x40;
			
			if(activ2bitRx.getSelectedIndex() == 1)
				n |= 0x80;

			if(activ1bitRx.getSelectedIndex() == 1)
				n |= 0x20;
			
			if(BR != 1){
				n |= 0x400;
				
				n |= ((BR - 2) << 11);
			}
		}
		
		// Shows the possibly forced AR value so the screen matches what was written.
		bit1Rx.setSelectedIndex(AR);
		
		// Only 12 bits are kept; the high nibble of the byte pair below is always zero.
		n &= 0xfff;
		
		setCfgCommonCfg(
			(byte) (n >> 8), (byte) n, 
			(byte) 0xff, (byte) selectStreams.getSelectedIndex(),
			(byte) 0);
		
		Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
		
		// Register records begin at cfgBase + 40, the same offset (0x28) where reloadFunction
		// starts scanning.
		start = cfgBase + 40;
		
		setCfgControlRegister();
		setCfgDirectionRegister((byte) 0x3c);
		setCfgLatchRegister((byte) 0xff);
		setCfgReceiveGainRegister(rx);
		setCfgTransmitGainRegister(tx);
		
		byte[] b = new byte[chNum];

		for(int i = 0; i < chNum; i++) {

			// Stream and timeslot are stored as Integers, so hashCode yields their values.
			int s = table.getValueAt(i, colStrm).hashCode();
			int t = table.getValueAt(i, colTS).hashCode();

			if(t != 0) {
				// Timeslot byte: enable bit 0x80, (TS-1) in bits 1..7 and the inverted low stream
				// bit in bit 0, e.g. stream 0, TS 5 gives 0x80|0x08|0x01 = 0x89; TS 0 means
				// unassigned and writes 0.
				b[i] = (byte) (((t - 1) << 1) | ((s ^ 1) & 0x01) | 0x80);
			} else {
				b[i] = 0;
			}
		}

		setCfgReceiveTSRegister(b);
		setCfgTransmitTSRegister(b);
		setCfgBalance1Register((byte) 0xa9);
		setCfgBalance2Register((byte) 0x20);
		setCfgBalance3Register((byte) 0x44);
		
		setByChan();
	}

	/**
	 * Reverses applyFunction: n rebuilds the 16-bit word from the high byte b[0] and low byte
	 * b[1], and each combo index is derived from the bits written there.
	 */
	@Override
	public void reloadFunction() {
		byte[] b = getCfgCommonCfg();
		
		int n = Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]);

		bitCTx.setSelectedIndex((b[1] >> 2) & 1);
		bitDTx.setSelectedIndex((b[1] >> 3) & 1);
		activ1bitTx.setSelectedIndex(b[1] & 1);
	
		// Without 0x10 (no b Loop): 0x300 in the high byte gives a index 1, 0x200 gives 2, neither
		// gives Loop; low-byte bit 1 gives b index 2.
		if((b[1] & 0x10) == 0){
			bitATx.setSelectedIndex(((b[0] >> 1) & 1) * (((b[0] & 1) ^ 1) + 1));
			bitBTx.setSelectedIndex(((b[1] >> 1) & 1) * 2);
		} else {
			// With b Loop, a is recovered from the inverted bit 1, undoing the XOR in
			// applyFunction.
			bitATx.setSelectedIndex((b[1] >> 1 & 1 ^ 1) + 1);
			bitBTx.setSelectedIndex(((b[0] >> 1) & 1) == 1 ? (b[1] & 1) * 2 : 1);
		}

		if((b[1] & 0x40) == 0){
			activ2bitRx.setSelectedIndex((b[1] >> 5) & 1);
			activ1bitRx.setSelectedIndex((b[1] >> 7) & 1);
				
			bit2Rx.setSelectedIndex(0);
			// High-byte bit 2 alone gives Pol (1), bits 2 and 3 give TTX (2), bit 2 clear gives
			// none (0).
			bit1Rx.setSelectedIndex(((b[0] >> 2) & 1) * (((b[0] >> 3) & 1) + 1));
		}else{
			activ2bitRx.setSelectedIndex((b[1] >> 7) & 1);
			activ1bitRx.setSelectedIndex((b[1] >> 5) & 1);
			
			bit1Rx.setSelectedIndex(3);
			if((b[0] & 0x4) != 0){
				bit2Rx.setSelectedIndex(((b[0] >> 3) & 1) + 2);
			}else{
				bit2Rx.setSelectedIndex(1);
			}
		}
		
		// Only exact words map to presets, e.g. 0x0c00 selects "Subscriber with Teletax"; any
		// other combination shows "Other".
		switch(n) {
			case 0x0000: signalingType.setSelectedIndex(0); break;
			case 0x0040: signalingType.setSelectedIndex(1); break;
			case 0x0c00: signalingType.setSelectedIndex(2); break;
			default: signalingType.setSelectedIndex(3); break;
		}

		b[3] = (byte) oldBoardActions(b[3]);

		selectStreams.setSelectedIndex(Mux.B2I(b[3]));

		// Records starting 0xfd span 12 bytes (i += 11 plus the loop step), with the type at i+1
		// and data from i+2; 0xfe records span 3 bytes; any other byte ends the scan.
		for(int i = cfgBase + 0x28; i < cfgBase + 0x80; i++) {
			
			if(Mux.cfgMem[i] == (byte) 0xfd) {
				if(Mux.cfgMem[i + 1] == 0x22) {
					for(int j = 0; j < chNum; j++) {
						// Inverts the gain encoding, e.g. stored 200 gives -23.5 + 20.0 = -3.5 dB
						// plus the small 0.00001 added to the step value.
						Float f = 0.00001f + (new Float(Mux.B2I(Mux.cfgMem[i + j + 2])) / 10.f);
						table.setValueAt(-23.5 + f.floatValue(), j, colRxLev);
					}
				}
				
				if(Mux.cfgMem[i + 1] == 0x2a) {
					for(int j = 0; j < chNum; j++) {
						Float f = 0.00001f + (new Float(Mux.B2I(Mux.cfgMem[i + j + 2])) / 10.f);
						table.setValueAt(-18.6 + f.floatValue(), j, colTxLev);
					}
				}

				if(Mux.cfgMem[i + 1] == 0x4a) {
					setStrmTs(i, Mux.B2I(b[3]));
				}
				
				if(Mux.cfgMem[i + 1] == 0x40) {
					setByChanArr(i);
				}
				i += 11;
			}else if(Mux.cfgMem[i] == (byte) 0xfe) {
				i += 2;
			}else {
				break;
			}
		}
		connectIF(0);
	}
	

	class FXSModel extends InterfaceTableModel {
		
		FXS parent;
		
		FXSModel(FXS _parent) {
			parent = _parent;
			
			columnNames = new String[] {"Ch", "Description", "Strm", "TS", "TxLev", "RxLev"};
			data = new Object[chNum][6];

			for(int i = 0; i < chNum; i++) {
				data[i][0] = i + 1;
				data[i][1] = "";
				data[i][2] = 0;
				data[i][3] = 0;
				data[i][4] = 0.f;
				data[i][5] = 0.f;
			}

			// Saved descriptions apply only if this slot's stored board id matches this board;
			// entries whose channel index is chNum or more are dropped.
			if(Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
				for(int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
					int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
					
					if(j < chNum) {
						data[j][1] = Mux.descriptions.getName(parent.slotNum - 1, i);
					}
				}
			}
		}

		public boolean isReturnToolTip(int col) {
			if(col == parent.colDescription) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Channel, stream and timeslot are read-only here; only description and the two levels can
		 * be typed.
		 */
		public boolean isCellEditable(int row, int col) {
			if(col != parent.colChan && col != parent.colStrm && col != parent.colTS) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * The model is installed before super.alarmInit, and each of its four columns gets an
	 * AlarmRender.
	 */
	public void alarmInit() {
		
		alarmTable.setModel(new AlarmFXSModel());
		
		for(int i = 0; i < 4; i++) {
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}
		super.alarmInit();
	}
	
	/**
	 * Clears the three alarm columns, keeping the channel numbers in column 3, then sets "X" per
	 * bit of this slot's 64-byte alarm block: bytes 0-1 give Tx LOOP for channels 1-10, bytes 2-3
	 * give Rx RING, and byte 3's two low bits plus byte 4 give Rx POL/TTX.
	 */
	public void processAlarms() {
		int b;
		super.processAlarms();
		
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < chNum; j++) {
				alarmTable.setValueAt("", j, i);
			}
		}
		
		b = (slotNum - 1) * 64;
		
		for(int i = 0; i < 8; i ++) {
			if(((Mux.alarmMem[b + 0x00] >> (7 - i)) & 0x01) == 1) 
				alarmTable.setValueAt("X", i, 0);	
		}
		
		if(((Mux.alarmMem[b + 0x01] >> 7) & 0x01) == 1) 
			alarmTable.setValueAt("X", 8, 0);
		
		if(((Mux.alarmMem[b + 0x01] >> 6) & 0x01) == 1)
			alarmTable.setValueAt("X", 9, 0);
		
		for(int i = 0; i < 4; i++) {
			if(((Mux.alarmMem[b + 0x02] >> (3 - i)) & 0x01) == 1) 
				alarmTable.setValueAt("X", i, 2);
		}

		for(int i = 0; i < 6; i ++) {
			if(((Mux.alarmMem[b + 0x03] >> (7 - i)) & 0x01) == 1) 
				alarmTable.setValueAt("X", i + 4, 2);	
		}

		if(((Mux.alarmMem[b + 0x03] >> 3) & 0x01) == 1)
			alarmTable.setValueAt("X", 8, 2);

		if(((Mux.alarmMem[b + 0x03] >> 2) & 0x01) == 1)
			alarmTable.setValueAt("X", 9, 2);
		
		if(((Mux.alarmMem[b + 0x03] >> 1) & 0x01) == 1) 
			alarmTable.setValueAt("X", 0, 1);

		if((Mux.alarmMem[b + 0x03] & 0x01) == 1) 
			alarmTable.setValueAt("X", 1, 1);
		
		for(int i = 0; i < 8; i ++) {
			if(((Mux.alarmMem[b + 0x04] >> (7- i)) & 0x01) == 1) 
				alarmTable.setValueAt("X", i + 2, 1);	
		}
	}
	
	class AlarmFXSModel extends InterfaceTableModel {
			
		
		AlarmFXSModel() {
			data = new Object[chNum][4];
			columnNames = new String[] {"Tx LOOP", "Rx POL/TTX", "Rx RING", "Channels"};
			
			for(int i = 0; i < chNum; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = i + 1;
			}
		}
	}
	
	@Override
	public int getBoardId() {
		return boardId;
	}
	
	@Override
	public ImageIcon getIcon() {
		return new ImageIcon("resources/EXSS.jpg");
	}
}
