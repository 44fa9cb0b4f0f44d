/*
 * Listener that SetLocalStation passes to ProgressBar.go; when fired, it runs Download(4057, 1, 8)
 * through ProgressBar.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Set_keys implements ActionListener{
  public void actionPerformed(ActionEvent e){
    ProgressBar.go(new Download(4057,1,8), null);
  }
}
