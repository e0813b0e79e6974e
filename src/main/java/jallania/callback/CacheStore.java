/*
 * Declares an empty interface with no members to implement.
 */
package jallania.callback;

public interface CacheStore {
}
