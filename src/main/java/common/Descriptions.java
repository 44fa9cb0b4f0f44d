/*
 * Keeps labels for 15 rack slots, each a board ID plus a list of index/name pairs, and moves them
 * and the raw configuration memory to and from storage. In HTTP mode (for the text methods, only
 * without a full path) data goes by PUT to ReceiveText or ReceiveFile and is read from SendText
 * under host, optional port and Mux.httpDir. Otherwise plain files under Mux.dirForCfgFiles are
 * used. Text is lines "slot N", "brdid X" and "index name".
 */
package common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class Descriptions {

	class Pair {
		int index;
		String name;

		Pair(int _index, String _name) {
			index = _index;
			name = _name;
		}
	}
	/**
	 * Board ID per slot, index 0 for slot 1; 0 after construction or clearAll.
	 */
	public int[] 	boardId;
	
	/**
	 * One list of Pair per slot in load order; repeated indexes are all kept.
	 */
	public ArrayList[] list; 

	public Descriptions() {
		// Fixed at 15 slots here and in every loop below.
		list = new ArrayList[15];
		boardId = new int[15];
		for (int i = 0; i < 15; i++) {
			boardId[i] = 0;
			list[i] = new ArrayList();
		}
	}

	

	public void writeToFile (String filePathDescr, boolean fullPath) {
		String u;
		// The rack fills the descriptions before writing; entries are read through
		// Mux.descriptions, while slot headers and board IDs come from this instance.
		Mux.rack.fillDesctiptions();	
		if (Mux.http &&(fullPath == false)) {
			u = HttpIF.hostName;
			if (HttpIF.socketDstPort!=0) u = u+":"+Integer.toString(HttpIF.socketDstPort);
  	        try {
  	        	URL url = new URL(u+"/"+Mux.httpDir+"/ReceiveText");
  	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
  	            conn.setRequestMethod("PUT");
  	            conn.setDoOutput(true);
  	            conn.setDoInput(true);
  	            conn.setUseCaches(false);
  	            conn.setRequestProperty("Content-Type", "application/octet-stream");
  	            // The target file name travels in a header, not in the URL.
  	            conn.setRequestProperty("Transfer-File-Name", filePathDescr);
  	            PrintWriter out = new PrintWriter(conn.getOutputStream( ));
	            for (int i = 0; i < 15; i++) {
					out.println("slot " + (i + 1));
					out.println("brdid " + boardId[i]);
					for (int j = 0; j < list[i].size(); j++) {
						int index = Mux.descriptions.getIndex(i, j);
						String value = Mux.descriptions.getName(i, j);
						out.println(index + " " + value);
					}
				}
  	            out.close();
  	            // A non-200 reply is only printed; the method returns normally either way.
  	            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
  	                System.err.println(conn.getResponseMessage());
  	            }
  	        } catch(IOException e) {
  	           e.printStackTrace();
			}
		} else {
			// A relative name goes into the configuration directory; with fullPath it is used as
			// given.
			if (fullPath==false) filePathDescr = Mux.dirForCfgFiles + File.separatorChar + filePathDescr;
			try {
				FileWriter file = new FileWriter (filePathDescr);
				PrintWriter out = new PrintWriter(new BufferedWriter(file));
				
				for (int i = 0; i < 15; i++) {
					out.println("slot " + (i + 1));
					out.println("brdid " + boardId[i]);
					for (int j = 0; j < list[i].size(); j++) {
						int index = Mux.descriptions.getIndex(i, j);
						String value = Mux.descriptions.getName(i, j);
						out.println(index + " " + value);
					}
				}
				out.flush();
				out.close();
				// PrintWriter swallows write errors, so checkError is what turns them into the
				// printed IOException.
				if (out.checkError()) throw new IOException("Write error: " + filePathDescr);
			} catch (IOException IOE) {
				System.out.println(IOE);
			}
		}
	}





	public void readFromFile (String filePathDescr,String filePathDescr2, boolean fullPath) {
		// Data is cleared first, so a failed read leaves empty or partly loaded slots.
		clearAll();
		if (Mux.http &&(fullPath == false)) {
			String u = HttpIF.hostName;
			if (HttpIF.socketDstPort!=0) u = u+":"+Integer.toString(HttpIF.socketDstPort);
  	        try {
  	        	URL url = new URL(u+"/"+Mux.httpDir+"/SendText");
  	          	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
  	          	conn.setDoInput(true);
  	          	conn.setRequestProperty("Content-Type", "application/octet-stream");
  	          	conn.setRequestProperty("Transfer-File-Name", filePathDescr);
 				// Both file names go as headers; the second is used only in this HTTP branch.
 				conn.setRequestProperty("Transfer-File-Name2",filePathDescr2);
  	          	try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
  	          	String s;
  	          	int slot=0;
  	          	while ((s=in.readLine())!=null) {
  	          		System.out.println(s);
    	   			int l=s.length();
  	   				if(l > 0){
		  				// The appended space makes split always yield two parts: "slot" becomes
		  				// ["slot", ""] and is skipped, while "3 Line A" gives index 3 and name
		  				// "Line A".
		  				String[] parts = (s + " ").split("\\s",2);
    	   				parts[0]=parts[0].trim();
    	   				parts[1]=parts[1].trim();
		  				// Lines before the first slot header are ignored while slot is 0; a
		  				// non-numeric index throws NumberFormatException and ends the read.
		  				if ((parts[0].length()>0) && (parts[1].length()>0))
		  					if (parts[0].equalsIgnoreCase("slot")) slot=Integer.parseInt(parts[1]); else
		  						if (parts[0].equalsIgnoreCase("brdid") & (slot>0)) boardId[slot-1]=Integer.parseInt(parts[1]);
		  						else if (slot>0) {
		  							int index = Integer.parseInt(parts[0]);
		  							add(slot-1,index, parts[1]);
		  						}
			  		}
  	          	}
  	  			in.close();
  	          	}
    	     } catch(IOException | NumberFormatException e) {
  	          e.printStackTrace();
    	     } finally {
  	    	   // Runs whether or not reading succeeded; InitCross is queued only when
  	    	   // cfgMem[0xF48] is nonzero.
  	    	   if (Mux.cfgMem[0xF48]!=0) SwingUtilities.invokeLater(new InitCross());
  				SwingUtilities.invokeLater(new InitRack());
  	     }
		} else {
			if (fullPath==false) filePathDescr = Mux.dirForCfgFiles + File.separatorChar + filePathDescr;  
			try (FileReader file = new FileReader(filePathDescr);
				BufferedReader input = new BufferedReader(file)) {
				String s;
				int slot=0;
				while ( ( s = input.readLine( ) ) != null ) {
	   				int l=s.length();
	   				if(l > 0){
		  				String[] parts = (s + " ").split("\\s",2);
						parts[0]=parts[0].trim();
						parts[1]=parts[1].trim();
		  				if ((parts[0].length()>0) && (parts[1].length()>0))
		  					if (parts[0].equalsIgnoreCase("slot")) slot=Integer.parseInt(parts[1]); else
		  							   	if (parts[0].equalsIgnoreCase("brdid") & (slot>0)) boardId[slot-1]=Integer.parseInt(parts[1]);
		  							   	else if (slot>0) {
		  								   		int index = Integer.parseInt(parts[0]);
		  								   		add(slot-1,index, parts[1]);
		  							   }
			  		}
			   	}
			   	input.close();
			  } catch(FileNotFoundException ex) {
			  		System.out.println(ex);
		  } catch(IOException ex1) {
			  System.out.println(ex1);
		  } catch(NumberFormatException e) {
			  System.out.println(e);
		  } finally {
				if (Mux.cfgMem[0xF48]!=0) SwingUtilities.invokeLater(new InitCross());
				SwingUtilities.invokeLater(new InitRack());
		  }
		}
	}

	public void writeCfgFile(String filePathCfg) {
		if (Mux.http==false) {
			// Always relative to the configuration directory; exactly the first 4096 bytes of
			// cfgMem are written.
			try (FileOutputStream file = new FileOutputStream(Mux.dirForCfgFiles + File.separatorChar + filePathCfg)) {
				DataOutputStream out = new DataOutputStream(file);
				out.write(Mux.cfgMem,0,4096);
				out.flush();
				out.close();
			} catch (IOException IOE) {
				System.out.println(IOE);
			}
		} else {
	        String u = HttpIF.hostName;
	        if (HttpIF.socketDstPort!=0) u = u+":"+Integer.toString(HttpIF.socketDstPort);
	        try {
	        	URL url = new URL(u+"/"+Mux.httpDir+"/ReceiveFile");
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestMethod("PUT");
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            conn.setUseCaches(false);
	            conn.setRequestProperty("Content-Type", "application/octet-stream");
	            conn.setRequestProperty("Transfer-File-Name", filePathCfg);
                OutputStream out = conn.getOutputStream();
                out.write(Mux.cfgMem,0,4096);
                out.close( );
	            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                System.err.println(conn.getResponseMessage());
	            }
	        } catch(IOException e) {
	           e.printStackTrace();
			}
		}
	}
 
	
	
	
	public void clearAll() {
		for (int i = 0; i < 15; i++) {
			list[i].clear();
			boardId[i]=0;
		}
	}

	public void add (int slot, int index, String name) {
		// Empty names and names starting with a backtick are not stored.
		if ((name.length() > 0) && !(name.substring(0, 1).equalsIgnoreCase("`"))) 
			list[slot].add(new Pair(index, name));
	}

	public int getIndex (int slot, int elem) {
		return ((Pair)list[slot].get(elem)).index;
	}
	
	public String getName (int slot, int elem) {
		String str=((Pair)list[slot].get(elem)).name;
		// A name starting with a backtick reads back as empty.
		if ((str.length() > 0) && (str.substring(0, 1).equalsIgnoreCase("`"))) str = "";
		return str;
	}

}
