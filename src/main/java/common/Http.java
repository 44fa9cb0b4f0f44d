/*
 * Sends byte frames to the unit as an HTTP request with a body to a Proxy path on the host and
 * port given by HttpIF. The target address, port, local address, session and whether an answer is
 * wanted travel as request headers. Reply bytes go into the inherited receivedAnswer buffer, and
 * numOfReceivedBytes counts them. A Swing timer, restarted by each sendArray call, sends a single
 * zero byte whenever 20 seconds pass with no sendArray call.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.Timer;

class Http extends AnyCommunication implements ActionListener{
	
	HttpIF parent;
	/**
	 * This is a repeating timer that stays stopped until the first sendArray call restarts it.
	 */
	Timer timer= new Timer(20000, this); //20 sec. keep-alive timer
	
	Http(HttpIF _parent){
		parent= _parent;
	}


	/** send byte buffer to the unit and receive answer
	 * @param buffer the array of bytes to send to unit
	 * @param len count bytes to send
	 * @param ret "yes" to read the answer
	 * @return "OKAY" or "NOT OKAY"
	 */
	public String httpSend(byte[] buffer, int len, String ret){
		URL serverURL;
		URLConnection serverCon;
		OutputStream os;
		InputStream in= null;
        
		// The status stays "NOT OKAY" unless every step up to reading the reply completes, and I/O
		// errors are printed rather than thrown.
		String status= "NOT OKAY";
		String u= parent.getHostName();
        if (parent.getSocketDstPort()!=0) u+= ":"+ Integer.toString(parent.getSocketDstPort());
        try {
        	serverURL = new URL(u + "/"+ Mux.httpDir +"/Proxy");
       		serverCon= serverURL.openConnection();
			
			serverCon.setDoInput(true);
			serverCon.setDoOutput(true);
			serverCon.setUseCaches(false);
			serverCon.setDefaultUseCaches(false);
			serverCon.setRequestProperty("Content-Type","application/octet-stream");						 
			serverCon.setRequestProperty("MuxAddress",Mux.iprmt);
			serverCon.setRequestProperty("MuxPort",Mux.portrmt);
			
			serverCon.setRequestProperty("MacAddr",Mux.localAddr);			
			serverCon.setRequestProperty("Answer",ret);
			serverCon.setRequestProperty("Session",Integer.toString(Mux.session));
				
			// The body is written and closed before the input stream is requested, and that
			// request is what sends the request and returns the reply.
			os= serverCon.getOutputStream();  //send request to unit
			os.write(buffer, 0, len);
			os.flush();
			os.close();
			
			in= serverCon.getInputStream();      //get answer from unit    
            int length=0;
            // With "no" the reply stream is opened but not read, and receivedAnswer and
            // numOfReceivedBytes keep their old contents.
            if (ret.equals("yes")){
	            byte[] buff = new byte[4096];
	            // The count restarts for each reply, so new data overwrites the buffer from index
	            // 0; receivedAnswer must be large enough for the whole reply.
	            numOfReceivedBytes=0;
	            boolean stillRunning= true;
	            while (stillRunning) {
	            	if ((length = in.read(buff)) == -1){
	            		stillRunning=false;
	            	}else if ( 0 < length ) {
	            		for (int i=0; i<length; i++){
	            			receivedAnswer[numOfReceivedBytes++]= buff[i];
	            		}
	            	}
	            }
            } 
            status= "OKAY"; 
		} catch (MalformedURLException urlEx) {  //URL u is wrong

			System.out.println(urlEx);
        } catch(IOException ioEx) {
        	System.out.println(ioEx);
        } finally{        //close server connection
        	// Only the input stream is closed here, because the output stream was already closed
        	// after writing.
        	if (in!=null){
	            try{
	                in.close();
	                in = null;
	            }catch(IOException closeEx){
	            	closeEx.printStackTrace();
	            }
           }
        }
	return status;
	}
	
	public String send(int output){
		return httpSend(new byte[]{(byte)output}, 1, "no");
	}

	public String send(byte output){
		return httpSend(new byte[]{output}, 1, "no");
	}

	public String sendArray(short[] output, int lenght){
		// The buffer is fixed at 320 bytes, so lenght must not exceed 320 or output.length. Each
		// short is cut to its low 8 bits, e.g. 0x1FF becomes 0xFF.
		byte[] buffer= new byte[320];
		timer.restart();
		
		for (int i=0; i<lenght; i++){
			buffer[i]= (byte) output[i];
		}
		return httpSend(buffer, lenght, "yes");
	}

	/**
	 * Runs on the Swing event thread and sends a one-byte 0 frame without asking for an answer.
	 */
	public void actionPerformed(ActionEvent e) {
		send(0);
	}
}
