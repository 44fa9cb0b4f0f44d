/*
 * A shared message area: a static text area collects appended messages, and static flags canceled
 * and endlessDone pass state to callers such as Download. The constructor must run before msg or
 * clearmsg, because both use taskOutput.
 */
package common;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;

class ExceptionMessage {
	public static JTextArea taskOutput;
	public static boolean canceled = false;
	public static boolean endlessDone = false;
	public static boolean clear = false;
	
	public ExceptionMessage() {
		taskOutput = new JTextArea (5, 40);
    	taskOutput.setFont (new Font (null, Font.PLAIN, 12));
    	taskOutput.setMargin (new Insets (5, 5, 5, 5));
    	taskOutput.setEditable (false);
    	taskOutput.setCursor (null);
	}
	public static void msg (String s) {
		if (s != null) {
			// Marks that the area holds text, so clearmsg empties it only after a message.
			clear = true;
			taskOutput.append (s+"\n");
			taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
		}
	}
	public static void clearmsg () {
		if (clear) {
			taskOutput.replaceRange ("", 0, taskOutput.getDocument().getLength());
			clear = false;
		}
	}
}
