package app.tree.codec;

import java.nio.charset.StandardCharsets;

/**
 * One entry of a decoded tree: its id within the parent, its descriptor (the name, as bytes from
 * the stream or as a String), its label (1 value or plain node, 3 list), its type tag and its value
 * (Integer, Long, Boolean, ByteData, String, Double, Float, Short or Byte). TreeNode extends it.
 */
public class TreeElement implements Cloneable {

    public int mId;
    public Object name;
    public String structName;
    public int mLabel;
    public int tag;
    public Object mValue;
    public int mChildSequence;

    public TreeElement(int id, Object name, int label, int tag, Object value) {
        this(id, name, null, label, tag, value);
    }

    public TreeElement(int id, Object name, String structName, int label, int tag, Object value) {
        this.mId = id;
        this.name = name;
        this.structName = structName;
        this.mLabel = label;
        this.tag = tag;
        this.mValue = value;
    }

    public String getDescriptor() {
        if (name instanceof byte[]) {
            return new String((byte[]) name, StandardCharsets.UTF_8);
        }
        return name == null ? null : name.toString();
    }

    public int getLabel() {
        return mLabel;
    }

    public int getChildSequence() {
        return mChildSequence;
    }

    /** A list node (tag 51) holds its entries without ids. */
    public boolean isNodelessLeaf() {
        return tag == 51;
    }

    public boolean hasValue() {
        return mValue != null;
    }

    public byte[] valueBytes() {
        if (mValue instanceof ByteData) {
            return ((ByteData) mValue).getBytes();
        }
        if (mValue instanceof String) {
            return ((String) mValue).getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    public TreeElement copy() {
        TreeElement e = new TreeElement(mId, name, structName, mLabel, tag, mValue);
        e.mChildSequence = mChildSequence;
        return e;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
