/*
 * A Swing panel for choosing two directories, one for configuration files and one for routing
 * files. Each choice is shown in a read-only text field with a Get button beside it. Each button
 * opens a chooser that accepts only directories and starts at the directory currently held in a
 * static Mux field. When the user approves, the canonical path is written both to the text field
 * and back to that Mux field, so other code that reads Mux picks up the new directory.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Directories extends JPanel {
	JPanel cfgPane = new JPanel();
	JButton getCfgButton = new JButton("Get");
	/**
	 * The field copies the Mux value once, at construction; it is updated again only through the
	 * chooser below.
	 */
	JTextField cfgText = new JTextField (Mux.dirForCfgFiles);
	JLabel cfgLabel = new JLabel ("Configuration files directory");
	JPanel rouPane = new JPanel();
	JButton getRouButton = new JButton("Get");
	JTextField rouText = new JTextField (Mux.dirForRouFiles);
	JLabel rouLabel = new JLabel ("Routing files directory");
	
    public Directories() {
    	super();
    	
    	// The panel stacks its parts vertically: a strut, then the config label, the config row,
    	// the routing label and the routing row, so each label sits above its row.
    	this.setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
    	add (Box.createVerticalStrut(10));
    	cfgPane.setLayout (new FlowLayout(FlowLayout.CENTER));
        add (cfgLabel);
        cfgText.setColumns(30);
        // The field is not editable, so the path can only be changed through the chooser.
        cfgText.setEditable (false);
        cfgPane.add (cfgText);
        cfgPane.add (getCfgButton);
        getCfgButton.addActionListener (new Directories_getCfgButton_actionAdapter (this));
    	add (cfgPane);
    	
    	rouPane.setLayout (new FlowLayout (FlowLayout.CENTER));
        add (rouLabel);
        rouText.setColumns(30);
        rouText.setEditable (false);
        rouPane.add (rouText);
        rouPane.add (getRouButton);
        getRouButton.addActionListener (new Directories_getRouButton_actionAdapter (this));
    	add (rouPane);
  	}

    class Directories_getCfgButton_actionAdapter implements ActionListener {
        Directories dir;

        Directories_getCfgButton_actionAdapter(Directories _dir) {
           dir = _dir;
        }

        public void actionPerformed (ActionEvent e) {
    		JFileChooser fc = new JFileChooser();
    		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        	// The chooser opens at the current directory with that directory preselected, so
        	// approving at once keeps the existing choice.
        	File dirFile = new File (Mux.dirForCfgFiles);
        	fc.setCurrentDirectory (dirFile);
        	fc.setAcceptAllFileFilterUsed (false);
        	fc.setSelectedFile (dirFile);
    		int returnVal = fc.showDialog (dir, "Get");
    		if (returnVal == JFileChooser.APPROVE_OPTION) {
    			try {
    				// If getCanonicalPath throws, setText is never reached and the IOException is
    				// swallowed, leaving both the field and the Mux value unchanged.
    				cfgText.setText (fc.getSelectedFile().getCanonicalPath());
    				Mux.dirForCfgFiles = cfgText.getText();
    				// Appends a separator and a dot to the chosen directory, so /home/x/cfg
    				// becomes /home/x/cfg/. in lastAbsolutePath.
    				Mux.lastAbsolutePath = Mux.dirForCfgFiles+File.separatorChar+"."; 					
    			}
    			catch (IOException ioe) {}
	        }
        }
    }
    class Directories_getRouButton_actionAdapter implements ActionListener {
        Directories dir;

        Directories_getRouButton_actionAdapter(Directories _dir) {
           dir = _dir;
        }

        public void actionPerformed (ActionEvent e) {
    		JFileChooser fc = new JFileChooser();
    		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        	File dirFile = new File (Mux.dirForRouFiles);
        	fc.setCurrentDirectory (dirFile);
        	fc.setAcceptAllFileFilterUsed (false);
        	fc.setSelectedFile (dirFile);
    		int returnVal = fc.showDialog (dir, "Get");
    		if (returnVal == JFileChooser.APPROVE_OPTION) {
    			try {
    				rouText.setText (fc.getSelectedFile().getCanonicalPath());
    				// Unlike the config button, this branch leaves Mux.lastAbsolutePath untouched.
    				Mux.dirForRouFiles = rouText.getText();
    			}
    			catch (IOException ioe) {}
	        }
        }
    }
}
