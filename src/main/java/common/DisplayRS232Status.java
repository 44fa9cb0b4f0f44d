/*
 * Implemented by whatever shows the serial link status passed to setRS232Status.
 */
package common;

public interface DisplayRS232Status {
    void setRS232Status(String status);
}
