/*
 * Internal-frame form that takes an SNMP write community string of up to 10 characters. On OK, it
 * checks the admin password stored at cfgMem 0xfb4/0xfb5, unless Mux.ignorePass is set. If the
 * check passes, it writes the string at 0xfe8 and starts a download of that area for the local
 * station. Any button press then takes down the frame, and createAndShowGUI builds the frame and
 * centres it on the desktop pane.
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
import javax.swing.JTextField;

public class SNMPcommunity extends JPanel
                     implements ActionListener {

    private static String OK = "ok";
    private static String CANCEL = "cancel";
    private JInternalFrame controllingFrame; //needed for dialogs
    private JTextField communityField;

    public SNMPcommunity(JInternalFrame f) {
        controllingFrame = f;
        JPanel textPane = new JPanel();
        textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));
        
        // The 10 columns only set the field's width; the 10-character limit is applied in
        // actionPerformed.
        communityField = new JTextField(10);
        JLabel labelR = new JLabel("Maximum 10 chars ");
        labelR.setLabelFor(communityField);
        JPanel RPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        RPane.add(labelR);
        RPane.add(communityField);

        textPane.add(Box.createVerticalStrut(1));
        
        textPane.add(RPane);
        JComponent buttonPane = createButtonPanel(); 
       
        add(textPane);
        add(buttonPane);
    }

    

    protected JComponent createButtonPanel() {
        // Zero rows with one column stacks the two buttons vertically.
        JPanel p = new JPanel(new GridLayout(0,1));
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        okButton.setActionCommand(OK);
        cancelButton.setActionCommand(CANCEL);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
         
        
        
        p.add(okButton);
        p.add(cancelButton);
        return p;
    }

    /** Listens to the buttons. */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (OK.equals(cmd)) { //Process the data.
            // Setting 0 sends the following download to the local device rather than a remote
            // station.
            Mux.calledStationNum = 0;
            // The stored password is read as a 16-bit little-endian value, e.g. 0x34 at 0xfb4 and
            // 0x12 at 0xfb5 give 0x1234.
            if ((Mux.password == (Mux.B2I(Mux.cfgMem[0xfb4]) + 256 * Mux.B2I(Mux.cfgMem[0xfb5]))) || Mux.ignorePass) {
                String st = communityField.getText();
                if (st.length() > 10){
                    st = st.substring(0,10);
                }
                // Clears the 11 bytes 0xfe8 to 0xff2, so a shorter string is followed by zeros.
                for (int i=0xfe8; i<0xff3; i++){
                    Mux.cfgMem[i] = 0;
                }
                Mux.putStringInCfg(st, 0xfe8);
                // The download gets the same start address and an 11-byte length as the cleared
                // area.
                ProgressBar.go(new Download(0xfe8,1, 11), null);
            } else {
                JOptionPane.showMessageDialog(controllingFrame,"Wrong admin password");
            }
        }    
       

        //In either case, close the internal frame.
        
        ClearCfg.removeComp(getComponents());
        // Runs after OK, Cancel or a wrong password; controllingFrame is nulled afterwards, so
        // this must happen only once per panel.
        removeAll();
        ClearCfg.removeComp(controllingFrame.getComponents());
        controllingFrame.removeAll();
        controllingFrame.dispose();
        controllingFrame = null;
    }


    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    public static void createAndShowGUI() {

        JInternalFrame frame = new JInternalFrame("Enter SNMP write community string");

        //Create and set up the content pane.
        SNMPcommunity newContentPane = new SNMPcommunity(frame);
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.setFrameIcon(null);
        // Packing first fixes the frame's size, which the centring on the next line uses.
        frame.pack();
        frame.setLocation(Mux.desktopFrameSize.width/2-frame.getSize().width/2,Mux.desktopFrameSize.height/2-frame.getSize().height/2);
        Mux.desktopPane.add(frame);
        frame.setVisible(true);
    }
}
