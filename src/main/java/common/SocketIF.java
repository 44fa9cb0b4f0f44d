/*
 * Keeps the socket host, ports and status in static fields shared across the program. A Socketer
 * is created only when Mux.localComm is 1. setSocketStatus turns Socketer's status text into a
 * short label and, if a display panel has been registered, pushes the label to it.
 * itemStateChanged and stopSocket tear down or replace the current Socketer.
 */
package common;

public class SocketIF{

  static Socketer muxSocket=null;
  static String hostName = "127.0.0.1";
  static int socketDstPort = 9001;
  static int socketSrcPort = 9001;
  static String socketStatus="";
  static DisplaySocketStatus stat=null;
  static SocketIF socketIF = null;

  public SocketIF(){

    if (Mux.localComm == 1){
      muxSocket = new Socketer(this);
    }
  }

  void setSocketStatus(String status){
    // The status is matched only by its prefix, so any text not starting with "Got", "Waiting" or
    // "Trying" is shown as bad.
    if (status.startsWith("Got")) {
      socketStatus = "Status <OK>";
    }
    else if (status.startsWith("Waiting")) {
      socketStatus = "Waiting";
    }
    else if (status.startsWith("Trying")) {
      socketStatus = "Trying to connect";
    }
    else {
      socketStatus = "Status <Bad>";
    }
    if (stat!=null){
      stat.setSocStatus(socketStatus);
    }
  }

  static void setDisplayPanel(DisplaySocketStatus _stat){
    stat=_stat;
  }

  String getHostName(){
    return hostName;
  }

  int getSocketDstPort(){
    return socketDstPort;
  }

  int getSocketSrcPort(){
    return socketSrcPort;
  }

  public static void itemStateChanged() {
    if (Mux.localComm==1) {
      // The old socket is reconnected only when both socketIF and muxSocket are set, but a new
      // Socketer is always built from socketIF, which may still be null.
      if ((socketIF != null) && (muxSocket != null)) {
        muxSocket.reconnect();
      }
      muxSocket = new Socketer(socketIF);
    }
  }
  public static void stopSocket(){
    // Does nothing if either static reference is null.
    if ((socketIF != null) && (muxSocket != null)) {
      muxSocket.reconnect();
    }
  }
}
