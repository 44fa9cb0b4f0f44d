/*
 * Sets the main window title from the action command, turning it into an access label and adding a
 * backup marker when Mux.backupCfg is set.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AccessAdapter implements ActionListener {
  	  public void actionPerformed(ActionEvent e) {
  		  String st = e.getActionCommand();
  		// Each later check overwrites earlier ones, and an empty command skips them all.
  		if (st.length()>0){
  			if (Mux.writeAccess) st = "Full Access";
  			// admin password is stored little-endian in the configuration
  			if (Mux.password == Mux.B2I(Mux.cfgMem[0xFB4]) + 256*Mux.B2I(Mux.cfgMem[0xFB5])
  					& Mux.password!=0) st = "Admin Access";
  			if (Mux.ignorePass) st = "Northwind Access";
  			}
  		String ss = "";
  		if (Mux.backupCfg) ss = " BACKUP configuration"; 
  		Mux.mainFrame.setTitle("Control Panel  " + st + ss);
  	  }
    }
