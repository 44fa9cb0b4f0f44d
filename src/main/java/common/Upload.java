/*
 * Reads the mux configuration memory into Mux.cfgMem as a progress task. start() opens a local
 * session and begins either a remote command sequence to Mux.calledStationNum or a local one. It
 * then queries the mux version and reads numBlocks blocks of blockLenght bytes each, from the last
 * block to the first, retrying each block and advancing the progress bar once per block. Next it
 * decodes mode flags from fixed cfgMem bytes into Mux statics, runs the read-access adapter,
 * records the mux id, stores the checksum and saves a .mcf file named after the station. A
 * communication failure sets endlessDone, shows the message and returns, so Mux.uploaded becomes
 * true only when every step completes.
 */
package common;

import java.awt.event.ActionEvent;

public class Upload implements NeedProgress {
  int startAddr, numBlocks, blockLenght;
  /**
   * Set by the command sequence; its low 9 bits form the name of the saved file.
   */
  static int selfStationNumber;
  static int localStationNumber;
  static String selfStationName;
  /**
   * Filled after each full upload from bytes 4007 (low) and 4008 (high).
   */
  public static int muxId = 0;

  public Upload(final int _startAddr, final int _numBlocks, final int _blockLenght) {
	startAddr = _startAddr;
	numBlocks = _numBlocks;
	blockLenght = _blockLenght;
  }
  
  /**
   * Reports numBlocks, which matches the single incCurrent call made for each block read.
   */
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

	  selfStationNumber = 0;

	  /* Local Communication Session */
	  LocalSession localSession = new LocalSession();
	  CommonDeviceCommands commands = new CommonDeviceCommands(localSession);

	  // A nonzero called station selects a remote session over HDLC port txrxHDLC - 1, and the
	  // local station number is then taken from stationData[4].
	  if (Mux.calledStationNum != 0) {
		  
		  /* Start Communication sequence for Hdlc Port = HDLC interface - 1, 
		   * Called Station Number = Mux.calledStationNum 
		   */
		  
		  try {
			  selfStationNumber = 
				  commands.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
			  localStationNumber = Mux.stationData[4];
			  ExceptionMessage.clearmsg();  /*  clear error message  */
		  } catch (CommunicationError commEx) {
			  ExceptionMessage.endlessDone = true;
			  ExceptionMessage.msg(commEx.toString());
			  return;
		  }
	  } else {

		  /* Start Local Communication Sequence */
		  
		  try {
			  selfStationNumber = commands.startLocalCommandSequence(true);
			  localStationNumber = selfStationNumber;
			  ExceptionMessage.clearmsg();  /*  clear error message  */
		  } catch (CommunicationError commEx) {
			  ExceptionMessage.endlessDone = true;
			  ExceptionMessage.msg(commEx.toString());
			  return;
		  }
	  }

	  // query the mux version
	  try {
		  localSession.EcoMuxVer();
		  ExceptionMessage.clearmsg();  /*  clear error message  */
	  } catch (CommunicationError commEx) {
		  ExceptionMessage.endlessDone = true;
		  ExceptionMessage.msg(commEx.toString());
		  return;
	  }
	  
	  Mux.uploaded = false;


	short[] params = new short[3];

