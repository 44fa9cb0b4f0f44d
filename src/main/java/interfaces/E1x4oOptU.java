/*
 * Builds the Swing configuration and alarm panel for a MuxBoard slot that has four electrical E1
 * ports and one optic port. The constructor lays out one column per E1 port (name field, on/off
 * checkbox, HDB3/AMI choice) and the optic port checkboxes, then fills port names from
 * Mux.descriptions. applyFunction packs the control states into the shared Mux.cfgMem bytes at
 * cfgBase, and reloadFunction restores the controls from the same bytes. processAlarms decodes
 * this slot's block of Mux.alarmMem into a 9-row table whose model is installed by alarmInit. The
 * connection and description hooks from the base class do nothing or return fixed values.
 */
package interfaces;

import common.AlarmRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.MuxBoard;
import common.UnframedBoards;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//Fixme: connections are not suported at the moment

public class E1x4oOptU extends MuxBoard implements UnframedBoards {

	public static final String boardName = "4xE1OptU";
	/**
	 * Checked against the saved board id in Mux.descriptions before port names are loaded, and
	 * written as the first configuration byte by applyFunction.
	 */
	public static final int boardId = 0x8b;
	public static final int version = 3;
	final static String frameName = "4xE1 over Optic Unfarmed";
	static String portText = null;
	/**
	 * Each array is indexed by E1 port number 0 to 3, and every array uses the same index for the
	 * same port.
	 */
	JPanel[] e1BankPane = new JPanel[4];
	JPanel[] farmecasPane = new JPanel[4];
	JPanel cfgE1Pane;
	JPanel cfgPane;
	JPanel lanPane;
	JTextField[] portName = new JTextField[4];
	JCheckBox[] portOn = new JCheckBox[4];
	JComboBox[] hdb3AMI = new JComboBox[4];
	JCheckBox optPortOn;
	/**
	 * Kept in bit 7 of configuration byte cfgBase+56; processAlarms does not read it.
	 */
	JCheckBox optLoop;

