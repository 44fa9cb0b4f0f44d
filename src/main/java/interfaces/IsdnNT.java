/*
 * Presents a three-port ISDN-NT board as a Swing panel and maps its channels into the shared
 * cross-connect and configuration memory held by Mux. Each port has two B channels and one D
 * channel, so channel index i (0..8) always lives at table row i % 3 in the four-column group of
 * port i / 3 (Ch, Description, Strm, TS). Stream and time-slot cells hold Integers whose hashCode
 * is the int value, with stream 0 meaning unconnected and streams stored one-based against the
 * zero-based crossTable arrays. applyFunction packs the table and port switches into cfgMem, and
 * reloadFunction unpacks the same layout back into the table and then calls connectIF to rebuild
 * the crossTable entries.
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IsdnNT extends Digital4MBoard {
	public static final String boardName = "ISDN-NT";
	public static final int boardId = 182; // 0xB6
	public static final int version = 0;
	static String portText = null;
	/**
	 * Port flags as last loaded or applied; connectIF refreshes one entry from its checkbox.
	 */
	int selectedPort = 0;
	boolean[] portOnCfg = new boolean[] { true, true, true };
	JPanel chanBankPane;
	JPanel[] chanBankPanes = new JPanel[3];
	JTextField[] portName = new JTextField[3];
	JCheckBox[] portOn = new JCheckBox[3];

	public IsdnNT() {

		chanBankPane = new JPanel();

		streamsToAttachBoard();
		// Axis 2 is BoxLayout.LINE_AXIS, so the three port panels sit side by side; each inner
		// panel uses axis 1 (Y_AXIS).
		chanBankPane.setLayout(new BoxLayout(chanBankPane, 2));
		chanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		selectedStrm = 0;
		selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
		int i;
		for (i = 0; i < 3; i++) {
			chanBankPanes[i] = new JPanel();
			chanBankPanes[i].setLayout(new BoxLayout(chanBankPanes[i], 1));

			portName[i] = new JTextField(8);
			portName[i].addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					// Flags that descriptions must be pushed to the cross table again, since the
					// port name feeds getIFDescription.
					needTrack = true;
				}
			});
			chanBankPanes[i].add(portName[i]);
			chanBankPanes[i].add(Box.createVerticalStrut(0));
			portOn[i] = new JCheckBox("Port On");
			chanBankPanes[i].add(portOn[i]);
			chanBankPanes[i].add(Box.createVerticalStrut(0));

			chanBankPane.add(chanBankPanes[i], BorderLayout.CENTER);
			chanBankPane.add(new JSeparator(JSeparator.VERTICAL));
		}

		northButtonPane.setLayout(new BorderLayout());
		northButtonPane.add(selectStreams, BorderLayout.NORTH);
		northButtonPane.add(chanBankPane, BorderLayout.CENTER);

		table.setModel(new IsdnNTModel(this));
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

		// Column index is port * 4 plus the offset within the group, so port 2's Strm column is
		// colStrm + 4.
		for (i = 0; i < 3; i++) {
			table.getColumnModel().getColumn(i * 4).setPreferredWidth(25);
			table.getColumnModel().getColumn(i * 4 + 1).setPreferredWidth(100);
			table.getColumnModel().getColumn(i * 4 + 2).setPreferredWidth(30);
			table.getColumnModel().getColumn(i * 4 + 3).setPreferredWidth(25);

			table.getColumnModel().getColumn(colChan + i * 4)
					.setCellRenderer(new GetSelectedRender());
			table.getColumnModel()
					.getColumn(colDescription + i * 4)
					.setCellRenderer(new BoardRender(table, colStrm + i * 4, false, false));
			table.getColumnModel()
					.getColumn(colStrm + i * 4)
					.setCellRenderer(new BoardRender(table, colStrm + i * 4, true, false));
			table.getColumnModel()
					.getColumn(colTS + i * 4)
					.setCellRenderer(new BoardRender(table, colStrm + i * 4, true, false));
		}
		setMouseListener();
		setSelection();
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					needTrack = true;

					int column = e.getColumn();
					// Reacts to stream edits in any port group; the stream selector may only
					// change while all nine channels are unconnected, because a change would move
					// every stored connection.
					if (column % 4 == colStrm) {
						boolean keep = false;
						for (int j = 0; j < 9; j++) {
							keep |= table.getValueAt(j % 3, colStrm + (j / 3) * 4)
									.hashCode() != 0;
						}
						selectStreams
								.setEnabled(!keep && !Mux.oldBoardsAction
										&& !ver2
										&& !ver1);
					}
				}
			}
		});
		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer, BorderLayout.CENTER);
		add(southButtonPane, BorderLayout.SOUTH);

		// Port names are stored as descriptions with index 128 + port
		if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
			for (i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
				int idx = Mux.descriptions.getIndex(slotNum - 1, i);
				if ((idx > 127) & (idx < 132)) {
					portName[idx - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
				}
			}
		}
		setComponentsListener(getComponents());
	}

	/**
	 * Only the named channel's portOnCfg entry is refreshed, but all nine connections are written
	 * into crossTable, each cell recording this slot and the channel index i.
	 */
	public void connectIF(int channel) {
		portOnCfg[channel] = portOn[channel].isSelected();
		for (int i = 0; i < 9; i++) {
			int stm = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode();
			int ts = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
			if (stm != 0) {
				Mux.crossTable.slots[stm - 1][ts] = slotNum;
				Mux.crossTable.chans[stm - 1][ts] = i;
			}
		}
	}

	public String toString() {
		return boardName;
	}

	public String getFrameName() {
		String st;
		// A zero byte at this address gives the plain title; any other value is printed as the
		// version number.
		if (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0)
			st = "3 Ports ISDN-NT in";
		else
			st = "3 Ports ISDN-NT (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128])
					+ ") in ";
		return st;
	}

	public String getBoardName() {
		return boardName;
	}

	/**
	 * Builds labels such as "NT-S4-P2-B2" for slot 4, i = 4, no port name and an empty
	 * description; the D channel (i % 3 == 2) skips the port part and gives "NT-S4-D". A
	 * description beginning with a backtick counts as empty here.
	 */
	public String getIFDescription(int i) {
		String str;
		String st = "NT-S" + Integer.toString(slotNum);
		if (i % 3 < 2) {
			if (portName[i / 3].getText().length() > 0)
				st = st + "-" + portName[i / 3].getText();
			else
				st = st + "-P" + Integer.toString(i / 3 + 1);
		}
		if (((str = table.getValueAt(i % 3, colDescription + (i / 3) * 4)
				.toString()).length() > 0)
				&& (i % 3 < 2)
				&& !str.substring(0, 1).equalsIgnoreCase("`")) {
			st = st + "-" + str;
		} else if (i % 3 < 2)
			st = st.concat("-B" + Integer.toString(i % 3 + 1));
		else
			st = st + "-D";
		return st;
	}

	public void setFromCross(int i, int stmNum, int ts) {
		table.setValueAt(stmNum, i % 3, colStrm + (i / 3) * 4);
		table.setValueAt(ts, i % 3, colTS + (i / 3) * 4);
	}

	public void changeSelection(int i) {
		table.changeSelection(i % 3, colChan + (i / 3) * 4, false, false);
	}

	public void clearConnections() {
		for (int i = 0; i < 9; i++) {
			// Subtracting 1 turns the one-based stream into the crossTable index, so unconnected
			// rows (stream 0) give -1 and are skipped.
			int stm = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode() - 1;
			int ts = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
			if (stm >= 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				table.setValueAt(0, i % 3, colStrm + (i / 3) * 4);
				table.setValueAt(0, i % 3, colTS + (i / 3) * 4);
			}
		}
		// Runs once after all nine rows are released rather than per channel.
		Mux.crossTable.updateIFDescriptions();
	}

	public int getSelectedRange() {
		// Returns -1 outside a Ch column so callers do no connection work; within ports 2 and 3
		// row 2 is no channel, so the range is clipped to rows 0..1.
		if (selectedCol % 4 != colChan)
			return -1;
		if ((selectedCol > colChan) && (selectedMaxRow > 1))
			selectedMaxRow = 1;
		// The result is the row count minus one, e.g. rows 0..2 in port 2 are clipped to 0..1 and
		// return 1.
		return selectedMaxRow - selectedMinRow;
	}

	public int getIfBoardChannel(int i) {
		// Turns an offset within the selection into a board channel, e.g. i = 1, selectedMinRow =
		// 0 in port 3 (selectedCol / 4 == 2) gives 7.
		return i + selectedMinRow + selectedCol / 4 * 3;
	}

	public void showConnection() {
		// Acts only when this table holds focus, so a selection made elsewhere is not overwritten.
		if (table.isFocusOwner()) {
			Rack.slotWhereMadeSelection = slotNum;
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);

			if (selectedCol % 4 == colChan) {
				int stm = table.getValueAt(selectedMinRow, colStrm + selectedCol / 4 * 4)
						.hashCode();
				if (stm != 0) {
					int ts = table.getValueAt(selectedMinRow, colTS + selectedCol / 4 * 4)
							.hashCode();
					// Odd streams choose cross table 0 and even ones table 1, e.g. stream 5 gives
					// 1 ^ 1 = 0 and stream 6 gives 0 ^ 1 = 1.
					int tabl = stm % 2 ^ 0x1;
					Mux.crossTable.displayStream(tabl, stm - 1);
					Mux.crossTable.showConnectionFromIF(tabl, ts);
				}
			}
		}
	}

	public void applyFunction(int fromSlot) {
		clearMuxCfg(fromSlot);

		Mux.cfgMem[cfgBase] = (byte) boardId;
		Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();

		Mux.cfgMem[cfgBase + 2] = 0;

		Mux.cfgMem[cfgBase + 34] = 7;

		Mux.cfgMem[cfgBase + 48] = (byte) selectStreams.getSelectedIndex();

		IntStringClass[] sync = getSync();
		if (sync != null) {
			for (int i = 0; i < sync.length; i++) {
				// The stored sync source combines two cfgMem bytes as low + 256 * high, the same
				// form getSync builds; on a match the low three bits of the high byte give the
				// port, so port 1 writes offset 60, port 2 offset 58 and port 3 offset 56.
				if (sync[sync.length - i - 1].getData() == Mux.B2I(Mux.cfgMem[3944])
						+ 256 * Mux.B2I(Mux.cfgMem[3947])) {
					int port = (Mux.B2I(Mux.cfgMem[3947]) & 0x7) - 1;
					int mul = 60 - port * 2;
					Mux.cfgMem[cfgBase + mul] = 32;
				}
			}
		}
		// Port switches are stored inverted, 0 for on, at offsets 59, 57 and 55 for ports 1 to 3.
		Mux.cfgMem[cfgBase + 59] = portOn[0].isSelected() ? (byte) 0 : (byte) 1;
		Mux.cfgMem[cfgBase + 57] = portOn[1].isSelected() ? (byte) 0 : (byte) 1;
		Mux.cfgMem[cfgBase + 55] = portOn[2].isSelected() ? (byte) 0 : (byte) 1;

		// The 64-byte map is cleared first so slots no longer used read as 0, which reloadFunction
		// skips.
		for (int i = 0; i < 64; i++) {
			Mux.cfgMem[cfgBase + 64 + i] = 0;
		}
		// Time slot map: B channels get their board channel number, the D channel gets 31
		for (int i = 0; i < 9; i++) {
			int s = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode();
			int t = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
			// Odd streams map to entries 0..31 and even streams to 32..63, e.g. stream 5, slot 3
			// gives entry 3 while stream 6, slot 3 gives 35.
			int ch = t % 32 + ((s ^ 0x1) & 0x1) * 32;
			// B channels are numbered 1..6 in order: i = 0,1 give 1,2; i = 3,4 give 3,4; i = 6,7
			// give 5,6. Only port 1's D row (i == 2) is stored, as 31; the D rows of ports 2 and 3
			// are never written.
			if ((t != 0) && (i % 3 != 2)) {
				if (i < 2) {
					Mux.cfgMem[cfgBase + 64 + ch] = (byte) (i + 1);
				} else if (i < 5)
					Mux.cfgMem[cfgBase + 64 + ch] = (byte) i;
				else
					Mux.cfgMem[cfgBase + 64 + ch] = (byte) (i - 1);
			} else if ((t != 0) & (i == 2))
				Mux.cfgMem[cfgBase + 64 + ch] = 31;
		}
	}

	public void reloadFunction() {
		// The stream selector index chosen here sets the base stream number used to rebuild every
		// connection below.
		int strm = oldBoardActions(Mux.cfgMem[cfgBase + 48]);

		selectedStrm = strm;
		selectStreams.setSelectedIndex(strm);

		portOnCfg[0] = ((Mux.cfgMem[cfgBase + 59] & 0x1) == 0);
		portOnCfg[1] = ((Mux.cfgMem[cfgBase + 57] & 0x1) == 0);
		portOnCfg[2] = ((Mux.cfgMem[cfgBase + 55] & 0x1) == 0);

		for (int i = 0; i < 64; i++) {
			int j = Mux.cfgMem[cfgBase + 64 + i];
			if (j == 0)
				continue;
			// Reverses applyFunction's numbering: col = (j - 1) / 2 gives the port, and shifting j
			// (1,2 to 0,1; 5,6 to 6,7) makes j % 3 the row, e.g. j = 5 gives port 2, row 0.
			if (j != 31) {
				int col = (Mux.cfgMem[cfgBase + 64 + i] - 1) / 2;
				j = Mux.cfgMem[cfgBase + 64 + i];
				if (j < 3)
					j--;
				if (j > 4)
					j++;
				// The upper half of the map gives the even stream, matching applyFunction: entry
				// 35 with selector 0 gives stream 6 and slot 3.
				table.setValueAt((i >> 5) + strm * 2 + 5, j % 3, colStrm + col * 4);
				table.setValueAt(i & 0x1F, j % 3, colTS + col * 4);
			} else {
				// Value 31 always restores port 1's D row.
				table.setValueAt((i >> 5) + strm * 2 + 5, 2, colStrm);
				table.setValueAt(i & 0x1F, 2, colTS);
			}
		}
		for (int i = 0; i < 3; i++) {
			portOn[i].setSelected(portOnCfg[i]);
		}
		// Must follow the checkbox updates so portOnCfg[0] reads the reloaded state and crossTable
		// receives every rebuilt connection.
		connectIF(0);
	}

	public void alarmInit() {
		alarmTable.setModel(new Alarm2xe1Model());
		for (int i = 0; i < 3; i++) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}
		alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
		super.alarmInit();
	}

	public void processAlarms() {
		super.processAlarms();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				// All port cells are blanked first, so only alarms present in this pass are shown.
				alarmTable.setValueAt("", j, i);
			}
		// Each slot owns 64 bytes of alarmMem, with a 16-byte block per port for the counter read
		// into row 2.
		int b0 = (slotNum - 1) * 64;
		for (int i = 0; i < 3; i++) {
			int b = b0 + i * 16;
			if (portOn[i].isSelected()) {
				if (Mux.alarmMem[b0 + i] != 12)
					alarmTable.setValueAt("!", 0, i);
			} else
				alarmTable.setValueAt("Off", 0, i);
			// This test reads the one byte at b0 + 4 for every port, so all three ports show the
			// same row 1 state.
			if ((Mux.alarmMem[b0 + 4] & 0x8) != 0) {
				alarmTable.setValueAt("ok", 1, i);
			}
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 14]), 2, i);
		}
	}

	public void addDescriptions() {
		Mux.descriptions.boardId[slotNum - 1] = boardId;
		for (int i = 0; i < 9; i++) {
			String st = table.getValueAt(i % 3, colDescription + (i / 3) * 4).toString().trim();
			if (st.length() > 0) {
				// Channel descriptions use indexes 0..8 and port names 128 + port, which the
				// constructor and the table model tell apart when reloading.
				Mux.descriptions.add(slotNum - 1, i, st);
			}
		}
		for (int i = 0; i < 3; i++) {
			String st = portName[i].getText().trim();
			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i + 128, st);
			}
		}
	}

	public void clearSelected() {
		// Releases only the selected rows of the selected port's group, unlike clearConnections
		// which releases all nine.
		for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
			int stm = table.getValueAt(i, colStrm + selectedCol / 4 * 4).hashCode() - 1;
			int ts = table.getValueAt(i, colTS + selectedCol / 4 * 4).hashCode();
			if (stm >= 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				table.setValueAt(0, i, colStrm + selectedCol / 4 * 4);
				table.setValueAt(0, i, colTS + selectedCol / 4 * 4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			if (selectedCol % 4 == colChan)
				popupConnect.show(e.getComponent(), e.getX(), e.getY());
			else if (selectedCol % 4 == colDescription)
				popupFill.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void fillSelected() {
		if (selectedCol % 4 == colChan) {
			return;
		}

		// Copies the top selected cell down the selection; Ch columns are skipped because they
		// hold fixed labels.
		Object o = table.getValueAt(selectedMinRow, selectedCol);
		for (int i = selectedMinRow; i <= selectedMaxRow; i++)
			table.setValueAt(o, i, selectedCol);
	}

	public int getBoardId() {
		return boardId;
	}

	public ImageIcon getIcon() {
		return new ImageIcon("resources/ISDN.jpg");
	}

	public IntStringClass[] getSync() {
		int p = 0;
		for (int i = 0; i < 3; i++) {
			if (portOn[i].isSelected()) {
				p++;
			}
		}
		if (p == 0)
			return null;
		IntStringClass[] sb = new IntStringClass[p];
		p = 0;
		for (int i = 0; i < 3; i++) {
			if (portOn[i].isSelected()) {
				// The sync value holds slot * 16 + port (1..3) in its high byte and 24 in its low
				// byte, e.g. slot 2, port 1 gives 256 * 33 + 24 = 8472; applyFunction matches
				// against this form.
				int prt = 256 * (slotNum * 16 + (i + 1)) + 24;
				sb[p] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum)
						+ " P"
						+ Integer.toString(i + 1));
				p++;
			}
		}
		return sb;
	}

	public IntStringClass[] getAlarmTypes() {
		IntStringClass[] sb = new IntStringClass[3];
		for (int i = 0; i < 3; i++) {
			// Alarm keys are zero-based by slot and port, unlike the one-based slot in getSync.
			int prt = (slotNum - 1) * 16 + i;
			sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum)
					+ " P"
					+ Integer.toString(i + 1));
		}
		return sb;
	}

	public void setCasInCross() {
	}

	public void changeDescription(int i, String des) {
		String str = table.getValueAt(i % 3, colDescription + (i / 3) * 4).toString();
		// Only empty or backtick-prefixed descriptions are replaced, so text a user typed is kept.
		if ((str.length() == 0) || (str.substring(0, 1).equalsIgnoreCase("`")))
			table.setValueAt(des, i % 3, colDescription + (i / 3) * 4);
	}

	public void trackDescriptions() {
		for (int i = 0; i < 9; i++) {
			int stm = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode();
			int ts = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
			if (stm != 0) {
				Mux.crossTable.putIFdescription(stm - 1, ts);
			}
		}
	}

	public String[] getIFParams(int i) {
		String[] param = new String[4];
		param[0] = Integer.toString(i / 3 + 1);
		param[1] = Integer.toString(i % 3 + 1);
		param[2] = "";
		param[3] = "";
		String str = table.getValueAt(i % 3, colDescription + (i / 3) * 4).toString();
		// Like getIFDescription, the D row and backtick-prefixed text give an empty description.
		if ((str.length() > 0) && (i % 3 < 2) && !str.substring(0, 1).equalsIgnoreCase("`"))
			param[3] = str;
		return param;
	}

	/**
	 * Keeps selectedStrm in step with the selector and redraws the streams in the cross table.
	 */
	class El4xe1_selectStreams_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			selectedStrm = selectStreams.getSelectedIndex();
			displayStrmsInCrossTable();
		}
	}

	class IsdnNTModel extends InterfaceTableModel {
		IsdnNT parent;

		IsdnNTModel(IsdnNT parent) {
			this.parent = parent;
			columnNames = new String[] { "Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS",
					"Ch", "Description", "Strm", "TS" };

			data = new Object[3][12];
			for (int i = 0; i < 3; i++) {
				data[0][i * 4] = "B1";
				data[1][i * 4] = "B2";
				data[2][i * 4] = "";
				data[0][i * 4 + 1] = "";
				data[1][i * 4 + 1] = "";
				data[2][i * 4 + 1] = "";
				data[0][i * 4 + 2] = 0;
				data[1][i * 4 + 2] = 0;
				data[2][i * 4 + 2] = 0;
				data[0][i * 4 + 3] = 0;
				data[1][i * 4 + 3] = 0;
				data[2][i * 4 + 3] = 0;
			}
			// Only port 1's row 2 is labelled as the D channel, shared by all three ports.
			data[2][0] = "D";
			data[2][1] = "For all 3 chans";

			if (Mux.descriptions.boardId[parent.slotNum - 1] != boardId)
				return;
			for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
				int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
				// Indexes from 64 up, such as port names at 128 + port, are not channel
				// descriptions and are left to the port name fields.
				if (j >= 64)
					continue;
				data[j % 3][j / 3 * 4 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
			}
		}

		public boolean isReturnToolTip(int col) {
			if (col % 4 == parent.colDescription) {
				return true;
			}

			return false;
		}

		public boolean isCellEditable(int row, int col) {
			// Only description cells of the B rows can be edited; the D row's fixed text stays as
			// set.
			if ((col % 4 != 1) | (row > 1)) {
				return false;
			}

			return true;
		}
	}

	class Alarm2xe1Model extends InterfaceTableModel {
		Alarm2xe1Model() {
			data = new Object[3][4];
			columnNames = new String[] { "P1", "P2", "P3", "Description" };

			for (int i = 0; i < 3; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
			}
			// Row order must match processAlarms, which writes row 0, row 1 and the counter in row
			// 2 for each port column.
			data[0][3] = "Loss U-bus Sync";
			data[1][3] = "NT-LT D channel";

			data[2][3] = "SES";
		}
	}
}
