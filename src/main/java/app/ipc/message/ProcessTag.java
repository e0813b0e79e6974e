/*
 * Marker interface without members, implemented by ProcessManagerBase.
 */
package app.ipc.message;

public interface ProcessTag {
}
