/*
 * Panel for a board-compatibility mode held in bits 5 and 6 of cfgMem[0xF76]. start shows the
 * selector only when Mux.oldBoardsMode is set; otherwise it shows a note whose text depends on
 * Rack.commonBoard. Pressing Send writes the chosen bits back and passes the change to a Download.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompatibilityCfg extends JPanel implements ConfigurationStart {
	JComboBox mode = new JComboBox();
	JButton send = new JButton("Send to mux");
	private JPanel buttonPane = new JPanel();
	JPanel infoPane=new JPanel();
	JLabel bc = new JLabel();

	public CompatibilityCfg() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {

		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

		mode.addItem("Auto");
		mode.addItem("Force to mode - All boards are over ver.1 (after 2003)");
		mode.addItem("Force to mode - At least one board is ver.1 (before 2003)");
		buttonPane.add(new JLabel("Select mode"));
		buttonPane.add(Box.createVerticalStrut(1));
		buttonPane.add(mode);
		buttonPane.add(Box.createVerticalStrut(30));
		buttonPane.add(send);
		send.addActionListener(new SendCfg_backup_actionAdapter());
		add(buttonPane);
		
		infoPane.add(bc);
		infoPane.setVisible(false);
		add(infoPane);
	}
	
	  public void start() {
		    buttonPane.setVisible(Mux.oldBoardsMode);
		    if (Rack.commonBoard) bc.setText("This function requires firmware upgrade"); else bc.setText("This function requires FMXM-16 family devices");
		    infoPane.setVisible(!Mux.oldBoardsMode);
		    if(Mux.oldBoardsMode){
		    	int sel=0;
		    	// 0x20 selects index 1 and 0x40 index 2; with neither or both set, Auto is shown.
		    	if ((Mux.cfgMem[0xF76] & 0x60)==0x20) sel=1; else
		    	if ((Mux.cfgMem[0xF76] & 0x60)==0x40) sel=2;
			    mode.setSelectedIndex(sel);
		    }
		  }

	class SendCfg_backup_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int sel = mode.getSelectedIndex();
			int md=0;
			if (sel == 1) md=0x20; else
			if (sel == 2) md=0x40;
			// Mask 0x9F clears only bits 5 and 6, so other settings in the byte survive; Auto
			// leaves both clear.
			Mux.cfgMem[0xF76] &= 0x9F;
			Mux.cfgMem[0xF76] |= md; 
			
			// A Download built for address 0xF76 is handed to ProgressBar.
			ProgressBar.go(new Download(0xF76, 1, 1), null);
		}
	}

}
