/*
 * Empty marker type for the experiment handler, which the manager casts to CommonParams.
 */
package app.experiment;

public interface ConfigMarker {
}
