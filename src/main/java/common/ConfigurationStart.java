package common;

/**
 * A function panel that refreshes itself from the Mux state each time it is shown.
 */
public interface ConfigurationStart {
    void start();
}
