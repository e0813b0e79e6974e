/*
 * Marker interface with no members, nesting an empty Tag interface.
 */
package app.reader.state;

public interface ReaderTags {

    interface Tag {
    }
}
