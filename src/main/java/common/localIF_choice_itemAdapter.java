/*
 * Forwards item events to choice_itemStateChanged on the StationList instance given at
 * construction.
 */
package common;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class localIF_choice_itemAdapter implements ItemListener {

  private StationList adaptee;

  localIF_choice_itemAdapter(StationList adaptee) {
	this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
	adaptee.choice_itemStateChanged(e);
  }
}
