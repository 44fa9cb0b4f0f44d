/*
 * Builds the About panel as a vertical stack of centered labels and buttons: icons with the
 * program version from Mux.version, a year range, a web link, a support mail link and a device
 * info button. The two link buttons start disabled and are enabled only when Mux.desktop exists
 * and supports browsing or mail. start() enables the device button only while Upload.muxId is
 * nonzero. The device dialog reads fixed offsets of the shared Mux.cfgMem array through Mux
 * helpers.
 */
package common;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class About extends JPanel implements ConfigurationStart{
	JButton lb4, lb5, lb6;
	static ClassLoader cl;
    public About() {
        super();
        // The static loader is overwritten on each construction, so every About instance shares
        // the last one assigned.
        cl = getClass().getClassLoader();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(3));
    	// Icons come from the shared Mux.muxImage loader.
    	JLabel lb1 = new JLabel("Northwind Inc.", Mux.muxImage.loadResources("resources/res2.r"), SwingConstants.CENTER);
    	lb1.setFont(new Font(null, Font.BOLD, 18));
    	lb1.setAlignmentX(0.5f);
    	add(lb1);
        add(Box.createVerticalStrut(20));
    	JLabel lb2 = new JLabel("EcoMux ver. " + Mux.versionToString(Mux.version), Mux.muxImage.loadResources("resources/res1.r"), SwingConstants.CENTER);
    	lb2.setFont(new Font(null, Font.PLAIN, 14));
    	lb2.setAlignmentX(0.5f);
    	add(lb2);
        add(Box.createVerticalStrut(3));
    	JLabel lb3 = new JLabel("2006-2013");
    	lb3.setFont(new Font(null, Font.PLAIN, 12));
    	lb3.setAlignmentX(0.5f);
        // Together with the strut added before the year label was created, this leaves a 6-pixel
        // gap above the year label.
        add(Box.createVerticalStrut(3));
    	add(lb3);
         lb4 = new JButton("www.northwind.example");
         lb4.addActionListener(new About_URL_actionAdapter());
         lb4.setMargin(new Insets(1,1,1,1));
         lb4.setFont(new Font(null, Font.PLAIN, 12));
         lb4.setAlignmentX(0.5f);
         add(Box.createVerticalStrut(10));
         // Disabled here so that the button stays off unless the desktop check at the end of the
         // constructor finds BROWSE support.
         lb4.setEnabled(false);
         add(lb4);
         lb5 = new JButton("support@northwind.example");
         lb5.addActionListener(new About_Mail_actionAdapter());
         lb5.setMargin(new Insets(1,1,1,1));
         lb5.setFont(new Font(null, Font.PLAIN, 12));
         lb5.setAlignmentX(0.5f);
         add(Box.createVerticalStrut(5));
         lb5.setEnabled(false);
         add(lb5);
         lb6 = new JButton("Device Info");
         lb6.addActionListener(new About_Device_actionAdapter());
         lb6.setMargin(new Insets(1,1,1,1));
         lb6.setFont(new Font(null, Font.PLAIN, 12));
         lb6.setAlignmentX(0.5f);
         add(Box.createVerticalStrut(5));
         add(lb6);
         // With no Desktop instance, both link buttons stay disabled and their handlers can't
         // fire.
         if (Mux.desktop != null){
             if (Mux.desktop.isSupported(Desktop.Action.BROWSE)){lb4.setEnabled(true);}
             if (Mux.desktop.isSupported(Desktop.Action.MAIL)) {lb5.setEnabled(true);}
         }
    }
    public void start(){
    	// A zero muxId disables Device Info; any other value enables it, so calling start() again
    	// re-syncs the button.
    	if (Upload.muxId==0){
    		lb6.setEnabled(false); 	
    	}
    	else{
    		lb6.setEnabled(true); 
    	}
    }


    class About_URL_actionAdapter implements ActionListener {

      public void actionPerformed(ActionEvent e) {
    	      URI uri = null;
    	      try{
    	          uri = new URI("http://www.northwind.example");
    	          // This handler runs only after the button was enabled by the BROWSE check;
    	          // failures are only printed to the console.
    	          Mux.desktop.browse(uri);
    	      }
    	      catch(IOException ioe) {
    	      	  ioe.printStackTrace(); 
    	      }
    	      catch(URISyntaxException use){
    	      	  use.printStackTrace(); 
    	      }
      }
    }
    
    class About_Mail_actionAdapter implements ActionListener {

      public void actionPerformed(ActionEvent e) {
  	      String mailTo = "support@northwind.example";
  	      URI uriMailTo = null;

  	      try {
  	    	  // A non-empty address opens a mail window addressed to it, and an empty one opens a
  	    	  // blank mail window.
  	    	  if (mailTo.length()>0){
  	    		  uriMailTo = new URI("mailto", mailTo, null);
  	    		  Mux.desktop.mail(uriMailTo);
  	    	  }
  	    	  else{
  	    		  Mux.desktop.mail();
  	    	  }

  	    	} 
  	    	catch (IOException ioe) {
  	      	  ioe.printStackTrace();  	    		
  	    	} 
  	    	catch(URISyntaxException use){
    	      	  use.printStackTrace(); 
  	    	}
    }
  }
  class About_Device_actionAdapter implements ActionListener {
	  
	// activation code bytes, read backwards from the configuration memory
	String getMuxActivation(){
		String st = ""; 
		// Six bytes are read, each padded to two hex digits, so the result is always 12
		// characters; a value of 10 becomes "0a".
		for (int i=0; i<6; i++){
			String tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[0xFE0-i]));
			if (tmp.length()==1) tmp = "0".concat(tmp);
			st = st.concat(tmp);
		}
		return st;
	}

    public void actionPerformed(ActionEvent e) {
    	// The unit ID is fetched once and shown in upper case.
    	String st = Mux.getMuxId((short) 0);
      	  // Lines are joined with \r\n. The software version joins two bytes low byte first, so 5
      	  // and 1 give 5 + 256*1 = 261 before it is formatted.
      	  JOptionPane.showMessageDialog(Mux.mainFrame, 
      			  "Device type: "  + Mux.getStringFromCfg(0xF49)
      			  +"\r\n"
            	  +"Type ID: " + Integer.toString(Mux.cfgMem[0xF42]) + "."+Integer.toString(Mux.cfgMem[0xF43])
            	  +"\r\n"
            	  +"Unit ID: " + st.toUpperCase()
            	  +"\r\n" 
            	  +"Func. activation code: " + getMuxActivation()
            	  +"\r\n"
            	  + "Firmware date: " + Mux.getStringFromCfg(0xFBC)
            	  + "\r\n" + "Number of streams: "  
            	  + Integer.toString(Mux.cfgMem[0xF48])
            	  + "\r\n" + "Configuration created with SW ver. "  
            	  + Mux.versionToString( Mux.B2I(Mux.cfgMem[0xF44]) + 256*Mux.B2I(Mux.cfgMem[0xF45])) 
            	  );

      }
  }
}