	public E1x4oOptU() {
		cfgPane = new JPanel();
		cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
		cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		cfgE1Pane = new JPanel();
		cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
		cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		for (int i = 0; i < 4; i++) {
			e1BankPane[i] = new JPanel();
			farmecasPane[i] = new JPanel();
			e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
			portName[i] = new JTextField(8);
			e1BankPane[i].add(portName[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			e1BankPane[i].add(Box.createVerticalStrut(0));
			portOn[i] = new JCheckBox("Port On");
			portOn[i].setSelected(true);
			farmecasPane[i].add(portOn[i]);
			e1BankPane[i].add(farmecasPane[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			hdb3AMI[i] = new JComboBox<>();
			hdb3AMI[i].addItem("HDB3");
			hdb3AMI[i].addItem("AMI");
			hdb3AMI[i].setSelectedIndex(0);
			e1BankPane[i].add(hdb3AMI[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			cfgE1Pane.add(e1BankPane[i]);
			cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
		}

		lanPane = new JPanel();
		lanPane.setLayout(new BoxLayout(lanPane, BoxLayout.X_AXIS));
		optPortOn = new JCheckBox("Optic Port On");
		optPortOn.setSelected(true);
		lanPane.add(optPortOn);
		optLoop = new JCheckBox("Display Loop Alarm");
		optLoop.setSelected(false);
		lanPane.add(optLoop);
		lanPane.add(Box.createVerticalStrut(0));

		cfgPane.add(lanPane);
		cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
		cfgPane.add(cfgE1Pane);

		northButtonPane.add(cfgPane);
		northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

		// Gives a more compact layout on screens shorter than 1024 pixels by shrinking the row
		// height, button margins and south border.
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		setMouseListener();
		setSelection();

		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(southButtonPane, BorderLayout.SOUTH);

		// Port names are only loaded when the stored descriptions belong to this board type in
		// this slot.
		if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
			for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
				int j = Mux.descriptions.getIndex(slotNum - 1, i);
				// Description indexes 128 to 131 map to ports 0 to 3, so an index of 130 fills
				// portName[2]; other indexes are ignored.
				if (j > 127 & j < 132) {
					portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
				}
			}
		}

		// Runs after the north and south panes are added, so getComponents() already contains
		// them.
		setComponentsListener(getComponents());
	}

	public String toString() {
		return boardName;
	}

	public int getBoardId() {
		return boardId;
	}

	public String getFrameName() {
		return frameName;
	}

	public String getBoardName() {
		return boardName;
	}

	public ImageIcon getIcon() {
		return new ImageIcon("resources/E1x4oOptU.jpg");
	}

	public void connectIF(int ichn) {
		return;
	}

	public void changeSelection(int ichn) {
	}

	public void clearConnections() {
	}

	public void changeDescription(int ichn, String txt) {
	}

	public String getIFDescription(int ichn) {
		return ("");
	}

	public void trackDescriptions() {
	}

	public int getIfBoardChannel(int ichn) {
		return ichn;
	}

	public String[] getIFParams(int ichn) {
		return null;
	}

	public IntStringClass[] getAlarmTypes() {
		return null;
	}

	public IntStringClass[] getSync() {
		return null;
	}

	public void setCasInCross() {
	}

	public void displayStrmsInCrossTable() {
	}

	public void showConnection() {
	}

	public void applyFunction(int i) {
		// The slot area is cleared first, so any byte not written below keeps its cleared value.
		clearMuxCfg(i);
		Mux.cfgMem[cfgBase] = (byte) 0x8b;
		Mux.cfgMem[cfgBase + 2] = 3;
		Mux.cfgMem[cfgBase + 34] = (byte) 0x80;
		Mux.cfgMem[cfgBase + 38] = 3;
		Mux.cfgMem[cfgBase + 39] = 5;
		Mux.cfgMem[cfgBase + 40] = 1;
		Mux.cfgMem[cfgBase + 41] = 15;
		Mux.cfgMem[cfgBase + 42] = (byte) 0xf0;
		Mux.cfgMem[cfgBase + 43] = 0;
		// Byte 60 holds one bit per port that is set when the port is off: ports 0 to 3 use bits 0
		// to 3 and the optic port uses bit 4. For example, port 1 off and the optic port off gives
		// 0x02 | 0x10 = 0x12.
		Mux.cfgMem[cfgBase + 60] = portOn[0].isSelected() ? (byte) 0 : (byte) 1;
		Mux.cfgMem[cfgBase + 60] |= portOn[1].isSelected() ? (byte) 0 : (byte) 2;
		Mux.cfgMem[cfgBase + 60] |= portOn[2].isSelected() ? (byte) 0 : (byte) 4;
		Mux.cfgMem[cfgBase + 60] |= portOn[3].isSelected() ? (byte) 0 : (byte) 8;
		Mux.cfgMem[cfgBase + 60] |= optPortOn.isSelected() ? (byte) 0 : (byte) 0x10;
		// Each combo index (HDB3 = 0, AMI = 1) becomes bit i for port i. For example, AMI on ports
		// 0 and 3 gives 0x09.
		Mux.cfgMem[cfgBase + 58] = (byte) (hdb3AMI[0].getSelectedIndex()
				| (hdb3AMI[1].getSelectedIndex() << 1)
				| (hdb3AMI[2].getSelectedIndex() << 2)
				| (hdb3AMI[3].getSelectedIndex() << 3));
		// Byte 56 repeats the line-code bits of byte 58 and adds bit 7 when the loop alarm is to
		// be shown; reloadFunction reads line codes back from byte 56, not byte 58.
		Mux.cfgMem[cfgBase + 56] = (byte) (Mux.cfgMem[cfgBase + 58]
				| (optLoop.isSelected() ? 0x80 : 0));
	}

	public void reloadFunction() {
		for (int i = 0; i < 4; i++) {
			// Bit i of byte 56 selects HDB3 (0) or AMI (1) for port i. A clear bit i in byte 60
			// means the port is on.
			hdb3AMI[i].setSelectedIndex((Mux.cfgMem[cfgBase + 56] >> i) & 0x1);
			portOn[i].setSelected(((Mux.cfgMem[cfgBase + 60] >> i) & 0x1) == 0);
		}
		optPortOn.setSelected(((Mux.cfgMem[cfgBase + 60] >> 4) & 0x1) == 0);
		optLoop.setSelected((Mux.cfgMem[cfgBase + 56] & 0x80) != 0);
	}

	public void alarmInit() {
		// The model must be set before the columns are sized. Columns 0 to 4 are the five ports,
		// and column 5 is the wider description column.
		alarmTable.setModel(new Alarm4xe1Model(this));
		for (int i = 0; i < 5; i++) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}
		alarmTable.getColumnModel().getColumn(5).setPreferredWidth(180);
		super.alarmInit();
	}

	public void processAlarms() {
		super.processAlarms();
		// Every port cell is blanked first, so a flag that has cleared since the last call
		// disappears from the table.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 9; j++) {
				alarmTable.setValueAt("", j, i);
			}
		}
		// Each slot owns a 64-byte alarm block, and the optic port's status starts at offset 32.
		// For example, slot 2 reads from byte 96.
		int b = (slotNum - 1) * 64 + 32;
		if (optPortOn.isSelected()) {
			// The checks form a chain. Bit 0 (no signal) hides the rest, then bit 2 shows "Loop!",
			// then bit 1 (no frame). Only when none of these is set are the remote alarm and the
			// error counters shown.
			if ((Mux.alarmMem[b] & 0x01) != 0) {
				alarmTable.setValueAt("!", 0, 4);
			} else {
				if ((Mux.alarmMem[b] & 0x04) != 0) {
					alarmTable.setValueAt("Loop!", 0, 4);
				} else if ((Mux.alarmMem[b] & 0x02) != 0) {
					alarmTable.setValueAt("!", 1, 4);
				} else {
					if ((Mux.alarmMem[b] & 0x10) != 0) {
						alarmTable.setValueAt("?", 3, 4);
					}
					// Each counter is read as its low byte plus 256 times its high byte. For
					// example, bytes 0x34 and 0x12 give 4660.
					alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 1])
							+ 256 * Mux.B2I(Mux.alarmMem[b + 2]), 5, 4);
					alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 3])
							+ 256 * Mux.B2I(Mux.alarmMem[b + 4]), 6, 4);
				}
			}
		} else {
			alarmTable.setValueAt("Off", 0, 4);
		}
		// The two SES counters in rows 7 and 8 are written even when the port is switched off.
		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 6]), 7, 4);
		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 7]), 8, 4);

		for (int i = 0; i < 4; i++) {
			// Each electrical port has an 8-byte record at offset i*8 in the slot's block, so port
			// 3 of slot 1 starts at byte 24.
			b = (slotNum - 1) * 64 + i * 8;
			if (portOn[i].isSelected()) {
				// With no signal, the other flags are skipped. Otherwise bits 0x02, 0x10 and 0x20
				// are tested independently and can appear together.
				if ((Mux.alarmMem[b] & 0x01) != 0) {
					alarmTable.setValueAt("!", 0, i);
				} else {
					if ((Mux.alarmMem[b] & 0x02) != 0) {
						alarmTable.setValueAt("!", 2, i);
					}
					if ((Mux.alarmMem[b] & 0x10) != 0) {
						alarmTable.setValueAt("?", 3, i);
					}
					if ((Mux.alarmMem[b] & 0x20) != 0) {
						alarmTable.setValueAt("?", 4, i);
					}
				}
			} else {
				alarmTable.setValueAt("Off", 0, i);
			}
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 6]), 7, i);
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 7]), 8, i);
		}
	}

	public void addDescriptions() {
		// Saves the board id so the constructor can later match it. Empty or blank names are not
		// stored, and index 128+i matches the range the constructor reads.
		Mux.descriptions.boardId[slotNum - 1] = boardId;
		for (int i = 0; i < 4; i++) {
			String st = portName[i].getText().trim();
			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i + 128, st);
			}
		}
	}

	public void fillSelected() {
	}

	public void maybeShowPopup(MouseEvent e) {
	}

	/**
	 * The row order here matches the row numbers that processAlarms writes. Column 5 holds fixed
	 * labels, and columns 0 to 4 start out empty.
	 */
	class Alarm4xe1Model extends InterfaceTableModel {
		E1x4oOptU parent;

		Alarm4xe1Model(E1x4oOptU _parent) {
			parent = _parent;
			data = new Object[9][6];
			columnNames = new String[] { "P1(A)", "P2(B)", "P3(C)", "P4(D)", "P5(OPT)", "Description" };
			for (int i = 0; i < 9; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = "";
				data[i][4] = "";
			}
			data[0][5] = "No Signal";
			data[1][5] = "No Frame";
			data[2][5] = "Code errors";
			data[3][5] = "Remote Alarm Indication";
			data[4][5] = "Remote Code errors";
			data[5][5] = "CRC Errors";
			data[6][5] = "Far CRC Errors";
			data[7][5] = "Local SES";
			data[8][5] = "Remote SES";
		}
	}

}
