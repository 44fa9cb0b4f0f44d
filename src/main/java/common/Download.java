/*
 * Sends the in-memory configuration Mux.cfgMem to a mux in fixed-size blocks and reports one
 * progress step per block. start opens a local session when Mux.calledStationNum is 0 and a remote
 * session otherwise, then requires write access. Unless Mux.ignorePass is set, it checks through
 * downloadCheck that the device matches the configuration last received. It then stamps the
 * checksum and version into cfgMem, sends every block, and issues a closing command. After a full
 * send it saves the configuration and descriptions to files. Each failure sets
 * ExceptionMessage.endlessDone, posts a message and returns.
 */
package common;

public class Download implements NeedProgress {
		int startAddr;
	  	int numBlocks;
	  	int blockLenght;
		int selfStationNumber;
		/**
		 * Static: set from each downloadCheck answer and compared with Upload.muxId.
		 */
		public static int muxId = 0; 
		    
		public Download(int _startAddr, int _numBlocks, int _blockLenght) {
			startAddr = _startAddr;
			numBlocks = _numBlocks;
			blockLenght = _blockLenght;
		}
		public int progressLenght() {
			return numBlocks;
		}
		public String titleName() {
			return "Sending to Mux";
		}
		
		public void start() {
			LocalSession lcl = new LocalSession();
			CommonDeviceCommands cmd = new CommonDeviceCommands (lcl);
			if (Mux.calledStationNum == 0)
				try {
					// The returned station number later names the saved .mcf file.
					selfStationNumber = cmd.startLocalCommandSequence (true);
					ExceptionMessage.clearmsg();
				}
				catch (CommunicationError ex) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg(ex.toString()); return;}			
			else
				try {
					selfStationNumber = cmd.startRemoteCommandSequence (Mux.calledStationNum, Mux.txrxHDLC - 1, true);
					ExceptionMessage.clearmsg();
				}
				catch (CommunicationError ex) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg(ex.toString()); return;}			
			if (!Mux.writeAccess) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg("This function requires full access password"); return;}
			// Up to 20 attempts: each CommunicationError uses one attempt and reports how many
			// remain; a success sets tries to 0, which ends the loop.
			int tries = 20;
				do {
					try {
						short [] ans = lcl.downloadCheck();
						ExceptionMessage.clearmsg();
						// The non-short-circuit operators evaluate both sides; the send is
						// rejected if either ans[6] or ans[7] differs from cfgMem bytes 0xF41 or
						// 0xF42.
						if ((ans[6]!=Mux.B2S(Mux.cfgMem[0xF41]) | ans[7]!=Mux.B2S(Mux.cfgMem[0xF42])) & !Mux.ignorePass) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg("Trying to send invalid configuration!"); return;}
						// ans[4] XOR xorId gives the low byte and ans[5] the high byte; for
						// example ans[4]=0x12, xorId=0x03 and ans[5]=2 give 17 + 512 = 529.
						muxId = (ans[4] ^ Mux.xorId) + 256 * ans[5];
						tries = 0;
						if (muxId!=Upload.muxId & !Mux.ignorePass){ExceptionMessage.endlessDone = true; 
						// If the id differs even after flipping its low 8 bits, the user is told
						// to receive first; if only the flip matches, the message depends on
						// backupCfg.
						if ((muxId ^ 0xFF) != Upload.muxId) ExceptionMessage.msg("Receive old configuration before Send new configuration!");
						else if (Mux.backupCfg) ExceptionMessage.msg("Configuration was changed to MAIN. Upload MAIN configuration at first!");
						else ExceptionMessage.msg("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
						return;}
					}
					catch (CommunicationError ex) {tries--;if (tries==0) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg("Communication error"); return;} ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");}				
				} 
				while (tries != 0);
			Mux.putChecksum();
			// The version is stored low byte first: 0x0123 puts 0x23 at 0xF44 and 0x01 at 0xF45.
			Mux.cfgMem[0xF44] = (byte)(Mux.version & 0xFF);
			Mux.cfgMem[0xF45] = (byte)((Mux.version>>8) & 0xFF);
		  	for (int i = 0; i < numBlocks; i++) {
				// Cancellation is checked before each block; the retry loop also stops on cancel
				// after a failure.
				if (ExceptionMessage.canceled) return;
		  		// Block i starts at startAddr + i*blockLenght; with startAddr 0 and length 128,
		  		// block 3 starts at 384.
		  		int addr = startAddr + i * blockLenght;
		  		tries = 20;
				do {
					try {
						lcl.SendCfgMem (addr, (short)(blockLenght - 1)); 
						tries = 0;
						ExceptionMessage.clearmsg();
					}
					catch (CommunicationError ex) {tries--;if (tries==0 | ExceptionMessage.canceled) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg("Communication error"); return;} ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");}				
				} 
				while (tries != 0);
		  		ProgressBar.incCurrent(1); 
		  	}
			tries = 20;
			do {
				 try {
					 // The static timeout is set to 3000 before the closing command and is not
					 // restored afterwards.
					 LocalSession.timeoutDelay = 3000;
					 lcl.higherLayer ((short)1, null); 
					 ExceptionMessage.clearmsg();
					 tries = 0;
				 }
				 catch (CommunicationError ex) {tries--;if (tries==0) {ExceptionMessage.endlessDone = true; ExceptionMessage.msg("Communication error"); return;} ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");}				
			} 
			 while (tries != 0);
		  	Rack.makeNewDevice = false;
		  	String ss = "";
		  	if (Mux.backupCfg) ss = "b";
		  	// Files are written only after a send from address 0 of more than 30 blocks of 128
		  	// bytes, or when Mux.uploaded is set.
		  	if ((startAddr == 0 & numBlocks > 30 & blockLenght == 128)| Mux.uploaded) {
		  		String filePathDescr = Mux.getMuxId (Mux.xorId).substring (4)+".dsc";
			  	// The station number keeps its low 9 bits and gets a "b" suffix for backup, so
			  	// station 517 in backup mode becomes 5b.mcf.
			  	String filePathCfg = Integer.toString(selfStationNumber & 511)+ss+".mcf";
				Mux.putChecksum();
			  	Mux.descriptions.writeCfgFile (filePathCfg);
			  	Mux.descriptions.writeToFile (filePathDescr, false);
		  	}
		}
	}
