/*
 * Wraps a jSerialComm port. connect closes any earlier port, opens the named one and registers
 * this object for data events. serialEvent stores incoming bytes in the inherited receivedAnswer
 * buffer, and sendArray writes bytes out. The port field is the state these methods share: it is
 * set only after a successful open and cleared by kill.
 */
package common;

import java.util.ArrayList;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * The serial link to the local station: 8 data bits, no parity, 1 stop bit, no flow control.
 */
class Serial extends AnyCommunication implements SerialPortDataListener {
	SerialPort port = null;

	Serial(RS232IF parent) {
	}

	/** {port name, owner} of every serial port; the owner is null: the port is not known to be taken */
	public ArrayList getPortsList() {
		ArrayList list = new ArrayList();
		for (SerialPort p : SerialPort.getCommPorts()) {
			list.add(new String[] {p.getSystemPortPath(), null});
		}
		return list;
	}

	public String connect(String portName, int baud) {
		// Closing first means only one port is held and listened to at a time.
		kill();
		SerialPort p;
		try {
			p = SerialPort.getCommPort(portName);
		}
		catch (SerialPortInvalidPortException ex) {
			return "No port " + portName;
		}
		p.setComPortParameters(baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		p.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		if (!p.openPort()) {
			return "Can't open " + portName;
		}
		p.addDataListener(this);
		port = p;
		return "Got " + portName;
	}

	public void kill() {
		if (port != null) {
			port.removeDataListener();
			port.closePort();
			port = null;
		}
	}

	public int getListeningEvents() {
		return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
	}

	public void serialEvent(SerialPortEvent event) {
		for (byte b : event.getReceivedData()) {
			// The write index wraps to 0 when the buffer fills, so further bytes overwrite the
			// oldest ones.
			receivedAnswer[numOfReceivedBytes++] = b;
			if (numOfReceivedBytes >= receivedAnswer.length)
				numOfReceivedBytes = 0;
		}
	}

	public String send(int output) {
		return send((byte) output);
	}

	public String send(byte output) {
		return sendArray(new short[] {output}, 1);
	}

	public String sendArray(short output[], int lenght) {
		byte sendb[] = new byte[lenght];
		// Only the low 8 bits of each short are sent.
		for (int i = 0; i < lenght; i++)
			sendb[i] = (byte) output[i];
		// The null check and the write use the same local reference, so they agree even if kill
		// clears the field in the meantime.
		SerialPort p = port;
		if (p == null || p.writeBytes(sendb, lenght) != lenght)
			return "NOT OKAY";
		return "OKAY";
	}
}
