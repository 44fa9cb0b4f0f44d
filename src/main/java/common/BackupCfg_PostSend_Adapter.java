/*
 * After a download reports "OK", resets the measure button colour when the cross table is in use
 * and marks boards for checking. It also returns the send buttons to idle, copies cfgMem bytes
 * 2048 to 4095 into AnyBoard.checkMem and refreshes the NFAS streams.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupCfg_PostSend_Adapter implements ActionListener {

	public BackupCfg_PostSend_Adapter() {
	}

	public void actionPerformed(ActionEvent e) {
		String st=e.getActionCommand();
		if (st == "OK") {
			if(Mux.cfgMem[0xF48]!=0)
				Mux.crossTable.meas.setBackground(Mux.crossTable.measColor);
			AnyBoard.needCheck = true;
			Mux.rack.changeSendButtonsColor(Rack.idleCol);
			// This snapshot is the reference that later checks compare against.
			for (int i = 2048; i < 4096; i++)
				AnyBoard.checkMem[i] = Mux.cfgMem[i];
			Mux.recCfg.setNFASstreams();
			return;
		}
	}
}
