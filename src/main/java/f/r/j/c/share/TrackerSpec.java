/*
 * Declares an empty interface, so implementing it adds no behavior.
 */
package f.r.j.c.share;

public interface TrackerSpec {
}
