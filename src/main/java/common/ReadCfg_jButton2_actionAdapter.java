/*
 * Forwards action events from ReadCfg's second button to ReadCfg.jButton2_actionPerformed; it is
 * registered in ReadCfg.jbInit.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadCfg_jButton2_actionAdapter
    implements ActionListener {
  private ReadCfg adaptee;

  ReadCfg_jButton2_actionAdapter(ReadCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton2_actionPerformed(e);
  }
}
