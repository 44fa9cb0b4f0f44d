/*
 * Keeps one TCP client connection, optionally over TLS, for a SocketIF owner. The constructor
 * builds the socket factory and starts ListeningThread. That thread connects, sends a zero byte,
 * and then stores incoming bytes in the inherited receivedAnswer ring buffer until the stream ends
 * or fails. A 20-second Swing timer resends a zero byte while the connection is open, and
 * reconnect closes the socket from outside to end the thread.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class Socketer extends AnyCommunication implements ActionListener {
	/**
	 * Gates the connect step in ListeningThread.run, which clears it before connecting; reconnect
	 * sets it again.
	 */
	boolean newTry = true;
	boolean stillRunning = true;
	String feedback = "Okay";
	OutputStream out;
	InputStream in;
	ServerSocket listener = null;
	Socket client = null;
	SocketIF parent;
	/**
	 * Calls actionPerformed every 20 seconds on the Swing event thread from when a socket opens
	 * until it closes.
	 */
	javax.swing.Timer timer = new javax.swing.Timer(20000, this);
	Thread listeningThread;

	SSLSocketFactory socketFactory = null;
	Socketer(SocketIF _parent) {
		parent = _parent;

		if (Mux.ssl) {
			// Use the platform's default trust managers
			try {
				SSLContext sc = SSLContext.getInstance("SSL");
				// Null key and trust managers make the context use the platform defaults, so
				// server certificates are checked against the default trust store.
				sc.init(null, null, new java.security.SecureRandom());
				socketFactory = sc.getSocketFactory();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		listeningThread = new Thread(new ListeningThread());
		listeningThread.start();
	}

	public void reconnect() {
		newTry = true;
		// Closing the socket makes the blocked in.read() in the listening thread throw
		// IOException, which ends its loop.
		stillRunning = false;
		if (client != null) {
			try {
				timer.stop();
				if (!client.isClosed())
					client.close();
			} catch (IOException e1) {
				System.out.println("Try to close " + e1);
			}
		}
	}

	public class ListeningThread implements Runnable {
		public void run() {
			try {
				try {
					if (newTry == true) {// only be performed when there is a
											// new try to a certain ip&port, or
											// disconnected remotely
						newTry = false;
						parent.setSocketStatus("Trying to connect ");
						client = null;
						if (Mux.ssl) {
							SSLSocket sslClient = (SSLSocket) socketFactory.createSocket(
									parent.getHostName(),
									parent.getSocketDstPort());
							SSLParameters sslParams = sslClient.getSSLParameters();
							// With HTTPS endpoint identification, the handshake also checks that
							// the certificate matches the host name.
							sslParams.setEndpointIdentificationAlgorithm("HTTPS");
							sslClient.setSSLParameters(sslParams);
							client = sslClient;
						} else
							if (ReceiveCfg.withSourcePort)
								client = new Socket(parent.getHostName(),
									parent.getSocketDstPort(), null,
									parent.getSocketSrcPort());
							else
								client = new Socket(parent.getHostName(),
										parent.getSocketDstPort());

						timer.start();
						in = client.getInputStream();
						out = client.getOutputStream();
						parent.setSocketStatus("Got Connection on port "
								+ parent.getHostName() + " from "
								+ client.getInetAddress().getHostName());
						stillRunning = true;
						send(0);
						while (stillRunning) {
							int input = in.read();
							if (input == -1) {
								stillRunning = false;
								parent.setSocketStatus("Socket Disconnected - 1");
							} else {
								// Bytes are kept in arrival order; when the index reaches the
								// buffer length it wraps to 0, so newer bytes overwrite the
								// oldest.
								receivedAnswer[numOfReceivedBytes++] = (byte) input;
								if (numOfReceivedBytes >= receivedAnswer.length)
									numOfReceivedBytes = 0;
							}

						}
					}
				} catch (IOException e) {
					stillRunning = false;
					parent.setSocketStatus("Loss Connection on port ");
					System.out.println("I/O Error They probably left " + e);
				}
			} catch (Throwable e) {
				System.out.println("Error in connection " + e);
				parent.setSocketStatus("Loss Connection on port ");
			}
			timer.stop();
			try {
				if (client != null) {
					if (!client.isClosed())
						client.close();
				}
			} catch (IOException e1) {
				System.out.println("Try to close " + e1);
			}
		}

	}

	public String send(int output) {
		try {
			// Spins until the listening thread assigns out, so a call made before connecting
			// blocks instead of failing.
			while (out == null) // Wait for the socket to be open
			{
			}
			out.write(output);
			return "OKAY";
		} catch (IOException e) {
			System.out.println("I/O Error no more port? " + e);
			return "NOT OKAY";
		}
	}

	public String send(byte output) {
		try {
			if (out == null)
				return "NOT OKAY";
			out.write(output);
			return "OKAY";
		} catch (IOException e) {
			System.out.println("I/O Error no more port? " + e);
			return "NOT OKAY";
		}
	}

	public String sendArray(short output[], int lenght) {
		// Only the low 8 bits of each short are sent; lenght must be at most 320 or the copy loop
		// throws ArrayIndexOutOfBoundsException.
		byte sendb[] = new byte[320];
		// Pushes the next keep-alive byte back to 20 seconds after this send.
		timer.restart();
		for (int i = 0; i < lenght; i++)
			sendb[i] = (byte) output[i];
		try {
			if (out == null)
				return "NOT OKAY";
			out.write(sendb, 0, lenght);
			return "OKAY";
		} catch (IOException e) {
			System.out.println("I/O Error no more port? " + e);
			return "NOT OKAY";
		}
	}

	public void actionPerformed(ActionEvent e) {
		send(0);
	}

}
