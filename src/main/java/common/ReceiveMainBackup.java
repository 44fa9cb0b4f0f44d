/*
 * Reads a configuration from the device into Mux.cfgMem as a progress task and saves it to a .mcf
 * file. It opens a local or remote session and checks the device's software version. It then
 * compares the device's checksum and id with the values held in memory, and may stop there and
 * queue the receive action instead. Otherwise it sends command 14, reads every block with command
 * 12 and sends command 13 to finish. The session steps retry up to 20 times, and cancellation is
 * checked before and during each block. Results pass out through static fields of Mux, Upload,
 * ProgressBar and ExceptionMessage.
 */
package common;

import java.awt.event.ActionEvent;

public class ReceiveMainBackup implements NeedProgress {

    int startAddr;
    int numBlocks;
    /**
     * Number of bytes in each block; the progress bar counts blocks, not bytes, because
     * progressLenght returns numBlocks.
     */
    int blockLenght;
    int type;
    /**
     * Static, and reset to 0 at the start of every run; its low 9 bits name the saved file.
     */
    static int selfStationNumber;
    static int localStationNumber;
    static String selfStationName;
    /**
     * Holds the id from the downloadCheck reply during the checks, then is replaced after reading
     * by the id stored at cfgMem 0xfa7/0xfa8.
     */
    public static int muxId = 0;

