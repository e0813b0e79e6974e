/*
 * The three states a Resource can take, one for each of its success, error and loading factories.
 */
package app.feed.state;

public enum ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING
}
