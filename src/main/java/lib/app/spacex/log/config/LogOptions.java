/*
 * Memberless options type, passed as null when ConfigHolder's shared instance is built.
 */
package lib.app.spacex.log.config;

public class LogOptions {
}
