/*
 * Memberless interface that types the external config store passed through SpacexConfig.
 */
package lib.app.spacex.api;

public interface ConfigStore {
}
