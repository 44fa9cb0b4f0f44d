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
	int selectedPort = 0;
	boolean[] portOnCfg = new boolean[] { true, true, true };
	JPanel chanBankPane;
	JPanel[] chanBankPanes = new JPanel[3];
	JTextField[] portName = new JTextField[3];
	JCheckBox[] portOn = new JCheckBox[3];

	public IsdnNT() {

		this.chanBankPane = new JPanel();

		streamsToAttachBoard();
		this.chanBankPane.setLayout(new BoxLayout(this.chanBankPane, 2));
		this.chanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.selectedStrm = 0;
		this.selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
		int i;
		for (i = 0; i < 3; i++) {
			this.chanBankPanes[i] = new JPanel();
			this.chanBankPanes[i].setLayout(new BoxLayout(this.chanBankPanes[i], 1));

			this.portName[i] = new JTextField(8);
			this.portName[i].addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					IsdnNT.needTrack = true;
				}
			});
			this.chanBankPanes[i].add(this.portName[i]);
			this.chanBankPanes[i].add(Box.createVerticalStrut(0));
			this.portOn[i] = new JCheckBox("Port On");
			this.chanBankPanes[i].add(this.portOn[i]);
			this.chanBankPanes[i].add(Box.createVerticalStrut(0));

			this.chanBankPane.add(this.chanBankPanes[i], "Center");
			this.chanBankPane.add(new JSeparator(1));
		}

		this.northButtonPane.setLayout(new BorderLayout());
		this.northButtonPane.add(this.selectStreams, "North");
		this.northButtonPane.add(this.chanBankPane, "Center");

		this.table.setModel(new IsdnNTModel(this));
		if (Mux.screenSize.height < 1024) {
			this.table.setRowHeight(Mux.fontHeight + 2);
			this.sendButton.setMargin(new Insets(0, 10, 0, 10));
			this.alarmButton.setMargin(new Insets(0, 10, 0, 10));
			this.southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		this.tableContainer.add(this.table.getTableHeader(), "First");
		this.tableContainer.add(this.table, "Center");

		for (i = 0; i < 3; i++) {
			this.table.getColumnModel().getColumn(i * 4).setPreferredWidth(25);
			this.table.getColumnModel().getColumn(i * 4 + 1).setPreferredWidth(100);
			this.table.getColumnModel().getColumn(i * 4 + 2).setPreferredWidth(30);
			this.table.getColumnModel().getColumn(i * 4 + 3).setPreferredWidth(25);

			this.table.getColumnModel().getColumn(this.colChan + i * 4)
					.setCellRenderer(new GetSelectedRender());
			this.table.getColumnModel()
					.getColumn(this.colDescription + i * 4)
					.setCellRenderer(new BoardRender(this.table, this.colStrm + i * 4, false, false));
			this.table.getColumnModel()
					.getColumn(this.colStrm + i * 4)
					.setCellRenderer(new BoardRender(this.table, this.colStrm + i * 4, true, false));
			this.table.getColumnModel()
					.getColumn(this.colTS + i * 4)
					.setCellRenderer(new BoardRender(this.table, this.colStrm + i * 4, true, false));
		}
		setMouseListener();
		setSelection();
		this.table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == 0) {
					IsdnNT.needTrack = true;

					int column = e.getColumn();
					if (column % 4 == IsdnNT.this.colStrm) {
						boolean keep = false;
						for (int j = 0; j < 9; j++) {
							keep |= IsdnNT.this.table.getValueAt(j % 3, IsdnNT.this.colStrm + (j / 3) * 4)
									.hashCode() != 0;
						}
						IsdnNT.this.selectStreams
								.setEnabled((!keep) && (!Mux.oldBoardsAction)
										&& (!IsdnNT.this.ver2)
										&& (!IsdnNT.this.ver1));
					}
				}
			}
		});
		setLayout(new BorderLayout());
		add(this.northButtonPane, "North");
		add(this.tableContainer, "Center");
		add(this.southButtonPane, "South");

		// Port names are stored as descriptions with index 128 + port
		if (Mux.descriptions.boardId[(this.slotNum - 1)] == 182) {
			for (i = 0; i < Mux.descriptions.list[(this.slotNum - 1)].size(); i++) {
				int idx = Mux.descriptions.getIndex(this.slotNum - 1, i);
				if (((idx > 127 ? 1 : 0) & (idx < 132 ? 1 : 0)) != 0) {
					this.portName[(idx - 128)].setText(Mux.descriptions.getName(this.slotNum - 1, i));
				}
			}
		}
		setComponentsListener(getComponents());
	}

	public void connectIF(int channel) {
		this.portOnCfg[channel] = this.portOn[channel].isSelected();
		for (int i = 0; i < 9; i++) {
			int stm = this.table.getValueAt(i % 3, this.colStrm + (i / 3) * 4).hashCode();
			int ts = this.table.getValueAt(i % 3, this.colTS + (i / 3) * 4).hashCode();
			if (stm != 0) {
				Mux.crossTable.slots[(stm - 1)][ts] = this.slotNum;
				Mux.crossTable.chans[(stm - 1)][ts] = i;
			}
		}
	}

	public String toString() {
		return "ISDN-NT";
	}

	public String getFrameName() {
		String st;
		if (Mux.cfgMem[(2081 + (this.slotNum - 1) * 128)] == 0)
			st = "3 Ports ISDN-NT in";
		else
			st = "3 Ports ISDN-NT (ver. " + Integer.toString(Mux.cfgMem[(2081 + (this.slotNum - 1) * 128)])
					+ ") in ";
		return st;
	}

	public String getBoardName() {
		return "ISDN-NT";
	}

	public String getIFDescription(int i) {
		String str;
		String st = "NT-S" + Integer.toString(this.slotNum);
		if (i % 3 < 2) {
			if (this.portName[(i / 3)].getText().length() > 0)
				st = st + "-" + this.portName[(i / 3)].getText();
			else
				st = st + "-P" + Integer.toString(i / 3 + 1);
		}
		if (((str = this.table.getValueAt(i % 3, this.colDescription + (i / 3) * 4)
				.toString()).length() > 0)
				&& (i % 3 < 2)
				&& (!str.substring(0, 1).equalsIgnoreCase("`"))) {
			st = st + "-" + str;
		} else if (i % 3 < 2)
			st = st.concat("-B" + Integer.toString(i % 3 + 1));
		else
			st = st + "-D";
		return st;
	}

	public void setFromCross(int i, int stmNum, int ts) {
		this.table.setValueAt(Integer.valueOf(stmNum), i % 3, this.colStrm + (i / 3) * 4);
		this.table.setValueAt(Integer.valueOf(ts), i % 3, this.colTS + (i / 3) * 4);
	}

	public void changeSelection(int i) {
		this.table.changeSelection(i % 3, this.colChan + (i / 3) * 4, false, false);
	}

	public void clearConnections() {
		for (int i = 0; i < 9; i++) {
			int stm = this.table.getValueAt(i % 3, this.colStrm + (i / 3) * 4).hashCode() - 1;
			int ts = this.table.getValueAt(i % 3, this.colTS + (i / 3) * 4).hashCode();
			if (stm >= 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				this.table.setValueAt(Integer.valueOf(0), i % 3, this.colStrm + (i / 3) * 4);
				this.table.setValueAt(Integer.valueOf(0), i % 3, this.colTS + (i / 3) * 4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public int getSelectedRange() {
		if (this.selectedCol % 4 != this.colChan)
			return -1;
		if ((this.selectedCol > this.colChan) && (this.selectedMaxRow > 1))
			this.selectedMaxRow = 1;
		return this.selectedMaxRow - this.selectedMinRow;
	}

	public int getIfBoardChannel(int i) {
		return i + this.selectedMinRow + this.selectedCol / 4 * 3;
	}

	public void showConnection() {
		if (this.table.isFocusOwner()) {
			Rack.slotWhereMadeSelection = this.slotNum;
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);

			if (this.selectedCol % 4 == this.colChan) {
				int stm = this.table.getValueAt(this.selectedMinRow, this.colStrm + this.selectedCol / 4 * 4)
						.hashCode();
				if (stm != 0) {
					int ts = this.table.getValueAt(this.selectedMinRow, this.colTS + this.selectedCol / 4 * 4)
							.hashCode();
					int tabl = stm % 2 ^ 0x1;
					Mux.crossTable.displayStream(tabl, stm - 1);
					Mux.crossTable.showConnectionFromIF(tabl, ts);
				}
			}
		}
	}

	public void applyFunction(int fromSlot) {
		clearMuxCfg(fromSlot);

		Mux.cfgMem[this.cfgBase] = ((byte) boardId);
		Mux.cfgMem[(this.cfgBase + 1)] = ((byte) getRequiredVersion());

		Mux.cfgMem[(this.cfgBase + 2)] = 0;

		Mux.cfgMem[(this.cfgBase + 34)] = 7;

		Mux.cfgMem[(this.cfgBase + 48)] = ((byte) this.selectStreams.getSelectedIndex());

		IntStringClass[] sync = getSync();
		if (sync != null) {
			for (int i = 0; i < sync.length; i++) {
				if (sync[(sync.length - i - 1)].getData() == Mux.B2I(Mux.cfgMem[3944])
						+ 256 * Mux.B2I(Mux.cfgMem[3947])) {
					int port = (Mux.B2I(Mux.cfgMem[3947]) & 0x7) - 1;
					int mul = 60 - port * 2;
					Mux.cfgMem[(this.cfgBase + mul)] = 32;
				}
			}
		}
		Mux.cfgMem[(this.cfgBase + 59)] = (this.portOn[0].isSelected() ? (byte) 0 : (byte) 1);
		Mux.cfgMem[(this.cfgBase + 57)] = (this.portOn[1].isSelected() ? (byte) 0 : (byte) 1);
		Mux.cfgMem[(this.cfgBase + 55)] = (this.portOn[2].isSelected() ? (byte) 0 : (byte) 1);

		for (int i = 0; i < 64; i++) {
			Mux.cfgMem[(this.cfgBase + 64 + i)] = 0;
		}
		// Time slot map: B channels get their board channel number, the D channel gets 31
		for (int i = 0; i < 9; i++) {
			int s = this.table.getValueAt(i % 3, this.colStrm + (i / 3) * 4).hashCode();
			int t = this.table.getValueAt(i % 3, this.colTS + (i / 3) * 4).hashCode();
			int ch = t % 32 + ((s ^ 0x1) & 0x1) * 32;
			if ((t != 0) && (i % 3 != 2)) {
				if (i < 2) {
					Mux.cfgMem[(this.cfgBase + 64 + ch)] = ((byte) (i + 1));
				} else if (i < 5)
					Mux.cfgMem[(this.cfgBase + 64 + ch)] = ((byte) i);
				else
					Mux.cfgMem[(this.cfgBase + 64 + ch)] = ((byte) (i - 1));
			} else if (((t != 0 ? 1 : 0) & (i == 2 ? 1 : 0)) != 0)
				Mux.cfgMem[(this.cfgBase + 64 + ch)] = 31;
		}
	}

	public void reloadFunction() {
		int strm = oldBoardActions(Mux.cfgMem[(this.cfgBase + 48)]);

		this.selectedStrm = strm;
		this.selectStreams.setSelectedIndex(strm);

		this.portOnCfg[0] = ((Mux.cfgMem[(this.cfgBase + 59)] & 0x1) == 0);
		this.portOnCfg[1] = ((Mux.cfgMem[(this.cfgBase + 57)] & 0x1) == 0);
		this.portOnCfg[2] = ((Mux.cfgMem[(this.cfgBase + 55)] & 0x1) == 0);

		for (int i = 0; i < 64; i++) {
			int j = Mux.cfgMem[(this.cfgBase + 64 + i)];
			if (j == 0)
				continue;
			if (j != 31) {
				int col = (Mux.cfgMem[(this.cfgBase + 64 + i)] - 1) / 2;
				j = Mux.cfgMem[(this.cfgBase + 64 + i)];
				if (j < 3)
					j--;
				if (j > 4)
					j++;
				this.table.setValueAt(Integer.valueOf((i >> 5) + strm * 2 + 5), j % 3, this.colStrm + col * 4);
				this.table.setValueAt(Integer.valueOf(i & 0x1F), j % 3, this.colTS + col * 4);
			} else {
				this.table.setValueAt(Integer.valueOf((i >> 5) + strm * 2 + 5), 2, this.colStrm);
				this.table.setValueAt(Integer.valueOf(i & 0x1F), 2, this.colTS);
			}
		}
		for (int i = 0; i < 3; i++) {
			this.portOn[i].setSelected(this.portOnCfg[i]);
		}
		connectIF(0);
	}

	public void alarmInit() {
		this.alarmTable.setModel(new Alarm2xe1Model());
		for (int i = 0; i < 3; i++) {
			this.alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
			this.alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(this.alarmTable));
		}
		this.alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
		super.alarmInit();
	}

	public void processAlarms() {
		super.processAlarms();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				this.alarmTable.setValueAt("", j, i);
			}
		int b0 = (this.slotNum - 1) * 64;
		for (int i = 0; i < 3; i++) {
			int b = b0 + i * 16;
			if (this.portOn[i].isSelected()) {
				if (Mux.alarmMem[(b0 + i)] != 12)
					this.alarmTable.setValueAt("!", 0, i);
			} else
				this.alarmTable.setValueAt("Off", 0, i);
			if ((Mux.alarmMem[(b0 + 4)] & 0x8) != 0) {
				this.alarmTable.setValueAt("ok", 1, i);
			}
			this.alarmTable.setValueAt(Integer.valueOf(Mux.B2I(Mux.alarmMem[(b + 14)])), 2, i);
		}
	}

	public void addDescriptions() {
		Mux.descriptions.boardId[(this.slotNum - 1)] = 182;
		for (int i = 0; i < 9; i++) {
			String st = this.table.getValueAt(i % 3, this.colDescription + (i / 3) * 4).toString().trim();
			if (st.length() > 0) {
				Mux.descriptions.add(this.slotNum - 1, i, st);
			}
		}
		for (int i = 0; i < 3; i++) {
			String st = this.portName[i].getText().trim();
			if (st.length() > 0) {
				Mux.descriptions.add(this.slotNum - 1, i + 128, st);
			}
		}
	}

	public void clearSelected() {
		for (int i = this.selectedMinRow; i <= this.selectedMaxRow; i++) {
			int stm = this.table.getValueAt(i, this.colStrm + this.selectedCol / 4 * 4).hashCode() - 1;
			int ts = this.table.getValueAt(i, this.colTS + this.selectedCol / 4 * 4).hashCode();
			if (stm >= 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				this.table.setValueAt(Integer.valueOf(0), i, this.colStrm + this.selectedCol / 4 * 4);
				this.table.setValueAt(Integer.valueOf(0), i, this.colTS + this.selectedCol / 4 * 4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			if (this.selectedCol % 4 == this.colChan)
				this.popupConnect.show(e.getComponent(), e.getX(), e.getY());
			else if (this.selectedCol % 4 == this.colDescription)
				this.popupFill.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void fillSelected() {
		if (this.selectedCol % 4 == this.colChan) {
			return;
		}

		Object o = this.table.getValueAt(this.selectedMinRow, this.selectedCol);
		for (int i = this.selectedMinRow; i <= this.selectedMaxRow; i++)
			this.table.setValueAt(o, i, this.selectedCol);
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
			if (this.portOn[i].isSelected()) {
				p++;
			}
		}
		if (p == 0)
			return null;
		IntStringClass[] sb = new IntStringClass[p];
		p = 0;
		for (int i = 0; i < 3; i++) {
			if (this.portOn[i].isSelected()) {
				int prt = 256 * (this.slotNum * 16 + (i + 1)) + 24;
				sb[p] = new IntStringClass(prt, "Slot " + Integer.toString(this.slotNum)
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
			int prt = (this.slotNum - 1) * 16 + i;
			sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(this.slotNum)
					+ " P"
					+ Integer.toString(i + 1));
		}
		return sb;
	}

	public void setCasInCross() {
	}

	public void changeDescription(int i, String des) {
		String str = this.table.getValueAt(i % 3, this.colDescription + (i / 3) * 4).toString();
		if ((str.length() == 0) || (str.substring(0, 1).equalsIgnoreCase("`")))
			this.table.setValueAt(des, i % 3, this.colDescription + (i / 3) * 4);
	}

	public void trackDescriptions() {
		for (int i = 0; i < 9; i++) {
			int stm = this.table.getValueAt(i % 3, this.colStrm + (i / 3) * 4).hashCode();
			int ts = this.table.getValueAt(i % 3, this.colTS + (i / 3) * 4).hashCode();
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
		String str = this.table.getValueAt(i % 3, this.colDescription + (i / 3) * 4).toString();
		if ((str.length() > 0) && (i % 3 < 2) && (!str.substring(0, 1).equalsIgnoreCase("`")))
			param[3] = str;
		return param;
	}

	class El4xe1_selectStreams_actionAdapter implements ActionListener {
		El4xe1_selectStreams_actionAdapter() {
		}

		public void actionPerformed(ActionEvent e) {
			IsdnNT.this.selectedStrm = IsdnNT.this.selectStreams.getSelectedIndex();
			IsdnNT.this.displayStrmsInCrossTable();
		}
	}

	class IsdnNTModel extends InterfaceTableModel {
		IsdnNT parent;

		IsdnNTModel(IsdnNT parent) {
			this.parent = parent;
			this.columnNames = new String[] { "Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS",
					"Ch", "Description", "Strm", "TS" };

			this.data = new Object[3][12];
			for (int i = 0; i < 3; i++) {
				this.data[0][(i * 4)] = "B1";
				this.data[1][(i * 4)] = "B2";
				this.data[2][(i * 4)] = "";
				this.data[0][(i * 4 + 1)] = "";
				this.data[1][(i * 4 + 1)] = "";
				this.data[2][(i * 4 + 1)] = "";
				this.data[0][(i * 4 + 2)] = Integer.valueOf(0);
				this.data[1][(i * 4 + 2)] = Integer.valueOf(0);
				this.data[2][(i * 4 + 2)] = Integer.valueOf(0);
				this.data[0][(i * 4 + 3)] = Integer.valueOf(0);
				this.data[1][(i * 4 + 3)] = Integer.valueOf(0);
				this.data[2][(i * 4 + 3)] = Integer.valueOf(0);
			}
			this.data[2][0] = "D";
			this.data[2][1] = "For all 3 chans";

			if (Mux.descriptions.boardId[(parent.slotNum - 1)] != IsdnNT.boardId)
				return;
			for (int i = 0; i < Mux.descriptions.list[(parent.slotNum - 1)].size(); i++) {
				int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
				if (j >= 64)
					continue;
				this.data[j % 3][(j / 3 * 4 + 1)] = Mux.descriptions.getName(parent.slotNum - 1, i);
			}
		}

		public boolean isReturnToolTip(int col) {
			if (col % 4 == this.parent.colDescription) {
				return true;
			}

			return false;
		}

		public boolean isCellEditable(int row, int col) {
			if (((col % 4 != 1 ? 1 : 0) | (row > 1 ? 1 : 0)) != 0) {
				return false;
			}

			return true;
		}
	}

	class Alarm2xe1Model extends InterfaceTableModel {
		Alarm2xe1Model() {
			this.data = new Object[3][4];
			this.columnNames = new String[] { "P1", "P2", "P3", "Description" };

			for (int i = 0; i < 3; i++) {
				this.data[i][0] = "";
				this.data[i][1] = "";
				this.data[i][2] = "";
			}
			this.data[0][3] = "Loss U-bus Sync";
			this.data[1][3] = "NT-LT D channel";

			this.data[2][3] = "SES";
		}
	}
}
