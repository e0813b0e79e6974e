/*
 * Serializes a tree of nodes and value elements into a DataOutput by depth-first recursion:
 * encodeNode writes a node's frame and walks its children, handing nested nodes back to itself and
 * values to encodeValue, and both use writeDescriptor for the length-prefixed descriptor. Nothing
 * is buffered, so an exception partway through leaves a partly written stream.
 */
package app.javamodel.codec;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.tree.codec.TreeElement;
import app.tree.codec.TreeNode;

/**
 * Writes a node in the form TreeDecoder reads: 1024, the node's tag, id and descriptor, then its
 * children in order (nodes the same way, values as their type, id, descriptor and value), then
 * -1024.
 */
public class NodeEncoder {

    /**
     * The id and descriptor come from the caller, not from the node, so a root can be written
     * under any id; ids are written as shorts, keeping only the low 16 bits.
     */
    public static void encodeNode(int id, Object descriptor, TreeNode node, DataOutput out) throws IOException {
        out.writeInt(1024);
        out.writeInt(node.tag);
        out.writeShort(id);
        writeDescriptor(out, descriptor);
        for (Object child : node.children) {
            if (child instanceof TreeNode) {
                TreeNode childNode = (TreeNode) child;
                // Nested nodes supply their own id and descriptor.
                encodeNode(childNode.mId, childNode.getDescriptor(), childNode, out);
            } else if (child != null) {
                // Null children are skipped and leave nothing in the output.
                encodeValue((TreeElement) child, out);
            }
        }
        // The -1024 marker tells a reader where this node's children stop.
        out.writeInt(-1024);
    }

    static void encodeValue(TreeElement element, DataOutput out) throws IOException {
        int type = element.tag;
        Object value = element.mValue;
        out.writeInt(type);
        out.writeShort(element.mId);
        writeDescriptor(out, element.getDescriptor());
        // A null value is written as zero or false, so a reader cannot tell it from a real zero.
        switch (type) {
            case 1: case 2: case 3: case 4: case 5:
                out.writeInt(value == null ? 0 : ((Number) value).intValue());
                break;
            case 9: case 10:
                out.writeLong(value == null ? 0L : ((Number) value).longValue());
                break;
            case 11:
                out.writeBoolean(value != null && (Boolean) value);
                break;
            case 12: {
                byte[] data = element.valueBytes();
                // A zero length alone is ambiguous, so a second short separates the cases: null
                // gives 0,0 and an empty array gives 0,1, while a 3-byte array gives 3 followed by
                // its bytes.
                if (data == null || data.length == 0) {
                    out.writeShort(0);
                    out.writeShort(data == null ? 0 : 1);
                } else {
                    out.writeShort(data.length);
                    out.write(data);
                }
                break;
            }
            // Same scheme as type 12, with int-sized length and marker fields.
            case 13: {
                byte[] data = element.valueBytes();
                if (data == null || data.length == 0) {
                    out.writeInt(0);
                    out.writeInt(data == null ? 0 : 1);
                } else {
                    out.writeInt(data.length);
                    out.write(data);
                }
                break;
            }
            case 14:
                out.writeDouble(value == null ? 0d : ((Number) value).doubleValue());
                break;
            case 15:
                out.writeFloat(value == null ? 0f : ((Number) value).floatValue());
                break;
            case 16:
                out.writeShort(value == null ? 0 : ((Number) value).shortValue());
                break;
            case 17:
                out.writeByte(value == null ? 0 : ((Number) value).byteValue());
                break;
            // Any other tag throws after the tag, id and descriptor were already written.
            default:
                throw new IOException("unknown value type " + type);
        }
    }

    static void writeDescriptor(DataOutput out, Object descriptor) throws IOException {
        // Byte arrays are written as they are and other objects as their toString in UTF-8; for
        // example the string "ab" becomes length 2 and its two bytes, while null and empty both
        // become a single 0 length.
        byte[] bytes = descriptor instanceof byte[] ? (byte[]) descriptor
                : descriptor == null ? null : descriptor.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes == null || bytes.length == 0) {
            out.writeShort(0);
        } else {
            out.writeShort(bytes.length);
            out.write(bytes);
        }
    }
}