	// The request carries the length minus one, so a 128-byte block is sent as 127.
	params[2] = (short) (blockLenght - 1);   /* block length */
    for (int hi = 0; hi < numBlocks; hi++) {
	  // The blocks are read in reverse: when hi = 0, i = numBlocks - 1, the highest block.
	  final int i = numBlocks - 1 - hi;
      if (ExceptionMessage.canceled) return;
      final int addr = startAddr + i*blockLenght;
      // An address of 0xF68 is sent as high 0x0F and low 0x68.
      params[0] = (short) (addr >> 8);         /* start address high */
      params[1] = (short) (addr & 0xFF);       /* start address low */
      int tries = 20;

      do {
        try {
          // Request code 2 reads a block; the data starts at ans[4], so cfgMem[addr + k] takes
          // ans[k + 4].
          short[] ans = localSession.higherLayer((short) 2, params);       /* read block request */

          ExceptionMessage.clearmsg();

          /* copy received block */
          for (int j = addr; j < addr + blockLenght; j++) {
            Mux.cfgMem[j] = (byte) ans[j - addr + 4];
          }
          tries = 0;     /*  exit form do{}while() loop  */
        } catch (CommunicationError commEx) {
          // Each failure uses one of 20 tries. When the count reaches zero or the user cancels,
          // the upload stops; otherwise the remaining count is shown and the block is requested
          // again.
          if(((--tries) == 0) || ExceptionMessage.canceled) {
        	  ExceptionMessage.endlessDone = true;
        	  ExceptionMessage.msg("Communication error");
        	  return;
          }
          ExceptionMessage.msg(commEx.toString() +
            " (Remain " + tries + " tries)");
        }
      } while(tries != 0);
      ProgressBar.incCurrent(1);
    }

    // Byte 3907 holds mode flags: bit 0 is backup mode, bit 1 is old boards (only together with a
    // nonzero byte 3911), and bit 2 is SNMP; byte 3958 refines the first two.
    Mux.backupMode = (Mux.cfgMem[3907] & 1) != 0;
    if (Mux.backupMode) {
      Mux.backupCfg = (Mux.cfgMem[3958] & 1) != 0;
      Mux.xorId = Mux.backupCfg ? (short) 0xFF : 0;
    } else {
      Mux.backupCfg = false;
      Mux.xorId = 0;
    }
    if (Mux.backupCfg) {
      int x = 0xff;
      // The AND stays 0xFF only if bytes 2058..2067 are all 0xFF; in that case every 0xFF byte in
      // the first 0x1000 is zeroed.
      for (int y = 2058; y < 2068; y++) x = x & Mux.B2I(Mux.cfgMem[y]);
      if (x == 0xff) {
        for (int y = 0; y < 0x1000; y++) if (Mux.B2I(Mux.cfgMem[y]) == 0xff) Mux.cfgMem[y] = 0;
      }
    }
    Mux.oldBoardsMode = (Mux.cfgMem[3907] & 2) != 0 && Mux.cfgMem[3911] != 0;
    if (Mux.oldBoardsMode) {
      Mux.oldBoardsDetect = (Mux.cfgMem[3958] & 0x80) != 0;
      if (Mux.oldBoardsDetect) {
        // The action is off only when bits 6..5 of byte 3958 read 01 (0x20); any other pattern
        // turns it on.
        if ((Mux.cfgMem[3958] & 0x60) == 0x20) Mux.oldBoardsAction = false; else Mux.oldBoardsAction = true;
      } else Mux.oldBoardsAction = false;
    } else {
      Mux.oldBoardsDetect = false;
      Mux.oldBoardsAction = false;
    }
    Mux.snmpMode = (Mux.cfgMem[3907] & 4) != 0;
    final String suffix = Mux.backupCfg ? "b" : "";
    new AccessAdapter().actionPerformed(new ActionEvent(this,
      ActionEvent.ACTION_PERFORMED,
      "Read Access"));
    muxId = Mux.B2I(Mux.cfgMem[4007]) + 256*Mux.B2I(Mux.cfgMem[4008]);

    // Station 0x205 gives 0x205 & 0x1FF = 5, so the file is "5.mcf", or "5b.mcf" for a backup
    // configuration.
    final String filePathCfg = Integer.toString(selfStationNumber & 0x1FF) + suffix +
        ".mcf";
    // The checksum is stored before the file is written, so the saved image contains it.
    Mux.putChecksum();
    Mux.descriptions.writeCfgFile(filePathCfg);
    Rack.makeNewDevice = false;
    Mux.uploaded = true;
}
}
