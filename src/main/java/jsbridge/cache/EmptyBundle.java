/*
 * Has no members; WebResourceCache's singleton passes null of this type.
 */
package jsbridge.cache;

public class EmptyBundle {
}
