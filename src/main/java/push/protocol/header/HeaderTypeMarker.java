/*
 * Marker interface with no methods; it declares nothing for implementers.
 */
package push.protocol.header;

public interface HeaderTypeMarker {
}
