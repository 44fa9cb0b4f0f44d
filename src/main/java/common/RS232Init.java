/*
 * Creates RS232IF on its own thread, so serial setup runs off the calling thread.
 */
package common;

class RS232Init extends Thread {
    public void run() {
        new RS232IF();
    }
}
