/*
 * Sets the static AnyBoard.needTrack flag when a table reports cell updates, and ignores insert
 * and delete events.
 */
package common;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class AnyBoardTableModelListener implements TableModelListener {
  public AnyBoardTableModelListener() {
  }

  public void tableChanged(TableModelEvent e) {
    if (e.getType() == TableModelEvent.UPDATE) {
      AnyBoard.needTrack = true;
    }
  }
}
