/*
 * Declares an empty interface holding an empty nested Event interface.
 */
package jallania.callback;

public interface Observer {
    interface Event {

    }
}
