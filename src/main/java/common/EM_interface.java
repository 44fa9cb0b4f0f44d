/*
 * An empty interface in the common package that declares no members.
 */
package common;

public interface EM_interface {
}
