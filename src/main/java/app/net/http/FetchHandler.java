/*
 * Declares an empty interface; NetworkMonitor keeps its manager typed as this.
 */
package app.net.http;

public interface FetchHandler {
}
