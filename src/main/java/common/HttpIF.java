/*
 * Keeps connection settings (host, port, status text and display panel) in static fields shared by
 * all instances. Construction creates the shared Http transport only when Mux.localComm is 2.
 */
package common;

public class HttpIF{

	static Http muxHttp=null;
	static String hostName= "127.0.0.1";
	static int socketDstPort= 0;
	static String socketStatus= "Status <OK>";
	static DisplaySocketStatus stat =null;
	static HttpIF httpIF= null;

	
	public HttpIF(){
		if (Mux.localComm==2){
			muxHttp= new Http(this);
		}
	}
	
	/**
	 * The text is always stored, but it is shown only once a panel has been registered through
	 * setDisplayPanel.
	 */
	void setSocketStatus(String status){
		socketStatus= status;
		if (stat!=null) stat.setSocStatus(socketStatus); 
	}
	
	static void setDisplayPanel(DisplaySocketStatus _stat){
		stat= _stat;
	}

	
	String getHostName(){
		return hostName;
	}
	
	int getSocketDstPort(){
		return socketDstPort;
	}
}
