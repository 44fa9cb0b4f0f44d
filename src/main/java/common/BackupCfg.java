/*
 * Provides buttons to send the current configuration as main or as backup, to open the backup
 * conditions window, and to upload either stored configuration. start() shows the buttons when
 * Mux.backupMode is set and shows a firmware notice otherwise. Send handlers first apply the cross
 * table when cfgMem[0xF48] is nonzero, then apply the rack, then run SendMainBackup with type 0
 * (main) or 1 (backup). Upload handlers clear the configuration and run ReceiveMainBackup.
 * Afterwards, AfterUploadAdapter reloads the station strings and the description file.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * These buttons are static, so every BackupCfg instance shares them.
 */
public class BackupCfg extends JPanel implements ConfigurationStart {
	static JButton main = new JButton("Send configuration as Main");
	static JButton backup = new JButton("Send configuration as Backup ");
	static JButton cond = new JButton("Backup conditions");
	
	static JButton rmain = new JButton("Upload Main configuration");
	static JButton rbackup = new JButton("Upload Backup configuration");
	private JPanel buttonPane = new JPanel();
	JPanel infoPane = new JPanel();
	
	/**
	 * If jbInit throws, the trace is printed and the panel keeps whatever was added before the
	 * failure.
	 */
	public BackupCfg() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
		buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.Y_AXIS));
		buttonPane.add(main);
		buttonPane.add(Box.createVerticalStrut(10));
		buttonPane.add(backup);
		buttonPane.add(Box.createVerticalStrut(10));
		buttonPane.add(cond);
		buttonPane.add(Box.createVerticalStrut(30));
		buttonPane.add(rmain);
		buttonPane.add(Box.createVerticalStrut(10));
		buttonPane.add(rbackup);
		
		main.addActionListener(new SendCfg_main_actionAdapter());
		backup.addActionListener(new SendCfg_backup_actionAdapter());
		cond.addActionListener(new SendCfg_cond_actionAdapter());
		rmain.addActionListener(new ReadCfg_main_actionAdapter());
		rbackup.addActionListener(new ReadCfg_backup_actionAdapter());
		add(buttonPane);
		JLabel bc = new JLabel("This function requires firmware upgrade");
		infoPane.add(bc);
		infoPane.setVisible(false);
		add(infoPane);
	}

	/**
	 * Sends the configuration through Download instead of SendMainBackup.
	 * BackupCfg_PostSend_Adapter then records the sent state.
	 */
	public void jButton1_actionPerformed(ActionEvent e) {
		if(Mux.cfgMem[0xF48]!=0)Mux.crossTable.applyButton_actionPerformed();
		Mux.rack.applyFunction(0);
		ProgressBar.go(new Download(0x0, 31, 128),
				new BackupCfg_PostSend_Adapter());
	}
	class SendCfg_main_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Any pending cross-table edits are applied into cfgMem only when byte 0xF48 is
			// nonzero, so the send carries them.
			if(Mux.cfgMem[0xF48]!=0)Mux.crossTable.applyButton_actionPerformed();
			Mux.rack.applyFunction(0);
			// The last argument selects main (0) or backup (1). No callback is given, so nothing
			// runs after the send.
			ProgressBar.go(new SendMainBackup(0x0, 31, 128,0), null);
		}
	}
	class ReadCfg_main_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ClearCfg.run();
			ProgressBar.go(new ReceiveMainBackup(0x0, 32, 128,0), new AfterUploadAdapter(0));
		}
	}
	class SendCfg_cond_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
		      // Defers building the window to a later turn of the event thread, after this click
		      // has been handled.
		      SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	                	Backup.createAndShowGUI();
	                }
	            });
		}
	}
	class SendCfg_backup_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(Mux.cfgMem[0xF48]!=0)Mux.crossTable.applyButton_actionPerformed();
			Mux.rack.applyFunction(0);
			ProgressBar.go(new SendMainBackup(0x0, 31, 128,1), null);
		}
	}
	class ReadCfg_backup_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ClearCfg.run();
			ProgressBar.go(new ReceiveMainBackup(0x0, 32, 128,1), new AfterUploadAdapter(1));
		}
	}

	/**
	 * Exactly one of the two panes is visible, depending on Mux.backupMode.
	 */
	public void start(){
		buttonPane.setVisible(Mux.backupMode);
		infoPane.setVisible(!Mux.backupMode);
	}

	class AfterUploadAdapter implements ActionListener {
		int type;
		AfterUploadAdapter(int type){
			this.type=type;
		}
		public void actionPerformed(ActionEvent e) {
			// The reload runs only when the upload reports "OK".
			if (e.getActionCommand() == "OK") {
				String filePathDescr;
				
				InitRack.sationName = Mux.getStringFromCfg(0xf97);
				InitRack.sationType = Mux.getStringFromCfg(0xf49);
				// Re-enables sending for every board and for the cross table after an upload.
				for (int ii = 0; ii < Mux.allowSendingBrdVar.length; ii++)
					Mux.allowSendingBrdVar[ii] = true;
				Mux.allowSendingCross(true);
				String ss;
				if(type==1)ss="b"; else ss="";
				// The id argument is 0 for main and 0xff for backup. The first four characters of
				// the returned id are dropped before ".dsc" is appended.
				filePathDescr = Mux.getMuxId((short)(type*0xff)).substring(4)+".dsc";
				File fl=new File(Mux.dirForCfgFiles+File.separatorChar+filePathDescr);
				// Falls back to a name built from the low 9 bits of the station number, with "b"
				// for backup. For example, 0x205 gives "5b.dsc". A station number of 0 leaves the
				// path empty.
				if(!fl.exists()&&!Mux.http) {
					filePathDescr = "";
					if(Upload.selfStationNumber!=0)
						filePathDescr = Integer.toString(Upload.selfStationNumber
							& 0x1ff) +ss+ ".dsc";
				}
				// The second file name never carries the "b" suffix.
				Mux.descriptions.readFromFile(filePathDescr,Integer.toString(
							Upload.selfStationNumber & 0x1ff) + ".dsc",false);
			}
		}
	}
}
