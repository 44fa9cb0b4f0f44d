/*
 * Builds an internal-frame form that takes the old admin password and three new passwords, then
 * writes the new values into the configuration memory in `Mux.cfgMem`. Pressing OK converts the
 * old password with `Mux.passConvert` into `Mux.password` and starts a `ProgressBar` upload, with
 * `AfterAdminAdapter` as the callback. That callback checks the stored admin value against
 * `Mux.password`, writes the three new values, starts a download and closes the frame. Cancel only
 * closes the frame.
 */
package common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ChangePasswords extends JPanel
	implements ActionListener
{
	private static String OK = "ok";
	private static String CANCEL = "cancel";

	/**
	 * Hosting frame; both close paths empty and dispose it, then set this to null.
	 */
	private JInternalFrame controllingFrame;
	private JPasswordField oldAdminField;
	private JTextField newAdminField;
	private JTextField readWriteField;
	private JTextField readField;

    public ChangePasswords(JInternalFrame frame) {
		controllingFrame = frame;

		JPanel textPane = new JPanel();
		textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));

		// Only the old password uses a `JPasswordField`, read as a `char[]`; the new values are
		// read from plain text fields with `getText().trim()`.
		oldAdminField = new JPasswordField(10);
		JLabel labelOld = new JLabel("Enter old admin password: ");
		labelOld.setLabelFor(oldAdminField);
		JPanel oldPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		oldPane.add(labelOld);
		oldPane.add(oldAdminField);
		textPane.add(Box.createVerticalStrut(1)); 
		textPane.add(oldPane);

		newAdminField = new JTextField(10);
		JLabel labelNew = new JLabel("Enter new admin password: ");
		labelNew.setLabelFor(newAdminField);
		JPanel newPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		newPane.add(labelNew);
		newPane.add(newAdminField);
		textPane.add(Box.createVerticalStrut(1)); 
		textPane.add(newPane);

		readWriteField = new JTextField(10);
		JLabel labelRW = new JLabel("Enter full access password: ");
		labelRW.setLabelFor(readWriteField);
		JPanel RWPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		RWPane.add(labelRW);
		RWPane.add(readWriteField);
		// The 16-pixel strut, against 1 pixel elsewhere, separates the admin pair from the access
		// pair.
		textPane.add(Box.createVerticalStrut(16)); 
		textPane.add(RWPane);

		readField = new JTextField(10);
		JLabel labelR = new JLabel("Enter monitoring access password: ");
		labelR.setLabelFor(readField);
		JPanel RPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		RPane.add(labelR);
		RPane.add(readField);
		textPane.add(Box.createVerticalStrut(1)); 
		textPane.add(RPane);
		
		JComponent buttonPane = createButtonPanel();

		add(textPane);
		add(buttonPane);
	}

    protected JComponent createButtonPanel() {
        // A grid of zero rows and one column stacks the buttons in a single column.
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1));
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.setActionCommand(OK);
		cancelButton.setActionCommand(CANCEL);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		return buttonPanel;
	}

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
		// OK does no check here; it stores the converted old password and leaves the comparison to
		// the adapter run by `ProgressBar.go`.
		if (OK.equals(cmd)) {
			Mux.calledStationNum = 0;
			Mux.password = Mux.passConvert(oldAdminField.getPassword());
			ProgressBar.go(new Upload(3968, 1, 128), new AfterAdminAdapter());
		} else {
			ClearCfg.removeComp(getComponents());
			this.removeAll();
			ClearCfg.removeComp(controllingFrame.getComponents());
			controllingFrame.removeAll();
			controllingFrame.dispose();
			controllingFrame = null;
			}
	}

    public static void createAndShowGUI() {
		JInternalFrame frame = new JInternalFrame("Enter Passwords");
		ChangePasswords newContentPane = new ChangePasswords(frame);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);
		frame.setFrameIcon(null);
//Display the window.
		frame.pack();
		// The frame must be packed before its size is read; a desktop width of 800 and a frame
		// width of 300 give x = 400 - 150 = 250.
		frame.setLocation(Mux.desktopFrameSize.width/2-frame.getSize().width/2,
							Mux.desktopFrameSize.height/2-frame.getSize().height/2);
		Mux.desktopPane.add(frame);
		frame.setVisible(true);
	}

	/**
	 * It is the callback for the upload; it proceeds only when the event's command is the "OK"
	 * literal, and it closes the frame in every case.
	 */
	class AfterAdminAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == "OK") {

				// The stored value is little-endian, so bytes 0x34 at 0xfb4 and 0x12 at 0xfb5 give
				// 0x34 + 0x100 * 0x12 = 0x1234. `Mux.ignorePass` skips the comparison.
				if ((Mux.password != (Mux.B2I(Mux.cfgMem[0xfb4]) + 0x100 * Mux.B2I(Mux.cfgMem[0xfb5]))) && !Mux.ignorePass) {
					JOptionPane.showMessageDialog(controllingFrame, "Wrong admin password");
				} else {
					int tmp = Mux.passConvert(newAdminField.getText().trim().toCharArray());
					// Each value is split low byte first, so 0x1234 becomes 0x34 then 0x12.
					Mux.cfgMem[0xfb4] = (byte)(tmp & 0xff);
					Mux.cfgMem[0xfb5] = (byte)((tmp >> 8) & 0xff);

					tmp = Mux.passConvert(readWriteField.getText().trim().toCharArray());
					Mux.cfgMem[0xfb6] = (byte)(tmp & 0xff);
					Mux.cfgMem[0xfb7] = (byte)((tmp >> 8) & 0xff);

					tmp = Mux.passConvert(readField.getText().trim().toCharArray());
					Mux.cfgMem[0xfb8] = (byte)(tmp & 0xff);
					Mux.cfgMem[0xfb9] = (byte)((tmp >> 8) & 0xff);

					// The range starts at 0xfb4 and its count of 6 covers the six bytes written
					// above.
					ProgressBar.go(new Download(0xfb4, 1, 6), null);

				};
			};

			// Teardown also runs after a wrong password, so the user must reopen the form.
			ClearCfg.removeComp(getComponents());
			removeAll();
			ClearCfg.removeComp(controllingFrame.getComponents());
			controllingFrame.removeAll();
			controllingFrame.dispose();
			controllingFrame = null;
		}
	}
}
