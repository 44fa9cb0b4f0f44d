/*
 * Runs as a progress task that sends a list of hex-encoded raw commands to the device and reports
 * the replies. It first opens a local or remote session and, when check is set, requires write
 * access. Each command is retried up to 20 times and the progress bar advances once per command. A
 * reply is shown in full as hex when detailed is set; otherwise a confirmation appears only for a
 * specific reply pattern.
 */
package common;

import java.util.HexFormat;

public class SendCommand implements NeedProgress {

    byte[] hexByte;
    int selfStationNumber;
    boolean detailed;
    boolean stop;
    boolean check;
    String[] commands;

    public SendCommand(String[] commands, boolean detailed, boolean stop, boolean check) {
        this.commands = commands;
        this.detailed = detailed;
        this.stop = stop;
        this.check = check;
    }

    public int progressLenght() {
        return commands.length;
    }

    public String titleName() {
        return "Sending & receiving commands";
    }

    public void start() {
        int tries;
        selfStationNumber = 0;
        LocalSession lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        if (Mux.calledStationNum == 0)
        { //local
            try {
                selfStationNumber = cmd.startLocalCommandSequence(true);
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        } else {
            //remote
            try {
                selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        }
        // Non-short-circuit &: when check is false, commands are sent without write access.
        if (!Mux.writeAccess & check) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("This function requires full access password");
            return;
        }
        // Set once, so all commands share the 3000 timeout.
        LocalSession.timeoutDelay = 3000;
        for (int s = 0; s < commands.length; s++) {
            try {
                // parseHex needs an even number of hex digits with no separators, e.g. "0a1B"
                // gives {0x0A, 0x1B}; a bad string stops the whole list, including later commands.
                hexByte = HexFormat.of().parseHex(commands[s]);
            } catch (IllegalArgumentException ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg("Invalid command: " + commands[s]);
                return;
            }
            tries = 0x14;
            do {
                try {
                    short[] ans = lcl.sendManualCommand(hexByte);
                    ExceptionMessage.clearmsg();
                    tries = 0;
                    // Each successful reply sets endlessDone to the stop flag, so the value left
                    // after the last command is stop.
                    ExceptionMessage.endlessDone = stop;
                    
                    String st = "";
                    for (int i = 0; i < ans.length; i++) {
                        // The short is widened to int first, so a negative element prints as eight
                        // digits, e.g. -1 becomes "ffffffff".
                        st += Integer.toHexString(ans[i]) + " ";
                    }

                    if (detailed) {
                        ExceptionMessage.msg(st);
                    } else {
                        // In brief mode only a reply with 0x73 at element 2 and 4 at element 3
                        // shows a message; other replies show nothing. The reply needs at least 4
                        // elements.
                        if (ans[2] == 0x73 && ans[3] == 4) {
                            ExceptionMessage.msg("Command executed");
                        }
                    }
                        
                } catch (CommunicationError ex2) {
                    if ((--tries == 0) || ExceptionMessage.canceled) {
                        ExceptionMessage.endlessDone = true;
                        ExceptionMessage.msg("Communication error");
                        return;
                    } else {
                        ExceptionMessage.msg(ex2.toString() + " (Remain " + tries + " tries)");
                    }
                }
            } while (tries != 0);
            // Progress advances only after a command succeeds.
            ProgressBar.incCurrent(1);
        }        
    }
}
