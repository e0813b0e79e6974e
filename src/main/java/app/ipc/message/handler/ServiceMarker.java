/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package app.ipc.message.handler;

public class ServiceMarker {
}
