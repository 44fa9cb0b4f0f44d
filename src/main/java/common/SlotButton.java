/*
 * A JButton that carries a settable integer id and public fields for a board and its internal
 * frame, which this class itself never reads.
 */
package common;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

public class SlotButton extends JButton
{
  int id = 0;
  public AnyBoard anyBoard = null;
  JInternalFrame boardFrame = null;

  public SlotButton(int _id)
  {
    super();
    id = _id;
  }

  public void setId(int i)
  {
    id = i;
  }

  public int getId()
  {
    return id;
  }
}
