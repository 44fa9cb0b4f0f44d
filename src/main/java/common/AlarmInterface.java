package common;

/**
 * A window that shows the alarm memory read by GetAlarms.
 */
public interface AlarmInterface {
    /** {blocks of 8 bytes, first block, 0} to read from the alarm memory */
    short[] getParam();

    void processAlarms();

    void hideAlarms();
}
