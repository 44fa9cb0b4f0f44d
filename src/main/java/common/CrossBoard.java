package common;

/**
 * A board that attaches whole E1 streams to the cross-connect.
 */
public abstract class CrossBoard extends AnyBoard {
}
