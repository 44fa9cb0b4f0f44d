/*
 * Runs one NeedProgress job behind a progress window inside the desktop pane. go() disables the
 * UI, builds an internal frame holding a Cancel button, a bar sized by progressLenght() and the
 * shared ExceptionMessage.taskOutput log, then starts a ProgressTask. incCurrent advances the bar.
 * finalAction re-enables the UI, disposes the frame and passes status to the post action. All
 * state is static, so a second go() overwrites frame, task and progressBar of the first.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ProgressBar {

    public static JInternalFrame frame; //Progress Bar window
    private static JProgressBar progressBar;
    public static JButton cancelButton;
    public static ProgressTask task; //task of class ProgressTask
    static String newline = "\n";
    /**
     * This is the running total shown by the bar; go() resets it to 0 and incCurrent adds to it.
     */
    private static int current = 0; //progress of task
    static JPanel prPanel;
    static ActionListener postAction;
    /**
     * This is the command string handed to postAction. It is "OK" unless ProgressTask.stop
     * replaces it with the Cancel button's current caption.
     */
    static String status;

    /**
     * Window position. It is reused from the previous run unless Mux.defaultSize makes go()
     * recompute it to centre the frame.
     */
    static int progressFrameX = 0;
    static int progressFrameY = 0;


    public static void go(NeedProgress needProgress, ActionListener _postAction) {
        ExceptionMessage.clear = false;
        status = "OK";
        postAction = _postAction;
        Mux.components.clear();
        //disable all buttons while the task runs,
        //finalAction enables them again
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (Mux.crossFrame != null)
                    Mux.setDisabledAll(Mux.crossTable.getComponents());
                if (Mux.rackFrame != null)
                    Mux.setDisabledAll(Mux.rack.getComponents());
                Mux.setDisabledAll(Mux.splitPane.getComponents());
                // visibleSlot counts from 1, with 0 meaning no board is shown, hence the -1 index
                // into sButton.
                if (Rack.visibleSlot != 0 && Rack.sButton[Rack.visibleSlot-1].boardFrame != null)
                    Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
            }
        });

        // The 100000 maximum is only initial; setMaximum below replaces it with the job's
        // progressLenght().
        progressBar = new JProgressBar(0, 100000);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        JPanel panel = new JPanel();

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new AnyBoard_cancelButton_actionAdapter(prPanel));
        panel.add(cancelButton);
        panel.add(progressBar);

        //Create a parent container for both components.
        prPanel = new JPanel();
        prPanel.setLayout(new BorderLayout());
        prPanel.add(panel, BorderLayout.PAGE_START);
        prPanel.add(new JScrollPane(ExceptionMessage.taskOutput), BorderLayout.CENTER);
        prPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        JFrame.setDefaultLookAndFeelDecorated(true);
        prPanel.setOpaque(true); //content panes must be opaque

        int lenght = needProgress.progressLenght();
        current = 0; //reset progress of task - start of new
        progressBar.setMaximum(lenght);
        cancelButton.setText("Cancel");
        // Empties the shared log so that only this job's messages appear in the window.
        ExceptionMessage.taskOutput.replaceRange("", 0, ExceptionMessage.taskOutput.getDocument().getLength());

        //Create and show the progress window.
        frame = new JInternalFrame("Progress Bar");
        frame.setContentPane(prPanel);
        frame.setTitle(needProgress.titleName());
        frame.setFrameIcon(null);
        frame.pack();

        if (Mux.defaultSize) {
            // Centres the frame, e.g. desktop width 1000 and frame width 300 give x = 500 - 150 =
            // 350.
            progressFrameX = Mux.desktopFrameSize.width / 2 - frame.getSize().width / 2;
            progressFrameY = Mux.desktopFrameSize.height / 2 - frame.getSize().height / 2;
        }

        frame.setLocation(progressFrameX,progressFrameY);
        Mux.desktopPane.add(frame);
        frame.setVisible(true);
        task = new ProgressTask(needProgress);
    }

    public static void incCurrent(int i) {
        current += i;
        progressBar.setValue(current);
    }

    public static void finalAction() {
        try {
            // invokeAndWait blocks the calling thread until the window is disposed, so postAction
            // below runs only after the UI is re-enabled.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // After a normal finish the bar is reset to its minimum; after a cancel it
                    // stays where it stopped.
                    if (task.isDone()) {
                        cancelButton.setEnabled(true);
                        progressBar.setValue(progressBar.getMinimum());
                    }
                    Mux.setEnabledAll();
                    frame.removeAll();
                    frame.dispose();
                }
            });
        }
        catch (InvocationTargetException ex) {
            System.out.println(ex);
        }
        catch (InterruptedException ex) {
            System.out.println(ex);
        }
        // This runs on the caller's thread, not the event thread. status tells the handler whether
        // the job finished ("OK") or was cancelled (the button caption).
        if (postAction != null) postAction.actionPerformed(new ActionEvent(progressBar, ActionEvent.ACTION_PERFORMED, status));
    }
}
