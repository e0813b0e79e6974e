package app.tree.codec;

/**
 * Base of the beans that read themselves from a decoded tree (enter) and write themselves into a
 * node (leave). A bean's tag holds its kind in the top byte and its type hash below, offset by 100.
 */
public abstract class TreeBase extends TreeCursor {

    public static int computeTag(int kind, int typeHash) {
        return ((kind << 24) | (typeHash & 0xFFFFFF)) + 100;
    }

    public boolean parseNode(TreeNode node) {
        return enter(node);
    }
}
