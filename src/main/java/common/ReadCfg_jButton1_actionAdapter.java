/*
 * Forwards action events from ReadCfg's first button to ReadCfg.jButton1_actionPerformed; it is
 * registered in ReadCfg.jbInit.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadCfg_jButton1_actionAdapter
    implements ActionListener {
  private ReadCfg adaptee;

  ReadCfg_jButton1_actionAdapter(ReadCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
