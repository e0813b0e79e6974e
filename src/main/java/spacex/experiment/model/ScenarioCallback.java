/*
 * Declares an empty public interface in the scenario model package.
 */
package spacex.experiment.model;

public interface ScenarioCallback {
}
