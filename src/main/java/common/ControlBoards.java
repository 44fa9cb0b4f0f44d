/*
 * Empty marker interface; declares no methods or constants.
 */
package common;

public interface ControlBoards {
}
