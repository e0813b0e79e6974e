/*
 * Declares an empty interface, so implementing it adds no methods to a class.
 */
package app.detail;

public interface DetailCallback {
}
