/*
 * Marker interface with no members; implementing it only tags a type.
 */
package common;

public interface UnframedBoards {
}
