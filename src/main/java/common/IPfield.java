/*
 * A Swing panel that edits a dotted IPv4 address as four number fields limited to 0 to 255,
 * separated by dot labels. Static helpers convert between "a.b.c.d" strings and int arrays.
 * setText parses leniently and turns bad parts into 0, while stringToIP throws on them.
 */
package common;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class IPfield extends JPanel{
    JFormattedTextField[] ipPart= new JFormattedTextField[4];

	public IPfield(String ip) {
		super();
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		setBackground(Color.WHITE);

		NumberFormat ipFormat = NumberFormat.getNumberInstance(); 
	    // One formatter is shared by all four fields through their factories, so its 0 to 255
	    // limits and overwrite mode apply to each field.
	    NumberFormatter ipFormatter = new NumberFormatter(ipFormat);
	    ipFormatter.setOverwriteMode(true);    
	    ipFormatter.setFormat(ipFormat);
	    ipFormatter.setMinimum(0);
	    ipFormatter.setMaximum(255);

	    for (int i=0; i< 4; i++){
		    ipPart[i]= new JFormattedTextField(ipFormat);
		    ipPart[i].setFormatterFactory(new DefaultFormatterFactory(ipFormatter));
		    ipPart[i].setColumns(3);
		    ipPart[i].setValue(0);
	    	add(ipPart[i]);
	    	if (i<3) add(new JLabel("."));	
	    }

	    setText(ip);
    }
	
	public static String ipToString(int[] ipNum){
		String st= "";
	    for (int i=0; i< 4; i++){
	    	st= st.concat(Integer.toString(ipNum[i]));
	    	if (i<3) st= st.concat(".");
	    }
	    return st;
	}
	
	
	public String getText(){
		String st= "";
	    for (int i=0; i< 4; i++){
	    	// Uses each field's shown text, trimmed, rather than its committed value.
	    	st= st.concat(ipPart[i].getText().trim());
	    	if (i<3) st= st.concat(".");
	    }
	    return st;
	}
	
	/**
	 * Overridden so that enabling or disabling the panel also reaches each of the four fields.
	 */
	public void setEnabled(boolean e){
		super.setEnabled(e);
	    for (int i=0; i< 4; i++){
	    	ipPart[i].setEnabled(e);
	    }
	}
	
    public void setText(String ip){
        int part;
    	int nextIndex;
        int fromIndex=0;
        String st;

        for (int i=0; i< 4; i++){
        	nextIndex= ip.indexOf(".", fromIndex);
        	if (nextIndex>-1){ 
        		st=ip.substring(fromIndex, nextIndex);
        		fromIndex=nextIndex+1; 

        	}else{
        		st= ip.substring(fromIndex);
        	}

            part=0;
            try{
            	part= Integer.parseInt(st);
            } catch(NumberFormatException e){  }
            ipPart[i].setValue(part);
        }
	}
	
	public static int[] stringToIP(String ip){
        int[] ipNum= new int[4];
    	int nextIndex;
        int fromIndex=0;
        String st;

        for (int i=0; i< 4; i++){
        	nextIndex= ip.indexOf(".", fromIndex);
        	if (nextIndex>-1){ 
        		st=ip.substring(fromIndex, nextIndex);
        		fromIndex=nextIndex+1; 
        	}else{
        		st= ip.substring(fromIndex);
        	}
        	// Unlike setText, an empty or non-numeric part throws NumberFormatException, and
        	// values are not range-checked.
        	ipNum[i]=Integer.parseInt(st);
        }
        return ipNum;
	}
}
