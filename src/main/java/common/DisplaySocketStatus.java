/*
 * Implemented by whatever shows the socket link status passed to setSocStatus.
 */
package common;

public interface DisplaySocketStatus {
    void setSocStatus(String status);
}
