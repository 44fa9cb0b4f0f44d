package common;

/**
 * A digital board attached to a pair of 2 Mbit/s streams.
 */
public abstract class Digital4MBoard extends Board4M {
}
