/*
 * Declares an empty generic interface with no members to implement.
 */
package jallania.callback;

public interface Listener<R> {
}
