package common;

/**
 * A device job run by ProgressBar.go in a worker thread.
 */
public interface NeedProgress {
    int progressLenght();

    String titleName();

    void start();
}