    public ReceiveMainBackup(int _startAddr, int _numBlocks, int _blockLenght, int _type) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
        type = _type;
    }

    @Override
    public int progressLenght() {
        return numBlocks;
    }

    @Override
    public String titleName() {
        return "Receiving from Mux";
    }

    @Override
    public void start() {
        int tries;
        selfStationNumber = 0;
        LocalSession lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        // A called station number of 0 selects the directly attached device; otherwise the remote
        // station is reached through HDLC index txrxHDLC - 1, and the local number comes from
        // stationData[4].
        if (Mux.calledStationNum == 0) //local
        {
            try {
                selfStationNumber = cmd.startLocalCommandSequence(true);
                localStationNumber = selfStationNumber;
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        } else {
            try {
                selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
                localStationNumber = Mux.stationData[4];
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        }
        boolean chkSumOk;
       try
        {
            
            // A failure here ends the run at once, with no retry count, unlike the later steps.
            lcl.EcoMuxVer();
            ExceptionMessage.clearmsg();
            
        //checksum
        tries = 0;
        } catch (CommunicationError ex) {
           ExceptionMessage.endlessDone = true;
           ExceptionMessage.msg(ex.toString());
           return;
        } 
        // 0x14 gives 20 attempts: success sets tries to 0 to leave the loop, and each failure
        // counts down until 0 aborts.
        tries = 0x14;
        chkSumOk = false;
        do {
            try {
                short[] ans = lcl.downloadCheck();
                // Reply elements 6 and 7 must match the two stored checksum bytes at 3905 and
                // 3906; the non-short-circuit & evaluates both sides.
                chkSumOk = (ans[6] == Mux.B2S(Mux.cfgMem[3905])) & (ans[7] == Mux.B2S(Mux.cfgMem[3906]));
                muxId = ans[4] + 256 * ans[5];
                // The id is accepted in its plain form or with its low byte inverted, e.g.
                // Upload.muxId 0x1234 accepts 0x1234 or 0x12CB.
                chkSumOk &= (muxId == Upload.muxId) | ((muxId ^ 0xff) == Upload.muxId);
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                if (--tries == 0) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return;
                } else {
                    ExceptionMessage.msg(ex.toString() + " (Remain " + tries + " tries)");
                }
            }
        } while (tries != 0);
        // If the checksum and id both matched, backupCfg differs from (type == 1), and muxId ^
        // xorId is not Upload.muxId, no blocks are read; the receive button's handler is set as
        // the post action instead.
        if (chkSumOk & (Mux.backupCfg ^ (type == 1)) & ((muxId ^ Mux.xorId) != Upload.muxId)) {
            ProgressBar.postAction = new ReceiveCfg_receiveButton_actionAdapter(ReceiveCfg.receiveCfg);
            return;
        }
        tries = 0x14;
        do {
            try {
                // The timeout is a static field, so 3000 stays in force for every later call in
                // this run.
                LocalSession.timeoutDelay = 3000;
                lcl.higherLayer((short) 14, new short[]{(short) type});
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                if (--tries == 0) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return;
                } else {
                    ExceptionMessage.msg(ex.toString() + " (Remain " + tries + " tries)");
                }
            }
        } while (tries != 0);
        // Request layout: [0] address high byte, [1] address low byte, [2] block length minus one,
        // [3] type; e.g. address 0x0F80 with 128-byte blocks gives 0x0F, 0x80, 127.
        short[] params4 = new short[4];
        params4[3] = (short) type;
        params4[2] = (short) (blockLenght - 1);
        for (int hi = 0; hi < numBlocks; hi++) {
            // Blocks are read from last to first: hi = 0 reads block numBlocks - 1.
            int i = numBlocks - 1 - hi;
            if (ExceptionMessage.canceled) {
                return;
            }
            int addr = startAddr + i * blockLenght;
            params4[0] = (short) (addr >> 8);
            params4[1] = (short) (addr & 0xff);
            tries = 0x14;
            do {
                try {
                    short[] ans = lcl.higherLayer((short) 12, params4);
                    // The block's data starts at reply element 4, so the reply must hold at least
                    // blockLenght + 4 elements; the byte cast keeps only the low 8 bits.
                    for (int j = addr; j < addr + blockLenght; j++) {
                        Mux.cfgMem[j] = (byte) ans[j - addr + 4];
                    }
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch (CommunicationError ex) {
                    // Cancelling during a retry also ends the run, so a cancel never waits for the
                    // remaining attempts.
                    if ((--tries == 0) || ExceptionMessage.canceled) {
                        ExceptionMessage.endlessDone = true;
                        ExceptionMessage.msg("Communication error");
                        return;
                    } else {
                        ExceptionMessage.msg(ex.toString() + " (Remain " + tries + " tries)");
                    }
                }
            } while (tries != 0);
            ProgressBar.incCurrent(1);
        }
        tries = 0x14;
        do {
            try {
                LocalSession.timeoutDelay = 3000;
                // Command 13 is sent only after every block has arrived.
                lcl.higherLayer((short) 13, new short[]{(short) type});
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch (CommunicationError ex) {
                if (--tries == 0) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return;
                } else {
                    ExceptionMessage.msg(ex.toString() + " (Remain " + tries + " tries)");
                }
            }
        } while (tries != 0);
        //if the checked area is all 0xff, treat every 0xff byte as empty
        int x = 0xff;
        // Ten bytes, 0x80a to 0x813, are ANDed together, so x stays 0xff only if all of them are
        // 0xff; the clearing that follows covers 0 to 0xfff.
        for (int y = 0x80a; y < 0x814; y++) {
            x &= Mux.B2I(Mux.cfgMem[y]);
        }
        if (x == 0xff) {
            for (int y = 0; y < 0x1000; y++) {
                if (Mux.B2I(Mux.cfgMem[y]) == 0xff) {
                    Mux.cfgMem[y] = 0;
                }
            }
        }
        String ss;
        if (type == 1) {
            // Type 1 adds "b" to the file name, so the two types are saved to separate files.
            ss = "b";
        } else {
            ss = "";
        }
        // Calls the handler for a "Read Access" action directly, with this task as the event
        // source.
        new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Read Access"));
        muxId = Mux.B2I(Mux.cfgMem[0xfa7]) + Mux.B2I(Mux.cfgMem[0xfa8]) * 256;
        // Example: station 0x205 with type 1 gives 0x205 & 0x1ff = 5, so the file is "5b.mcf".
        String filePathCfg = Integer.toString(selfStationNumber & 0x1ff) + ss + ".mcf";
        // The checksum is stored in memory before the file is written, so the file carries it.
        Mux.putChecksum();
        Mux.descriptions.writeCfgFile(filePathCfg);
        Rack.makeNewDevice = false;
        // SendMainBackup reads this flag when it decides whether to save files after a send.
        Mux.uploaded = true;

    }
}
