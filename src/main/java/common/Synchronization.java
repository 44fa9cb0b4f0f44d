/*
 * Shows three selectors for synchronization sources and keeps each choice in the shared
 * configuration memory as a 16-bit value: the low bytes are at 3944..3946 and the high bytes at
 * 3947..3949. start() reads the stored values and refills each combo box with "Internal Sync",
 * then the sync choices offered by every installed board, then one "External Sync" entry, and
 * selects the entry that matches. While the boxes are live, any selection change writes all six
 * bytes back at once. The send button writes them again and starts a download through ProgressBar;
 * when that reports "OK", Fill_checkMem copies the bytes into AnyBoard.checkMem.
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
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Synchronization extends JPanel implements ConfigurationStart {
	
  /**
   * Static, so every panel shares one button, and allowSending can enable or disable it without an
   * instance.
   */
  static JButton jButton1 = new JButton(); 
  JComboBox jComboBox[] = new JComboBox[3];
  JLabel jLabel[] = new JLabel[3]; 
  JPanel syncPane = new JPanel();
  JPanel syncItem[] = new JPanel[3];
  int source[] = new int[3];
  IntStringClass[] syncChoiceArr;
  /**
   * Stays true while start() rebuilds the boxes, so item events fired by removeAllItems, addItem
   * and setSelectedIndex cannot write half-built selections into cfgMem.
   */
  boolean stopWrite = true;
  
  public static void allowSending(final boolean enabled) {
	jButton1.setEnabled(enabled);
  }
  
  public Synchronization() {

	setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
	syncPane.setLayout(new BoxLayout(syncPane, BoxLayout.Y_AXIS));
	jButton1.setText("Send Synchronization");
	jButton1.addActionListener(new Synchronization_jButton1_actionAdapter());

	
	for (int i=0; i<3; i++) {
	  syncItem[i] = new JPanel(new FlowLayout());
	  jComboBox[i] = new JComboBox();
	  jComboBox[i].addItemListener(new Synchronization_jComboBox_actionAdapter());
	  jLabel[i] = new JLabel("Source "+Integer.toString(i+1));
	  syncItem[i].add(jLabel[i]);
	  syncItem[i].add(jComboBox[i]);
	  syncPane.add(syncItem[i]);
	  syncPane.add(Box.createVerticalStrut(10));
	}
	syncPane.add(jButton1);
	jButton1.setEnabled(true);
	add(syncPane);  
  }
  
  @Override
  public void start() {
	stopWrite = true;
	for (int i=0; i<3; i++) {
      // Joins the low byte at 3944+i and the high byte at 3947+i; low 0x30 and high 0xF0 give 0x30
      // + 256*0xF0 = 0xF030.
      source[i] = Mux.B2I(Mux.cfgMem[3944+i]) + 256*Mux.B2I(Mux.cfgMem[3947+i]);
      // setCurrent stays 0 (Internal Sync) when no entry matches; curItem is the combo index of
      // the last added entry.
      int setCurrent = 0;
      int curItem = 0;
      jComboBox[i].removeAllItems();
      jComboBox[i].addItem(new IntStringClass(0, "Internal Sync"));
      /* synchronization sources offered by the boards */
      for (int j=0; j<Rack.totalSlots; j++) {
        AnyBoard curIfBoard = Rack.sButton[j].anyBoard;
        if (curIfBoard == null)	continue;
        syncChoiceArr = curIfBoard.getSync();
        if (syncChoiceArr == null) continue;
        for (int s=0; s < syncChoiceArr.length; s++) {
          if (syncChoiceArr[s] != null) {
          jComboBox[i].addItem(syncChoiceArr[s]);
          curItem++;
          if (Rack.commonBoard) {
        	// On a common board only the high byte has to match: a stored 0x0512 matches a choice
        	// of 0x0507, since both divide to 5, and source then takes the board's full value
        	// 0x0507.
        	if (syncChoiceArr[s].getData()/256 == source[i]/256) {
        	  setCurrent = curItem;
        	  source[i] = syncChoiceArr[s].getData();
        	}
          } else {
            if (syncChoiceArr[s].getData() == source[i]) {
              setCurrent = curItem;
            }         	  
          }
        }
        }
      }
      // curItem now points at the External Sync entry, which is always added last.
      curItem++;
      if (Rack.commonBoard) {
        jComboBox[i].addItem(new IntStringClass(0xf030, "External Sync"));      
        // A stored 0xF012 gives 0xF012/256 = 0xF0, so External Sync is selected and the value
        // becomes 0xF030.
        if (0xf0 == source[i]/256) {
          setCurrent = curItem;
          source[i] = 0xf030;
        }	    	  
      } else {
        if (Rack.muxU1) {
          jComboBox[i].addItem(new IntStringClass(0xf033, "External Sync"));
          if (0xf033 == source[i]) {
            setCurrent = curItem;
          }
        } else {
          jComboBox[i].addItem(new IntStringClass(0x21, "External Sync"));
          if (0x21 == source[i]) {
        	setCurrent = curItem;
          }
        }
      }
      jComboBox[i].setSelectedIndex(setCurrent);
	}
	stopWrite = false;
  }
  
  /**
   * If a box has no selection, the method returns at once and leaves that source and all later
   * ones unchanged; 0xF033 puts 0x33 at 3944+i and 0xF0 at 3947+i.
   */
  void setSync() {
	for (int i=0; i<3; i++) {
	  IntStringClass src = (IntStringClass)jComboBox[i].getSelectedItem();
	  if (src == null) return;
	  source[i] = src.getData();
	  Mux.cfgMem[3944+i] = (byte)source[i];
	  Mux.cfgMem[3947+i] = (byte)(source[i]>>8);
	}
  }
  
  class Synchronization_jButton1_actionAdapter implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	  setSync();
	  if (Rack.commonBoard) {
		// On a common board, rack function 0 is applied before the download that starts at 0x800;
		// otherwise the download starts at 0xF68, which is 3944, the first sync byte.
		Mux.rack.applyFunction(0);
		ProgressBar.go(new Download(0x800, 15, 128),
					   new Fill_checkMem());
	  } else {
		ProgressBar.go(new Download(0xf68, 1, 6),
					   new Fill_checkMem());
	  }
	}
  }
  
  /**
   * Any other action command is ignored, so checkMem is updated only when the command is "OK".
   */
  class Fill_checkMem implements ActionListener {

    
	public void actionPerformed(final ActionEvent e) {
      if (e.getActionCommand() == "OK") {
		for (int i=0; i<3; i++) {
		  AnyBoard.checkMem[3944+i] = Mux.cfgMem[3944+i]; 
		  AnyBoard.checkMem[3947+i] = Mux.cfgMem[3947+i];
		}
		return;
	  }
	}
  }
  
  class Synchronization_jComboBox_actionAdapter implements ItemListener {

	public void itemStateChanged(ItemEvent e) {
	  // One selection change fires both a DESELECTED and a SELECTED event; only the second one is
	  // acted on.
	  if (e.getStateChange() == ItemEvent.DESELECTED) return;
	  if (stopWrite) return;
	  JComboBox jb = (JComboBox)e.getSource();  
	  if (jb.getItemCount() == 0) return;
	  IntStringClass src = (IntStringClass)jb.getSelectedItem();
      if (src == null) return;
	  if (jb == jComboBox[0]) {
		source[0] = src.getData();
	  }
	  if (jb == jComboBox[1]) {
		source[1] = src.getData();
	  }	
	  if (jb == jComboBox[2]) {
		source[2] = src.getData();
	  }	
	  // All three sources are written back, not only the one that changed, so cfgMem always holds
	  // the whole source array.
	  for (int i=0; i<3; i++) {
		Mux.cfgMem[3944+i] = (byte)source[i];
		Mux.cfgMem[3947+i] = (byte)(source[i]>>8);
	  }
	}
  }
}
