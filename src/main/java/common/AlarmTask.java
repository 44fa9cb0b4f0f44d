/*
 * Polls alarms on a background worker, creating GetAlarms once and then counting down in 100 ms
 * steps until the countdown ends or the task is canceled. It shares the static
 * ExceptionMessage.canceled and endlessDone flags with other code, and stop() sets canceled so the
 * loop ends and runs the given post action.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AlarmTask {
	/**
	 * With 10 steps of 100 ms, a task finishes after about one second unless endlessDone is set.
	 */
	static final int STAY_DONE = 10;
	private boolean done;
	private int doneCount;
    AlarmInterface alarmInterface;
    GetAlarms ga;
    ActionListener postAction = null;

	
    public AlarmTask(AlarmInterface _alarmInterface) {
    	done = false;
    	doneCount = STAY_DONE;
    	alarmInterface = _alarmInterface;
    	SwingWorker worker = new SwingWorker() {
            public Object construct() {
            	ExceptionMessage.endlessDone = false;
            	done = false;
        		doneCount = STAY_DONE;
            	ExceptionMessage.canceled = false;
                return new ActualTask();
            }
        };
        worker.start();
    }

    /**
     * The listener must be stored before canceled is set, because the loop calls it as soon as it
     * exits.
     */
    public void stop(ActionListener _postAction) {
    	postAction = _postAction;
    	ExceptionMessage.endlessDone = false;
    	ExceptionMessage.canceled = true;
    }

    public boolean isDone() {
        return done; 
    }

    class ActualTask {

        ActualTask() {
            while( (! ExceptionMessage.canceled ) & (!done)) {
                try {
                	Thread.sleep(100);
                    // True only on the first pass, so GetAlarms is created once per task.
                    if (doneCount == STAY_DONE) {
                    	ga = new GetAlarms(alarmInterface);
                    }
                    // While endlessDone is set, the count keeps going below zero and only
                    // cancellation ends the loop.
                    if(--doneCount==0  & (!ExceptionMessage.endlessDone)) done = true;
                } catch (InterruptedException e) {
                    System.out.println("ActualTask interrupted");
                }
            }
            if (postAction !=null) postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            		"common"));
        }
    }

}
