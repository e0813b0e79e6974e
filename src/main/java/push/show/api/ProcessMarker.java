/*
 * Empty marker interface with no methods; implementing it adds no behavior.
 */
package push.show.api;

public interface ProcessMarker {
}
