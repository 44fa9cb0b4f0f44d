/*
 * Implemented by types that supply an array of StreamChoice entries.
 */
package common;

public interface NFASconnect {
  public StreamChoice [] getNFASstreams();
}
