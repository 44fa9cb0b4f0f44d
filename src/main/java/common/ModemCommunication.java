package common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ModemCommunication
{
   static boolean resetAlarm = false;

   int selfStationNumber;
   LocalSession lcl;
   short[] ans;
   int tries;
   static boolean alldone = false;
   static volatile boolean inModemCom = true;
   Calendar cal = new GregorianCalendar();

   public ModemCommunication()
   {
      cal.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));

      inModemCom = true;
      lcl = new LocalSession();
      CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);

      tries = 20;
      do
      {
         if (ExceptionMessage.canceled)
            return;
         if (Mux.calledStationNum == 0)
         {
           try
           {
              selfStationNumber = cmd.startLocalCommandSequence(true);
              ExceptionMessage.clearmsg();
              tries = 0;
           }
           catch (CommunicationError commEx)
           {ExceptionMessage.msg(commEx.toString());}
         }
         else
         {
           try
           {
              selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
              ExceptionMessage.clearmsg();
              tries = 0;
           }
           catch(CommunicationError commEx)
           {ExceptionMessage.msg(commEx.toString());}
         }
      }
      while(tries != 0);

      tries = 20;
      do {
         if (ExceptionMessage.canceled)
            return;
         try
         {
            ans = lcl.downloadCheck();
            Download.muxId = (ans[4]^Mux.xorId) + 256 * ans[5];
            ExceptionMessage.clearmsg();
            tries = 0;
            if (Download.muxId != Upload.muxId & !Mux.ignorePass)
            {
               ExceptionMessage.endlessDone = true;
               if ((Download.muxId^0xff) != Upload.muxId)
                  ExceptionMessage.msg("Receive configuration at first!");
               else
               {
                  if (Mux.backupCfg)
                     ExceptionMessage.msg("Configuration was changed to MAIN. Upload MAIN configuration at first!");
                  else
                     ExceptionMessage.msg("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
               }
               return;
            }
         }
         catch (CommunicationError commEx)
         {ExceptionMessage.msg(commEx.toString());}
      }
      while(tries != 0);
      ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.getDocument().getLength());
      ModemControl.textArea.requestFocus();
      while (inModemCom)
      {
         if (ModemControl.commandReceived)
         {
            Mux.rb.delay(100);
            ModemControl.textArea.replaceRange("",0,ModemControl.textArea.getDocument().getLength());
            if (ModemControl.command.substring(0, 1).equalsIgnoreCase("G"))
            {
               short mm = 255;
               if (!ModemControl.command.substring(1, 2).equalsIgnoreCase("\n"))
               {
                  if (ModemControl.command.substring(1, 2).equalsIgnoreCase("-"))
                     mm = 254;
                  else
                  {
                     String st = ModemControl.command.substring(1, ModemControl.command.length() - 1);
                     try {
                        mm = (short) Integer.parseInt(st.trim());
                        if (mm > 95)
                           mm = 95;
                     }
                     catch (NumberFormatException e) {}
                  }
               }
               if (ModemControl.twoHDSL)
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)(48+ModemControl.port), 5}))   // select HDSL port
                     return;
               }
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, mm, 6, 5}))
                  return;
               if (!readAnswer((short)249))
                  return;
               ModemControl.textArea.append("ES " + (ans[6] + 256 * ans[7]) + "\n");
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, mm, 4, 5}))
                  return;
               if (!readAnswer((short)251))
                  return;
               ModemControl.textArea.append("UAS " + (ans[6] + 256 * ans[7]) + "\n");
            }
            else
            if (ModemControl.command.substring(0, 1).equalsIgnoreCase("Z"))
            {
               if (ModemControl.twoHDSL)
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)(48+ModemControl.port), 5}))   // select HDSL port
                     return;
               }
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, 19, 19, 5}))
                  return;
            }
            else
            if (ModemControl.command.substring(0, 1).equalsIgnoreCase("T"))
            {
               if (ModemControl.twoHDSL)
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)(48+ModemControl.port), 5}))   // select HDSL port
                     return;
               }
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, 20, 20, 5}))    // read time
                  return;
               if (!readAnswer((short)235))
                  return;
               ModemControl.textArea.append("TIME " + ans[7] + ":" + ans[6] + "\n" );
            }
            else
            if (ModemControl.command.substring(0, 1).equalsIgnoreCase("P"))
            {
               int half = 1;
               if (ModemControl.command.substring(1, 2).equalsIgnoreCase("0"))
                  half = 0;
               if (ModemControl.twoHDSL)
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)(48+ModemControl.port), 5}))   // select HDSL port
                     return;
               }
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, 20, 20, 5}))    // read time
                  return;
               if (!readAnswer((short)235))
                  return;
               ModemControl.textArea.append("TIME-ES/UAS");
               long curTime = System.currentTimeMillis();
               long hdslTime = (ans[7]*3600 + ans[6]*60)*1000;
               long startMeasTime = curTime - hdslTime;
               // 48 intervals of 15 minutes each
               for( int i = half * 48; i <= half * 48 + 47; i++ )
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)i, 6, 5}))
                     return;
                  if (!readAnswer((short) 249))
                     return;
                  int lowByte = ans[6];
                  int highByte = ans[7];
                  if (!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)i, 4, 5}))
                     return;
                  if (!readAnswer((short) 251))
                     return;
                  if (i%3 == 0)
                     ModemControl.textArea.append("\n");
                  ModemControl.textArea.append(getTimeString(i*900000L + startMeasTime) +
                                  "-" + (lowByte + 256 * highByte) + "/" + (ans[6]+256*ans[7]) + "\t");
               }
               ModemControl.textArea.append("\nCURRENT TIME "+getTimeString(curTime));
            }
            else
            {
               String cmdstr = "\u0001";
   
               cmdstr += (ModemControl.command.substring(0, ModemControl.command.length() - 1) + "\r");
               int ch, key;
               String line = "";
               alldone = false;
               String newLine = "";
               boolean first = true;
               int lastCounter = 0;
               int chk = 0; key = 0;
               int inv = 0;
               if (ModemControl.twoHDSL)
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)(48+ModemControl.port), 5}))   // select HDSL port
                     return;
               }
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, 20, 20, 5}))    // read time
                  return;
               if (!readAnswer((short)235))
                  return;
               Mux.rb.delay(200);
               if (ModemControl.twoHDSL)
               {
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)(48+ModemControl.port), 5}))   // select HDSL port
                     return;
               }
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)1, 5}))
                  return;
               Mux.rb.delay(200);
               do
               {
                  tries = 10;
                  do
                  {
                     if (ExceptionMessage.canceled)
                        return;
                     try
                     {
                        ans = lcl.higherLayer((short)7, new short[]{(short)ModemControl.slot});
                        ExceptionMessage.clearmsg();
                        tries = 0;
                     }
                     catch (CommunicationError commEx)
                     {ExceptionMessage.msg(commEx.toString());}
                  }
                  while(tries != 0);
                  if (lastCounter != ans[7] & !first)
                  {
                     if (ans[6] == 10)
                        ans[6] = 0;
                     if (ans[6] == 13)
                     {
                        chk++;
                        key = 7;
                        if (line.equalsIgnoreCase("OK") ||
                           (line.equalsIgnoreCase("ERROR")))
                        {
                           alldone = true;
                           ModemControl.textArea.append("\n");
                        }
                        newLine = "\n";
                        line = "";
                     }
                     else
                     if (ans[6] != 0)
                     {
                        ModemControl.textArea.append(newLine + (char)ans[6]);
                        newLine = "";
                        line += (char)ans[6];
                     }
                  }
                  lastCounter = ans[7];
                  first = false;
                  if (cmdstr.length() != 0)
                  {
                     ch = cmdstr.charAt(0);
                     key = ch;
                     chk++;
                     cmdstr = cmdstr.substring(1);
                  }
                  chk = (chk & 0x7f) | inv;
                  if(!executeCommand(new short[]{(short)ModemControl.slot, 10, (short)chk, (short)key, 5}))   // send character
                     return;
                  Mux.rb.delay(50);
                  inv ^= 0x80;
               }
               while (!alldone);
               if(!executeCommand(new short[]{(short)ModemControl.slot, 9, (short)0, (short)2, 0}))
                  return;
            }
            finalAction();
         }
      }
   }

   boolean executeCommand(short[] cmd)
   {
      tries = 10;
      do
      {
         if (ExceptionMessage.canceled)
            return false;
         try
         {
            ans = lcl.higherLayer((short)6, cmd);
            ExceptionMessage.clearmsg();
            tries = 0;
         }
         catch (CommunicationError commEx)
         {ExceptionMessage.msg(commEx.toString());}
      }
      while(tries != 0);
      return true;
   }

   public String getTimeString(long tm)
   {
      cal.setTimeInMillis(tm);
      int hour24 = cal.get(Calendar.HOUR_OF_DAY);
      int min = cal.get(Calendar.MINUTE);
      String sth = Integer.toString(hour24);
      if (sth.length() < 2)
         sth = "0" + sth;
      String stm = Integer.toString(min);
      if (stm.length() < 2)
         stm = "0" + stm;
      return sth +':'+stm;
   }
      
   void finalAction()
   {
      int padLines = 20;
      
      if (padLines > ModemControl.textArea.getLineCount())
         padLines -= ModemControl.textArea.getLineCount();
      for (int i=0; i < padLines; i++)
         ModemControl.textArea.append("\n");
      ModemControl.textArea.append("Command >");
      ModemControl.textArea.setCaretPosition(ModemControl.textArea.getDocument().getLength());
      ModemControl.command = "";
      ModemControl.commandReceived = false;
   }
   
   boolean readAnswer(short cond)
   {
      long startTime;
      tries = 10;
      do
      {
         if (ExceptionMessage.canceled)
            return false;
         boolean timeout;
         startTime = System.currentTimeMillis();
         try
         {
            do
            {
               ans = lcl.higherLayer((short)7, new short[]{(short)ModemControl.slot});   // get answer
               long curTime = System.currentTimeMillis();
               timeout = (curTime - startTime > 10000) | ExceptionMessage.canceled;
            }
            while (ans[5] != cond & !timeout);
            if (timeout)
            {
               ExceptionMessage.msg("Protocol error");
               if (--tries == 0)
                  return false;
            }
            else
               tries = 0;
         }
         catch (CommunicationError commEx)
         {ExceptionMessage.msg(commEx.toString());}
      }
      while(tries != 0);
      return true;
   }
}
