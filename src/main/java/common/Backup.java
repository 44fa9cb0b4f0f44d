/*
 * Builds the window for editing the backup switch settings kept in Mux.cfgMem bytes 0xf72 to
 * 0xf76. The bytes hold three alarm conditions, the two switch delays packed into one byte, and
 * the mode bits. The constructor reads those bytes into the combo boxes. The send button writes
 * the choices back into cfgMem and sends the five bytes as one hex command through ProgressBar.
 * When the send finishes, CloseAlarmButton_actionAdapter disposes the shared static frame.
 * Changing the mode enables the condition controls only while "Auto" is selected.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class Backup extends JPanel {
	/**
	 * There is at most one window at a time. createAndShowGUI replaces this frame, and the close
	 * adapter disposes it and sets it back to null.
	 */
	static JInternalFrame frame=null;
	private JPanel buttonPane = new JPanel();
	JButton backup = new JButton("Send to mux");
	JComboBox jComboBox[] = new JComboBox[3];
	JComboBox mode = new JComboBox();
	JComboBox backupOnTime = new JComboBox();
	JComboBox backupOffTime = new JComboBox();
	boolean stopWrite = true;
	/**
	 * Holds the alarm code chosen for each condition, with -1 meaning none. In cfgMem each code is
	 * stored plus one, so a stored 0 byte reads back as -1.
	 */
	int[] alarms = new int[3];
	IntStringClass[] alarmTypesArr;

	public Backup() {
		setLayout(new FlowLayout(FlowLayout.CENTER, 10,10));
		buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.Y_AXIS));
		for(int i=0;i<3;i++)
			jComboBox[i] = new JComboBox();

		mode.addItem("Auto");
		mode.addItem("Force main");
		mode.addItem("Force backup");
		mode.addItemListener(new Backup_mode_actionAdapter());
		
		buttonPane.add(new JLabel("Select mode"));
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(mode);
		buttonPane.add(Box.createVerticalStrut(20));
		
		buttonPane.add(new JLabel("Backup Switch Conditions"));
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(jComboBox[0]);
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(new JLabel("OR"));
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(jComboBox[1]);
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(new JLabel("OR"));
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(jComboBox[2]);
		buttonPane.add(Box.createVerticalStrut(20));
		buttonPane.add(new JLabel("Time to switch backup configuration"));
		buttonPane.add(backupOnTime);
		buttonPane.add(Box.createVerticalStrut(5));
		buttonPane.add(new JLabel("Time to switch main configuration"));
		buttonPane.add(backupOffTime);
		
		buttonPane.add(Box.createVerticalStrut(20));
		buttonPane.add(backup);
		backup.addActionListener(new SendCfg_backup_actionAdapter());
		
		add(buttonPane);
		stopWrite = true;
		for(int i=0;i<3;i++) {
			// Subtracting one maps a stored 0 to -1, which matches the "--------------"
			// placeholder added at index 0.
			alarms[i] = Mux.B2I(Mux.cfgMem[0xf72+i])-1;
			int setCurrent=0;
			int curItem=0;
			jComboBox[i].removeAllItems();
			jComboBox[i].addItem(new IntStringClass(-1, "--------------"));
			// Adds every alarm type of every fitted board, in slot order, after the placeholder.
			// curItem counts the added items, so setCurrent becomes the index of the last matching
			// entry. For example, if the first board adds three types and the third has the stored
			// code, setCurrent is 3. With no match it stays 0, the placeholder.
			for (int j=0;j<Rack.totalSlots;j++){
				AnyBoard curIfBoard = Rack.sButton[j].anyBoard;
				if(curIfBoard==null)continue;
				alarmTypesArr=curIfBoard.getAlarmTypes();
				if(alarmTypesArr==null)continue;
				for(int s=0;s<alarmTypesArr.length;s++){
					jComboBox[i].addItem(alarmTypesArr[s]);
					curItem++;
					if(alarmTypesArr[s].getData()==alarms[i])setCurrent=curItem;
				}
			}
			curItem++;
			jComboBox[i].setSelectedIndex(setCurrent);
		}
		// Adds 16 delay values, 5 to 80 in steps of 5, so each selected index 0 to 15 fits in one
		// 4-bit nibble.
		for(int i=0;i<16;i++){
			backupOnTime.addItem((i+1)*5);
			backupOffTime.addItem((i+1)*5);
		}
		// The low nibble of 0xf75 is the on-delay index and the high nibble is the off-delay
		// index. B2I keeps the shift unsigned. For example, 0x3A selects on index 10 (55) and off
		// index 3 (20).
		backupOnTime.setSelectedIndex(Mux.cfgMem[0xf75]&0xf);
		backupOffTime.setSelectedIndex(Mux.B2I(Mux.cfgMem[0xf75])>>4);
		int sel=0;
		// Bits 1 and 2 of 0xf76 select the mode: 2 means Force main, 4 means Force backup, and 0
		// or 6 fall back to Auto.
		if((Mux.cfgMem[0xf76]&0x6)==2)sel=1;
		else if((Mux.cfgMem[0xf76]&0x6)==4)sel=2;
		mode.setSelectedIndex(sel);
		// The conditions and delays can be edited only in Auto mode, because the forced modes
		// ignore them.
		conditionsEnabled(sel==0);
		stopWrite=false;
	}

	void conditionsEnabled(boolean cnd) {
		for(int i=0;i<3;i++)
			jComboBox[i].setEnabled(cnd);
		backupOnTime.setEnabled(cnd);
		backupOffTime.setEnabled(cnd);
	}

	class SendCfg_backup_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			for(int i=0;i<3;i++){
				// Each item is an IntStringClass, and its data plus one is stored, so the -1
				// placeholder is written as 0.
				alarms[i] = ((IntStringClass)jComboBox[i].getSelectedItem()).getData();
				Mux.cfgMem[0xf72+i] = (byte)(alarms[i]+1);
			}
			Integer sel=backupOnTime.getSelectedIndex();
			// Clears the low nibble and then ORs in the on-delay index. The next two steps do the
			// same for the high nibble, keeping both delays in one byte.
			Mux.cfgMem[0xf75] = Mux.cfgMem[0xf75] &= 0xf0;
			Mux.cfgMem[0xf75] = Mux.cfgMem[0xf75] |= sel;
			sel=backupOffTime.getSelectedIndex();
			Mux.cfgMem[0xf75] = Mux.cfgMem[0xf75]&= 0xf;
			Mux.cfgMem[0xf75] = Mux.cfgMem[0xf75] |= (sel<<4);
			sel=mode.getSelectedIndex();
			int md=0;
			if(sel==1)md=2;
			else if(sel==2)md=4;
			// The mask 0xf9 keeps every bit except bits 1 and 2, which then receive the mode value
			// 0, 2 or 4.
			Mux.cfgMem[0xf76] = (byte)((Mux.cfgMem[0xf76] & 0xf9)| md);
			// Each byte is formatted as two lowercase hex digits, with a leading zero added when
			// only one digit is produced.
			String p1=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xf72]));
			if(p1.length()<2) p1 = "0" + p1;
			String p2=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xf73]));
			if(p2.length()<2) p2 = "0" + p2;
			String p3=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xf74]));
			if(p3.length()<2) p3 = "0" + p3;
			String p4=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xf75]));
			if(p4.length()<2) p4 = "0" + p4;
			String p5=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xf76]));
			if(p5.length()<2) p5 = "0" + p5;
			// The command is a fixed prefix followed by bytes 0xf72 to 0xf76. For example, alarms
			// 4, -1, -1 with delay indexes 2 and 1 and Auto mode give the tail "0500001200" when
			// 0xf76 is zero.
			String st="59017405" + "0f" + p1 + p2 + p3 + p4 + p5;
			// The close adapter runs when the progress dialog ends, and it disposes this window.
			ProgressBar.go(new SendCommand(new String[] { st }, false, false, true), new CloseAlarmButton_actionAdapter());
		}
	}

	public static void createAndShowGUI() {
		// Disposes any earlier window first, so reopening leaves a single frame on the desktop.
		if (frame != null) {
			frame.removeAll();
			frame.dispose();
		}
		frame = null;
		frame = new JInternalFrame("Backup conditions");
		JComponent newContentPane = new Backup();
		newContentPane.setOpaque(true);
		frame.setContentPane(newContentPane);
		frame.setFrameIcon(null);
		frame.setClosable(true);
		frame.pack();
		// Places the frame against the right edge of the desktop, one pixel below the top.
		frame.setLocation(Mux.desktopFrameSize.width - frame.getSize().width, 1);
		Mux.desktopPane.add(frame);
		frame.setVisible(true);
	}

	class CloseAlarmButton_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (frame != null) {
				// Components are passed to ClearCfg.removeComp before the frame is emptied and
				// disposed.
				ClearCfg.removeComp(frame.getComponents());
				frame.removeAll();
				frame.dispose();
				frame = null;
			}
			System.gc();
		}
	}
	class Backup_mode_actionAdapter implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Selecting a new item also fires a DESELECTED event for the old one, so returning
			// here handles each change once.
			if(e.getStateChange()==ItemEvent.DESELECTED)return;
			JComboBox jb = (JComboBox) e.getSource();
			conditionsEnabled(jb.getSelectedIndex()==0);			
		}
	}
}
