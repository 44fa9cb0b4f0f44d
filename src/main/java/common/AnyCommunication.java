/*
 * Base for communication links. Subclasses implement three send forms, each returning a String,
 * and replies are kept in a 320-byte buffer together with a byte count.
 */
package common;

public abstract class AnyCommunication {
  public byte[] receivedAnswer = new byte[320];
  public int numOfReceivedBytes = 0;

  public byte[] getReceivedAnswer() {
    // Returns a copy, so callers cannot change the stored buffer. The copy is always 320 bytes,
    // independent of numOfReceivedBytes.
    return (byte[]) receivedAnswer.clone();
  }

  public abstract String send(int command);

  public abstract String sendArray(short array[], int length);

  public abstract String send(byte commandVector);

  public int getNumOfReceivedBytes() {
    return numOfReceivedBytes;
  }

  public void setNumOfReceivedBytes(int val) {
    numOfReceivedBytes = val;
  }
}
