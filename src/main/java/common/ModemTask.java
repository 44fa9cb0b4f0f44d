/*
 * Runs a background polling loop for the modem console on a SwingWorker thread until stop is
 * called. The worker resets the shared cancel flags and enters ActualMTask, which every 100 ms
 * creates a new ModemCommunication while doneCount equals STAY_DONE. stop sets the flags that end
 * the loop and records an optional listener, invoked on the worker thread once the loop exits.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ModemTask {
  static final int STAY_DONE = 10;

  private int doneCount = STAY_DONE;
  ModemCommunication communication;
  ActionListener postAction = null;

  public ModemTask() {
    SwingWorker worker = new SwingWorker() {
      public Object construct() {
        ExceptionMessage.endlessDone = false;
        doneCount = STAY_DONE;
        ExceptionMessage.canceled = false;
        return new ActualMTask();
      }
    };
    worker.start();
  }

  public void stop( ActionListener _postAction ) {
    postAction = _postAction;
    ExceptionMessage.endlessDone = false;
    ExceptionMessage.canceled = true;
    ModemCommunication.alldone = true;
    ModemCommunication.inModemCom = false;
  }

  class ActualMTask {
      ActualMTask() {
        while ( ExceptionMessage.canceled == false ) {
          try {
            Thread.sleep(100);
            if ( doneCount == STAY_DONE ) communication = new ModemCommunication();
          } catch (InterruptedException e) {
            System.out.println("ActualTask interrupted");
          }
        }
        if ( postAction != null ) postAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"modem"));
      }
  }
}
