/*
 * Writes the configuration in Mux.cfgMem to the device as a progress task. It opens a local or
 * remote session and requires write access. Unless Mux.ignorePass is set, the device's checksum
 * and id must match the stored checksum and Upload.muxId. It may stop there and queue the send
 * button's handler. Otherwise it stamps the checksum and version into memory, sends the blocks in
 * ascending order and finishes with command 11. A full 128-byte-block send, or any send after a
 * receive, also saves the .mcf and .dsc files.
 */
package common;

public class SendMainBackup implements NeedProgress {

    int startAddr;
    int numBlocks;
    int blockLenght;
    int selfStationNumber;
    int type;
    /**
     * Taken from reply elements 4 and 5 of downloadCheck, e.g. 0x34 and 0x12 give 0x1234.
     */
    public static int muxId = 0;

    public SendMainBackup(int _startAddr, int _numBlocks, int _blockLenght, int _type) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
        type = _type;
    }

    public int progressLenght() {
        return numBlocks;
    }

    public String titleName() {
        return "Sending to Mux";
    }

    public void start() {
        int tries;
        LocalSession lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        if (Mux.calledStationNum == 0) {
            //local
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
        // Checked before any data is sent, so without write access the device is left unchanged.
        if (!Mux.writeAccess) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("This function requires full access password");
            return;
        }
        //checksum
        tries = 0x14;
        do {
            try {
                short[] ans = lcl.downloadCheck();
                ExceptionMessage.clearmsg();
                // A mismatch in either checksum byte aborts unless ignorePass is set; | and &
                // evaluate every operand.
                if (((ans[6] != Mux.B2S(Mux.cfgMem[3905]))
                        | (ans[7] != Mux.B2S(Mux.cfgMem[3906])))
                        & !Mux.ignorePass) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Trying to send invalid configuration!");
                    return;
                }
                muxId = ans[4] + 256 * ans[5];
                tries = 0;
                // The id must equal Upload.muxId or its low-byte-inverted form, e.g. 0x1234 or
                // 0x12CB.
                if ((muxId != Upload.muxId)
                        & ((muxId ^ 0xff) != Upload.muxId)
                        & !Mux.ignorePass) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Receive old configuration before Send new configuration!");
                    return;
                }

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
        // If muxId ^ xorId equals Upload.muxId, and the plain id goes with type 0 or the inverted
        // id with type 1, nothing is sent; the send button's handler becomes the post action
        // instead.
        if (((muxId ^ Mux.xorId) == Upload.muxId)
                && (((muxId == Upload.muxId) && (type == 0)) || (((muxId ^ 0xff) == Upload.muxId) && (type == 1)))) {
            ProgressBar.postAction = new SendCfg_jButton1_actionAdapter(SendCfg.sendCfg);
            return;
        }

        Mux.putChecksum();

        // The version is stored little-endian, e.g. version 0x0203 puts 0x03 at 0xf44 and 0x02 at
        // 0xf45.
        Mux.cfgMem[0xf44] = (byte) (Mux.version & 0xff);
        Mux.cfgMem[0xf45] = (byte) ((Mux.version >> 8) & 0xff);
        
        // Blocks go in ascending address order, whereas ReceiveMainBackup reads them in reverse.
        for (int i = 0; i < numBlocks; i++) {
            if (ExceptionMessage.canceled) {
                return;
            }
            int addr = startAddr + i * blockLenght;

            //downloading

            tries = 0x14;
            do {
                try {
                    // The length is passed minus one, the same encoding ReceiveMainBackup uses in
                    // its read request.
                    lcl.SendCfgMem(addr, (short) (blockLenght - 1));
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch (CommunicationError ex) {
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
                // Command 11, carrying the type, is sent only after every block has been written.
                lcl.higherLayer((short) 11, new short[]{(short) type});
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
        Rack.makeNewDevice = false;
        String ss;
        if (type == 1) {
            ss = "b";
        } else {
            ss = "";
        }
        // && binds tighter than ||, so the files are saved for a send of more than 30 128-byte
        // blocks from address 0 (e.g. 31 × 128), or whenever Mux.uploaded is set.
        if ((startAddr == 0) && (numBlocks > 30) && (blockLenght == 128) || Mux.uploaded) {
            // Type 0 passes 0 and type 1 passes 255; the first four characters of the result are
            // dropped, so it must be at least four long.
            String filePathDescr = Mux.getMuxId((short) (type * 255)).substring(4) + ".dsc";
            // Uses the same naming rule as ReceiveMainBackup, e.g. station 5 with type 1 gives
            // "5b.mcf".
            String filePathCfg = Integer.toString(selfStationNumber & 0x1ff) + ss + ".mcf";
            Mux.putChecksum();
            Mux.descriptions.writeCfgFile(filePathCfg);
            Mux.descriptions.writeToFile(filePathDescr, false);
        }
    }
}
