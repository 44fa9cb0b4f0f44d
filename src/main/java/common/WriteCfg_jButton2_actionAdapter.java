/*
 * Forwards action events to jButton2_actionPerformed on the WriteCfg instance given at
 * construction.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WriteCfg_jButton2_actionAdapter implements ActionListener {
  private WriteCfg adaptee;
  WriteCfg_jButton2_actionAdapter(WriteCfg adaptee) {
	this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
	adaptee.jButton2_actionPerformed(e);
  }
}
