/*
 * Runs a NeedProgress job on a background SwingWorker thread and closes the progress window when
 * the job ends. The loop calls needProgress.start() once and then keeps polling every 100 ms. It
 * stops after the next pass unless the job has set ExceptionMessage.endlessDone. In that case the
 * window stays open with a Close button until the user cancels.
 */
package common;

class ProgressTask {
    static final int STAY_DONE = 2;
    private boolean done = false;
    private int doneCount = STAY_DONE;
    NeedProgress needProgress;

    public ProgressTask(NeedProgress _needProgress) {
        needProgress = _needProgress;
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

    public static void stop() {
        ExceptionMessage.endlessDone = false;
        ExceptionMessage.canceled = true;
        // Copies the button caption, so the post action receives "Cancel" or "Close" as its
        // command.
        ProgressBar.status = ProgressBar.cancelButton.getText();
    }

    public boolean isDone() {
        return done;
    }

    class ActualTask {
        ActualTask() {
            while(   !ExceptionMessage.canceled
                  && !done ) {
                try {
                    Thread.sleep(100);
                    if (doneCount == STAY_DONE) {
                        needProgress.start();
                    }
                    if (ExceptionMessage.endlessDone) ProgressBar.cancelButton.setText("Close");
                    // Example: start runs while doneCount is 2, which then drops to 1 and reaches
                    // 0 on the next pass, ending the loop. With endlessDone set, the count goes
                    // below 0, and only a cancel ends the loop.
                    if (--doneCount == 0 && ! ExceptionMessage.endlessDone ) {
                        done = true;
                    }
                }
                catch(InterruptedException exc) {
                }
            }
            ProgressBar.finalAction();
        }
    }
}
