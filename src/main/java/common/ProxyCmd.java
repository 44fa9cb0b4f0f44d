/*
 * Sends a text command as raw bytes over the local interface as a one-step progress job. A
 * communication error is reported and keeps the progress window open.
 */
package common;

public class ProxyCmd implements NeedProgress {
    short[] cmd;
    public ProxyCmd(String _cmd) {
        // getBytes uses the platform default charset. Each byte is widened to 0–255, so byte -1
        // becomes 255.
        byte[] cmdb = _cmd.getBytes();
        cmd = new short[cmdb.length];
        for (int i = 0; i < cmdb.length; i++) {
            cmd[i] = (short)(cmdb[i]&0xff);
        }
    }

    public int progressLenght() {
        return 1;
    }

    public void start() {
        LocalSession lcl;
        lcl = new LocalSession();
        try {
            lcl.checkLocalIF();
            lcl.anyCommunication.sendArray(cmd, cmd.length);
        }
        catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
        }
    }

    public String titleName() {
        return "Send command to proxy";       //used in local session
    }
}
