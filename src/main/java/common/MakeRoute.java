/*
 * Loads a route as station/port pairs, from a local file or from an HTTP request, and then walks
 * it hop by hop to set up a connection chain through the devices. Both constructors parse the same
 * two-column format into parallel arrays and leave `conlenght` as the entry count. `start()` opens
 * a local session, then handles each entry in list order: station 0 selects a local HDLC port, and
 * any other station gets a remote session plus timeslot cross-connects. After the list, it
 * connects to `Mux.calledStationNum`.
 */
package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class MakeRoute implements NeedProgress
{
   /**
    * Parallel arrays that hold up to 100 entries in file order; `stations[i]` and `ports[i]`
    * describe hop i, and ports are stored 1-based.
    */
   int[] stations = new int[100];
   int[] ports = new int[100];
   /**
    * Count of parsed entries. 0 marks an empty or unparsable route, which makes `start()` stop at
    * once.
    */
   int conlenght;
   int selfStationNumber;

   public MakeRoute(File fl)
   {
      BufferedReader in = null;
      try
      {
         String s = null;
         in = new BufferedReader(new FileReader(fl));
         conlenght = 0;
         while ( ( s=in.readLine() ) != null )
         {
            int l = s.length();
            if (l>0)
            {
               // Splits at the first whitespace only, so "12 3" gives station 12, port 3. Lines
               // with a single token are skipped, and a non-numeric token makes the constructor
               // discard the whole list.
               String[] parts = s.split("\\s",2);
               if (parts.length > 1 && parts[0].trim().length()> 0 && parts[1].trim().length()> 0)
               {
                 stations[conlenght] = Integer.parseInt(parts[0].trim());
                 ports[conlenght++] = Integer.parseInt(parts[1].trim());
               }
            }
         }
         in.close();
      }
      catch (FileNotFoundException fileEx)
       {System.out.println(fileEx);}
      catch (IOException ioEx)
       {System.out.println(ioEx);}
      catch (NumberFormatException numEx)
       {System.out.println(numEx); conlenght = 0;}
      finally
       {try {if (in != null) in.close();} catch (IOException ioEx) {}}
   }
   public MakeRoute(String flName)
   {
      // The port is appended only when it is non-zero. Otherwise the host name is used as it
      // stands.
      String u = HttpIF.hostName;

      if (HttpIF.socketDstPort != 0)
         u += ":"+ Integer.toString(HttpIF.socketDstPort);
      try
      {
         URL url = new URL ( u + "/" + Mux.httpDir + "/SendRou");
         HttpURLConnection conn = ( HttpURLConnection )url.openConnection();
         conn.setDoInput (true);
         conn.setRequestProperty("Content-Type", "application/octet-stream");
         // The route name travels in a request header rather than in the URL path. The response
         // body uses the same line format as a local file.
         conn.setRequestProperty("Transfer-File-Name", flName);
         try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
         String s = null;
         conlenght = 0;
         while ( ( s = in.readLine() ) != null )
         {
            System.out.println(s);
            int l = s.length();
            if (l>0)
            {
               String[] parts = s.split("\\s",2);
               if (parts.length > 1 && parts[0].trim().length()> 0 && parts[1].trim().length()> 0)
               {
                 stations[conlenght] = Integer.parseInt(parts[0].trim());
                 ports[conlenght++] = Integer.parseInt(parts[1].trim());
               }
            }
         }
         in.close();
         }
      }
      catch (IOException e)
       {e.printStackTrace();}
      catch (NumberFormatException numEx)
       {System.out.println(numEx); conlenght = 0;}
   }
   public void start()
   {
      int i;
      CommonDeviceCommands cmd ;

      // Reports the bad route without opening any session.
      if (conlenght == 0)
      {
         ExceptionMessage.endlessDone = true;
         ExceptionMessage.msg("Invalid rou file");
         return;
      }
      try
      {
         LocalSession lcl = new LocalSession();
         cmd = new CommonDeviceCommands(lcl);

         cmd.startLocalCommandSequence(false);
         i = 0;
      }
      catch (CommunicationError commEx)
      {ExceptionMessage.endlessDone = true; ExceptionMessage.msg(commEx.toString());
        System.out.println(commEx); return;}
      try {
         while (i < conlenght)
         {
            ExceptionMessage.clear = false;
            // Station 0 is a local hop. It restarts the local sequence and selects the port
            // 0-based, so a stored 3 is passed as 2.
            if (stations[i] == 0)
            {
               cmd.startLocalCommandSequence(false);
               Mux.txrxHDLC = ports[i];
               cmd.setHDLCPort(ports[i]-1, ports[i]-1, 10);
            }
            else
            {
               ExceptionMessage.msg("Connecting to " + stations[i]);
               Mux.rb.delay(800);
               // Every remote hop is reached through the first entry's port, not through its own.
               selfStationNumber = cmd.startRemoteCommandSequence(stations[i], ports[0]-1, false);
               // On protocol 0xd0 and above, timeslots 32..47 are first crossed to 16..31.
               if (CommonDeviceCommands.localProtocol >= 0xd0)
               {
                  for (int j=32; j < 48; j++)
                     cmd.setTS0Cross(j, j-16, 5);
               }
               int connPort = cmd.returnConnectionPort(5);

               // Links the connection port and the listed port in both directions. For example,
               // connPort 4 and port 3 give crosses 36→2 and 34→4.
               cmd.setTS0Cross(connPort+32, ports[i] - 1, 5);
               cmd.setTS0Cross(ports[i]+31, connPort, 5);
            }
            i++;
            // One step per entry. The final connection adds the last step, which matches
            // `progressLenght()`.
            ProgressBar.incCurrent(1);
         }
      }
      catch (CommunicationError commEx)
         {ExceptionMessage.endlessDone = true; ExceptionMessage.msg(commEx.toString());
            System.out.println(commEx); return;}
      try {
         ExceptionMessage.msg("Connecting to " + Mux.calledStationNum);
         Mux.rb.delay(800);
         cmd.startRemoteCommandSequence(Mux.calledStationNum, ports[0]-1, true);
         ProgressBar.incCurrent(1);
      }
      catch (CommunicationError commEx) {ExceptionMessage.endlessDone = true;
         ExceptionMessage.msg(commEx.toString());
         System.out.println(commEx); }
   }
   /**
    * Entries plus the closing connection to the called station.
    */
   public int progressLenght(){return conlenght+1;}
   public String titleName(){return "Setting up route";}
}
