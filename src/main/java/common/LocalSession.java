/*
 * Frames commands for a controller reached over the local link that Mux.localComm selects (socket,
 * serial or HTTP), sends them, polls for the reply and validates it. There are two framings. Short
 * 11-character ASCII-hex frames go through convertMessage, SendAndReceive, getPacket and
 * checkCorrectAnswer. Variable-length binary packets are built in the shared msg buffer by the
 * config builders and sent by sendCommand, with a table-driven 16-bit checksum. The buffers and
 * chkSm are per instance; postamble, packetNum and timeoutDelay are static and shared by every
 * instance.
 */
package common;

public class LocalSession {
	/**
	 * Remainder computed by convertMessage for the last short frame; checkCorrectAnswer writes it
	 * into the reply's bytes 4 and 5 before recomputing, so the two must run in that order for one
	 * exchange.
	 */
	int chkSm = 0;
	// local connection session
	short[] ans = new short[320];
	/**
	 * Shared outgoing buffer: builders fill it from index 0, and sendCommand overwrites msg[1]
	 * with packetNum and appends two checksum bytes after the payload.
	 */
	short[] msg = new short[320];
	/**
	 * convertMessage returns this same array each call, so a caller's earlier result is
	 * overwritten by the next frame.
	 */
	short[] msgOut = new short[11];
	/**
	 * Pre-incremented per short frame and wrapped from 151 back to 66, so it runs 66..150; in mode
	 * above 208 the reply's byte 4 must match it.
	 */
	static short postamble = 65;
	/**
	 * Pre-incremented per config packet, so the first value sent is 2; after 128 it wraps to 1,
	 * and the reply's byte 1 must equal it.
	 */
	static short packetNum = 1;
	/**
	 * Milliseconds allowed between sending and a complete reply in both polling loops.
	 */
	static int timeoutDelay;
	AnyCommunication anyCommunication;

