/*
 * Declares an empty interface with no members to implement.
 */
package app.forum.feed;

public interface ForumMarker {
}
