/*
 * Forwards action events to jComboBox1_actionPerformed on the CrossTable instance supplied in the
 * constructor.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class crossTable_jComboBox1_actionAdapter implements ActionListener {
  private CrossTable adaptee;
  crossTable_jComboBox1_actionAdapter(CrossTable adaptee) {
	this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
	adaptee.jComboBox1_actionPerformed(e);
  }
}