	/**
	 * For any other localComm value anyCommunication stays null.
	 */
	public LocalSession() {
		if (Mux.localComm == 1)
			anyCommunication = SocketIF.muxSocket;
		else if (Mux.localComm == 0)
			anyCommunication = RS232IF.muxSerial;
		else if (Mux.localComm == 2)
			anyCommunication = HttpIF.muxHttp;
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 gives 127+128 = 255 and -128 gives 0+128 = 128.
	 */
	public static short B2S(final byte b) {
		if (b < 0)
			return (short) ((b & 0x7F) + 128);
		else
			return (short) b;
	}

	/**
	 * 0..9 become '0'..'9' (48..57) and 10..15 become 'A'..'F' (65..70), e.g. 11 gives 66 ('B');
	 * any other value gives 0.
	 */
	private short nibble2asc(final short b) {
		if (b < 10)
			return (short) (b + 48);
		else if ((b > 9) & (b < 16))
			return (short) (b + 55);
		else
			return 0;
	}

	/**
	 * Only digits and uppercase 'A'..'F' are decoded; any other character, lowercase included,
	 * gives 0.
	 */
	private short asc2nibble(final short b) {
		if ((b > 47) & (b < 58))
			return (short) (b - 48);
		else if ((b > 64) & (b < 71))
			return (short) (b - 55);
		else
			return 0;
	}

	/**
	 * The frame is header, six hex digits of the three payload bytes, one raw byte (the postamble
	 * or the remainder's high byte), two hex digits of the check byte, and carriage return 13.
	 */
	short[] convertMessage(final short[] msg2Send, final short protocolL3, final short postamble) {
		// convert to local command protocol
		int all, l, h = 0;

		// constructs local command
		if (protocolL3 > 208) {
			msg[0] = 83; // header
			msg[4] = postamble; // count Ending
			// Check byte is the two's complement of the low byte of the sum, e.g. a sum of 0x1F3
			// gives 256-243 = 13, so all bytes plus the check byte sum to a multiple of 256.
			h = msg[0] + msg[4];
			for (l = 0; l < 3; l++)
				h = h + msg2Send[l]; // get check sum
			h = (255 - (h & 0xFF) + 1) & 0xFF;
			msg[5] = (short) h; // check sum
		} else {
			msg[0] = 88; // header
			msg[1] = msg2Send[0]; // first Byte
			msg[2] = msg2Send[1]; // second Byte
			msg[3] = msg2Send[2]; // third Byte
			// compute CRC-16
			all = 0;
			// Bits of msg[0..3] enter `all` most significant first, and whenever `all` reaches
			// 69665 it is reduced modulo 69665, so the result is the 32-bit big-endian value
			// modulo 69665; since `all` was below 69665 before each shift, one subtraction always
			// suffices.
			h = 0;
			for (l = 0; l < 4;) {
				while (all < 69665 && l < 4) {
					all <<= 1;
					all |= (msg[l] >> (7 - h)) & 1;
					if (++h == 8) {
						h = 0;
						l++;
					}
				}
				all = all - (all / 69665) * 69665;
			}
			// save crc-16 in 4th and 5th byte
			msg[4] = (short) ((all >> 8) & 0xFF);
			msg[5] = (short) (all & 0xFF);

			chkSm = all;
		}
		// Example: payload byte 0x3C becomes '3' (51) then 'C' (67).
		msgOut[0] = msg[0];
		// convert to ASCII
		msgOut[1] = nibble2asc((byte) (msg2Send[0] >> 4));
		msgOut[2] = nibble2asc((byte) (msg2Send[0] & 0xF));
		msgOut[3] = nibble2asc((byte) (msg2Send[1] >> 4));
		msgOut[4] = nibble2asc((byte) (msg2Send[1] & 0xF));
		msgOut[5] = nibble2asc((byte) (msg2Send[2] >> 4));
		msgOut[6] = nibble2asc((byte) (msg2Send[2] & 0xF));
		msgOut[7] = msg[4];
		msgOut[8] = nibble2asc((byte) (msg[5] >> 4));
		msgOut[9] = nibble2asc((byte) (msg[5] & 0xF));
		msgOut[10] = 13;

		return (msgOut);
	}

	/**
	 * Lookup table indexed by a value masked to 0..255, read only by makeNewCheckSum.
	 */
	int[] crc16_table = { 0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b,
			0xc18c, 0xd1ad, 0xe1ce, 0xf1ef, 0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6, 0x9339, 0x8318,
			0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de, 0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4,
			0x5485, 0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d, 0x3653, 0x2672, 0x1611, 0x0630,
			0x76d7, 0x66f6, 0x5695, 0x46b4, 0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc, 0x48c4,
			0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823, 0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969,
			0xa90a, 0xb92b, 0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12, 0xdbfd, 0xcbdc, 0xfbbf,
			0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a, 0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41,
			0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49, 0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13,
			0x2e32, 0x1e51, 0x0e70, 0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78, 0x9188, 0x81a9,
			0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f, 0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046,
			0x6067, 0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e, 0x02b1, 0x1290, 0x22f3, 0x32d2,
			0x4235, 0x5214, 0x6277, 0x7256, 0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d, 0x34e2,
			0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405, 0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e,
			0xc71d, 0xd73c, 0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634, 0xd94c, 0xc96d, 0xf90e,
			0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab, 0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3,
			0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a, 0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1,
			0x1ad0, 0x2ab3, 0x3a92, 0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9, 0x7c26, 0x6c07,
			0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1, 0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9,
			0x9ff8, 0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0 };

	/**
	 * Starting from 0, each byte is XORed with the high byte of crc to pick a table entry, which
	 * is XORed into crc shifted left 8 and kept to 16 bits; a length of 0 returns 0.
	 */
	int makeNewCheckSum(final short[] msg, short lenght) {
		int i = 0, crc = 0;

		// computes checksum
		while (lenght-- != 0)
			crc = ((crc << 8) ^ crc16_table[((crc >> 8) ^ msg[i++]) & 0xFF]) & 0xFFFF;

		return (crc);
	}

	/**
	 * Same remainder-modulo-69665 bit feed as convertMessage over lenght bytes, kept to 16 bits;
	 * e.g. {1, 0} is 256, below 69665, so it returns 256.
	 */
	int makeCheckSum(final short[] msg, final short lenght) {
		int i = 0, h = 0, all = 0;

		while (i < lenght) {
			while (all < 69665 && i < lenght) {
				all <<= 1;
				all |= (msg[i] >> (7 - h)) & 1;
				if (++h == 8) {
					h = 0;
					i++;
				}
			}
			all = all - (all / 69665) * 69665;
		}
		return ((all) & 0xFFFF);
	}

	/**
	 * The busy test comes before the preamble test so a reply starting with two -103 bytes reports
	 * code 153 rather than a bad preamble.
	 */
	void checkPacketIntegrity(final byte[] receivedAnswer) throws CommunicationError {
		// are received bytes less 11
		if (anyCommunication.getNumOfReceivedBytes() < 11)
			throw new CommunicationError("Received bytes less then 11", 2);
		// is busy status?
		if ((receivedAnswer[0] == -103) & (receivedAnswer[1] == -103))
			throw new CommunicationError("Busy connection", 153);
		// is good header?
		if (receivedAnswer[0] != 85)
			throw new CommunicationError("Bad Preamble", 3); // bad preamble
		// is last character ending
		if (receivedAnswer[10] != 13)
			throw new CommunicationError("No End of Message", 4);
	}

	/**
	 * Validates a reply already decoded by getPacket; in mode 208 or below it leaves ans[4] and
	 * ans[5] overwritten with the request's remainder in the returned array.
	 */
	void checkCorrectAnswer(final short[] ans, final short protocolL3) throws CommunicationError {
		int i = 0, all = 0, h = 0, rchksm = 0;
		boolean checkSum, commandOK;

		if (protocolL3 > 208) {
			for (i = 0; i < 5; i++)
				h = h + ans[i];
			h = (255 - (h & 0xFF) + 1) & 0xFF;
			checkSum = (ans[5] == h);
		} else {
			// The received 16-bit value is kept, the request's remainder is substituted, and the
			// remainder of all six bytes must equal the kept value.
			rchksm = (ans[4] * 256 + ans[5]);
			ans[4] = (short) (chkSm >> 8);
			ans[5] = (short) (chkSm & 0xFF);
			// compute
			i = 0;
			h = 0;
			while (i < 6) {
				while (all < 69665 && i < 6) {
					all <<= 1;
					all |= (ans[i] >> (7 - h)) & 1;
					if (++h == 8) {
						h = 0;
						i++;
					}
				}
				all = all - (all / 69665) * 69665;
			}
			all &= 0xffff;
			checkSum = (all == rchksm);
		}

		// is OK command
		commandOK = ((ans[1] == 0x96) | (ans[1] == 0xF5));
		if (!commandOK)
			throw new CommunicationError("Bad command received", ans[1]);

		if (protocolL3 > 208) {
			// checksum OK?
			if (!checkSum)
				throw new CommunicationError("Check sum error", 18);

			// packet counter correct?
			if (ans[4] != (postamble & 0xFF))
				throw new CommunicationError("Integrity error", 19);

		} else {
			// checksum OK?
			if (!checkSum)
				throw new CommunicationError("Integrity check error ", 17);
		}
	}

	/**
	 * Example: with lenght 9 the checksum over ans[0..6] must equal ans[7]*256 + ans[8]; status
	 * byte 2 then rejects 246 and 243, and byte 1 must echo packetNum.
	 */
	void checkCorrectCfgAnswer(final short[] ans, final short lenght) throws CommunicationError {
		// lenght of received data is ok?
		if (lenght < 7)
			throw new CommunicationError("Short packet", 2);

		// is good header?
		if (ans[0] != 91)
			throw new CommunicationError("Bad Preamble", 3);

		// is checksum ok?
		int rcc = makeNewCheckSum(ans, (short) (lenght - 2));

		if (rcc != (ans[lenght - 2] * 256 + ans[lenght - 1]))
			throw new CommunicationError("Check sum error", 18);

		// is small packet Cfg answer ?
		if (ans[2] == 246)
			throw new CommunicationError("Short packet received", 22);

		// is bad checksum ?
		if (ans[2] == 243)
			throw new CommunicationError("Check sum error received", 23);

		// is sequence OK ?
		if (ans[1] != packetNum)
			throw new CommunicationError("Integrity error", 19);
	}

	/**
	 * Reverses the short frame: hex pairs at raw bytes 1..6 and 8..9 become ans[1..3] and ans[5],
	 * e.g. '9','6' gives 9*16+6 = 150 (0x96).
	 */
	void getPacket(final byte[] receivedAnswer) {
		ans[0] = receivedAnswer[0];
		ans[4] = B2S(receivedAnswer[7]);
		// convert from ASCII characters
		ans[1] = (short) (asc2nibble(receivedAnswer[1]) * 16 + asc2nibble(receivedAnswer[2]));
		ans[2] = (short) (asc2nibble(receivedAnswer[3]) * 16 + asc2nibble(receivedAnswer[4]));
		ans[3] = (short) (asc2nibble(receivedAnswer[5]) * 16 + asc2nibble(receivedAnswer[6]));
		ans[5] = (short) (asc2nibble(receivedAnswer[8]) * 16 + asc2nibble(receivedAnswer[9]));
	}

	/**
	 * The received count is cleared before sending so stale bytes cannot end the wait, and
	 * startTime is taken before sendArray so sending counts toward timeoutDelay; polling every 40
	 * ms stops once more than 10 bytes have arrived.
	 */
	short[] SendAndReceive(final short[] mesg, final short protocolL3) throws CommunicationError {
		if (++postamble > 150)
			postamble = 66;

		anyCommunication.setNumOfReceivedBytes(0);

		// construct into local protocol
		final short[] out = convertMessage(mesg, protocolL3, postamble);

		// send to controller

		long startTime = System.currentTimeMillis();
		anyCommunication.sendArray(out, out.length);

		// receive answer
		long curTime;
		boolean timeout = false;

		// get answer
		curTime = System.currentTimeMillis();
		while (!(anyCommunication.getNumOfReceivedBytes() > 10) & !timeout) {
			try {
				Thread.sleep(40);
			} catch (final InterruptedException ie) {
			}
			curTime = System.currentTimeMillis();
			timeout = (curTime - startTime) > timeoutDelay;
		}

		if (timeout)
			throw new CommunicationError("Time out", 5);

		checkPacketIntegrity(anyCommunication.getReceivedAnswer());

		getPacket(anyCommunication.getReceivedAnswer());

		checkCorrectAnswer(ans, protocolL3);

		// Reset so the next exchange starts counting from zero; the returned array is the shared
		// ans buffer.
		anyCommunication.setNumOfReceivedBytes(0);

		return ans;
	}

	/**
	 * For the socket link it waits with no limit while the status starts with "Try", showing the
	 * message once and pausing 300 after, then all links get up to 5000 ms to report "Status
	 * <OK>"; fl false means the connecting message was shown, so success is announced.
	 */
	void checkLocalIF() throws CommunicationError {
		long startTime;
		boolean timeout, fl;

		String status = "";

		fl = true;
		if (Mux.localComm == 0)
			status = RS232IF.serialStatus;
		else if (Mux.localComm == 1) {
			while (SocketIF.socketStatus.startsWith("Try")) {
				if (fl) {
					ExceptionMessage.msg("Trying to connect to local station");
					fl = false;
				}
				try {
					Thread.sleep(40);
				} catch (final InterruptedException ie) {
				}
			}
			if (!fl)
				Mux.rb.delay(300);

			status = SocketIF.socketStatus;
		} else if (Mux.localComm == 2)
			status = HttpIF.socketStatus;

		// wait to establish local I/F
		startTime = System.currentTimeMillis();
		timeout = false;
		while (!(status.equals("Status <OK>") | timeout)) {
			try {
				Thread.sleep(40);
			} catch (final InterruptedException ie) {
			}
			if (Mux.localComm == 0)
				status = RS232IF.serialStatus;
			else if (Mux.localComm == 1)
				status = SocketIF.socketStatus;
			else if (Mux.localComm == 2)
				status = HttpIF.socketStatus;
			else
				status = "";

			timeout = ((System.currentTimeMillis() - startTime) > 5000);
		}

		if (timeout)
			throw new CommunicationError("Local I/F is not ready", 25);
		else if (fl == false)
			ExceptionMessage.msg("Connected to local station");

	}

	/**
	 * lenght is the packet length in msg before the checksum; the reply length is unknown until 4
	 * bytes arrive, when it becomes byte 3 plus 6 (100000 meaning not yet known), and the loop
	 * waits for more than that, e.g. byte 3 = 2 waits for 9 bytes.
	 */
	short[] sendCommand(short lenght) throws CommunicationError {

		if (++packetNum > 128)
			packetNum = 1;

		anyCommunication.setNumOfReceivedBytes(0);

		msg[1] = packetNum;

		// construct into local protocol
		long startTime, curTime;
		startTime = System.currentTimeMillis();

		int checkSum = makeNewCheckSum(msg, lenght);
		msg[lenght] = (short) ((checkSum >> 8) & 0xFF);
		msg[lenght + 1] = (short) (checkSum & 0xFF);

		// send to controller
		anyCommunication.sendArray(msg, (lenght + 2));

		// receive answer
		int msgLenght, i;
		msgLenght = 100000;
		boolean timeout = false;
		curTime = System.currentTimeMillis();
		int curNumOfBytes = anyCommunication.getNumOfReceivedBytes();
		while (!(curNumOfBytes > msgLenght) & !timeout) {
			try {
				Thread.sleep(40);
			} catch (final InterruptedException ie) {
			}
			curTime = System.currentTimeMillis();
			timeout = (curTime - startTime) > timeoutDelay;

			curNumOfBytes = anyCommunication.getNumOfReceivedBytes();
			if ((msgLenght == 100000) & (curNumOfBytes >= 4))
				msgLenght = (B2S(anyCommunication.receivedAnswer[3]) + 6);
		}

		if (timeout)
			throw new CommunicationError("Time out", 5);

		byte[] receivedAnswer = anyCommunication.getReceivedAnswer();

		lenght = (short) anyCommunication.getNumOfReceivedBytes();
		// Unlike SendAndReceive this returns a new array sized to all received bytes, each
		// converted to 0..255.
		short[] ans = new short[lenght];
		for (i = 0; i < lenght; i++)
			ans[i] = B2S(receivedAnswer[i]);

		checkCorrectCfgAnswer(ans, lenght);

		anyCommunication.setNumOfReceivedBytes(0);

		return ans;
	}

	/**
	 * Copies Mux.cfgMem[startAddr..startAddr+bytes2Send] inclusive, bytes2Send+1 values, e.g.
	 * startAddr 0x0120 and 3 put cfgMem[288..291] in msg[6..9] with lenght 10.
	 */
	short[] SendCfgMem(final int startAddr, short bytes2Send) throws CommunicationError {
		int i;
		// config memory cmd header
		msg[0] = 89;
		msg[2] = 101;
		// construct length
		msg[3] = (short) (bytes2Send + 2);
		// addres of configuration memory
		msg[4] = (short) (startAddr >> 8);
		msg[5] = (short) (startAddr & 0xff);
		// get config memory from Mux's array
		for (i = startAddr; i <= startAddr + bytes2Send; i++)
			msg[i - startAddr + 6] = Mux.cfgMem[i];

		short lenght = (short) (bytes2Send + 7);
		return sendCommand(lenght);
	}

	/**
	 * Command 83 with length field 0 and one zero byte, sending five bytes before the checksum.
	 */
	short[] downloadCheck() throws CommunicationError {
		msg[0] = 89;
		msg[2] = 83;
		// construct length
		msg[3] = 0;
		// addres of configuration memory
		msg[4] = 0;
		short lenght = 5;
		return sendCommand(lenght);
	}

	/**
	 * Puts the low byte of Mux.version at msg[4] and the next byte at msg[5].
	 */
	short[] EcoMuxVer() throws CommunicationError {
		msg[0] = 89;
		msg[2] = 153;
		// construct length
		msg[3] = 1;
		// EcoMux version
		msg[4] = (byte) Mux.version;
		msg[5] = (byte) (Mux.version >> 8);
		short lenght = 6;
		return sendCommand(lenght);
	}

	/**
	 * msg[3] holds the parameter count, msg[4] the command code, and parameters start at msg[5];
	 * null params gives count 0 and no copy, e.g. two params give lenght 7.
	 */
	short[] higherLayer(short command, short[] params) throws CommunicationError {
		msg[0] = 89;
		msg[2] = 116;

		if (params == null)
			msg[3] = 0;
		else
			msg[3] = (short) params.length;

		msg[4] = command;
		for (int i = 5; i < 5 + msg[3]; i++)
			msg[i] = params[i - 5];

		short lenght = (short) (5 + msg[3]);
		return sendCommand(lenght);
	}

	/**
	 * Caller bytes are copied as 0..255 values, but sendCommand then replaces msg[1] with
	 * packetNum and appends the checksum.
	 */
	short[] sendManualCommand(byte[] cmd) throws CommunicationError {
		int i;
		for (i = 0; i < cmd.length; i++)
			msg[i] = Mux.B2S(cmd[i]);
		return sendCommand((short) cmd.length);
	}

}
