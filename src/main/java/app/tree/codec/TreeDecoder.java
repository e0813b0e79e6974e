/*
 * Rebuilds a tree of TreeNode and TreeElement objects from a verbose stream in which every tag and
 * type is an int, every id a short, and every node and value carries a description prefixed by a
 * short length. readNodes reads tags recursively, one call per open tree or group, while
 * groupDepth, nodeDepth and root are shared by all nested calls; root is set by each leave tag and
 * read by the enter-group case right after its nested call. Unlike CompactTreeDecoder it needs no
 * index table, and an unknown value type stops decoding with an IOException.
 */
package app.tree.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;

public class TreeDecoder {

    /**
     * Open group and tree counts across nested readNodes calls; the call that entered the
     * outermost group or tree stops when its counter returns to 0.
     */
    public int groupDepth = 0;
    public int nodeDepth = 0;
    /**
     * Last node finished by a leave tag: the current parent for a tree, or the last tree read for
     * a group.
     */
    public TreeNode root = null;

    /**
     * Reads tags until this call's own leave tag. Example: 1024, type 7, id 2, description length
     * 0, then value tag 1, id 3, description length 0, int 42, then -1024 adds to parent a node
     * with id 2 whose only value, id 3, lands at index 3 after null slots 0 to 2.
     */
    public void readNodes(DataInputStream input, TreeNode parent, boolean isGroupLeadingTree) throws IOException {

        Stack<TreeNode> groupStack = null; //As a group stack when start record flag appears in the buffers

        boolean loop = false;
        int type;
        short nId;
        byte[] desc = null;
        TreeNode child;

        while (!loop) {
            type = input.readInt();
            switch (type) {
                case 1024: // enter a child node
                    // In a group each tree is read but not added to parent; it is chained to the
                    // previous tree through its parent field and pushed, so the last one becomes
                    // root at tag -2048.
                    if (isGroupLeadingTree) {
                        if (groupStack == null) {
                            groupStack = new Stack<TreeNode>();
                        }
                        // entering a group, so don't set the current node, use a kept group as the current node.
                        // First read the record type.
                        type = input.readInt();

                        nId = input.readShort();        //Id of the element
                        desc = readBytes(input);        //description of the element

                        child = new TreeNode(nId, desc, 1, type);

                        nodeDepth++;
                        readNodes(input, child, false); //we should continue in this group

                        // Link the new node to the previous node of the group
                        if (!groupStack.empty()) {
                            TreeNode top = groupStack.peek();
                            child.parent = top;
                        }

                        groupStack.push(child);
                    }
                    else {
                        // First read the record type.
                        type = input.readInt();

                        nId = input.readShort();        //Id of the element
                        desc = readBytes(input);        //description of the element

                        child = new TreeNode(nId, desc, 1, type);

                        if(parent != null) {
                            parent.addChild(child);
                        }

                        nodeDepth++;
                        readNodes(input, child, false);

                        // Only the call that entered a top-level tree sees nodeDepth back at 0 and
                        // stops; nested callers keep reading until their own leave tag.
                        if (nodeDepth == 0)
                            loop = true;
                    }
                    break;


                case 2048: // enter a group
                    groupDepth++;
                    readNodes(input, parent, true);

                    // root is now the last tree read in the group, or parent for an empty group,
                    // so parent takes over its children and its previous-tree link.
                    if (parent != null) {
                        parent.children = root.children;
                        parent.parent = root.parent;
                    }

                    if (groupDepth == 0) {
                        loop = true;
                    }
                    break;


                case -1024: // leave a child node
                    --nodeDepth;
                    loop = true;
                    this.root = parent;
                    break;
                case -2048: // leave a group
                    --groupDepth;
                    loop = true;
                    this.root = (groupStack == null || groupStack.empty()) ? parent : groupStack.peek();
                    break;

                // Any other tag is itself the value's type, followed by id, description and the
                // value.
                default: // a value of the given type
                    TreeElement element = null;
                    nId = input.readShort();        //Id of the element

                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5: {
                            desc = readBytes(input);        //description of the element
                            int value = input.readInt();
                            element = new TreeElement(nId, desc, 1, type, value);
                            break;
                        }

                        case 9:
                        case 10: {
                            desc = readBytes(input);
                            long value = input.readLong();
                            element = new TreeElement(nId, desc, 1, type, value);
                            break;
                        }

                        case 11: {
                            desc = readBytes(input);
                            boolean value = input.readBoolean();
                            element = new TreeElement(nId, desc, 1, type, value);
                            break;
                        }

                        case 12: {
                            desc = readBytes(input);
                            short charVal = input.readShort();
                            byte[] data = null;
                            // A zero length is followed by a short flag: 0 gives null, 1 an empty
                            // array, any other flag also null. Unlike the compact format, the
                            // bytes stay raw and are not turned into chars.
                            if(charVal == 0) {
                                short flag = input.readShort();
                                if(flag == 0) {
                                    // NULL
                                    data = null;
                                }
                                else if(flag == 1) {
                                    //Empty array
                                    data = new byte[0];
                                }
                            }
                            else {
                                if (charVal < 0)
                                    throw new IOException("Invalid byte array length: " + charVal);
                                data = new byte[charVal];
                                input.readFully(data, 0, data.length); //No conversion of string from byte array to  unicode string
                            }
                            // A null array gives a null element value rather than an empty
                            // ByteData.
                            element = new TreeElement(nId, desc, 1, type, data == null?null: new ByteData(data));
                            break;
                        }

                        case 13: {
                            desc = readBytes(input);
                            int length = input.readInt();
                            byte[] data = null;
                            // Same zero-length flag as type 12, read as an int.
                            if(length == 0) {
                                int flag = input.readInt();
                                if(flag == 0) {
                                    // NULL
                                    data = null;
                                }
                                else if(flag == 1) {
                                    //Empty array
                                    data = new byte[0];
                                }
                            }
                            else {
                                data = readByteArray(input, length);
                            }
                            element = new TreeElement(nId, desc, 1, type, data == null?null: new ByteData(data));
                            break;
                        }

                        case 14: {
                            desc = readBytes(input);
                            double value = input.readDouble();
                            element = new TreeElement(nId, desc, 1, type, value);
                            break;
                        }

                        case 15: {
                            desc = readBytes(input);
                            float value = input.readFloat();
                            element = new TreeElement(nId, desc, 1, type, value);
                            break;
                        }

                        case 16: {
                            desc = readBytes(input);
                            short value = input.readShort();
                            element = new TreeElement(nId, desc, 1, type, value);
                            break;
                        }

                        case 17: {
                            desc = readBytes(input);
                            byte value = input.readByte();
                            element = new TreeElement(nId, desc, 1, type, new Byte(value));
                            break;
                        }

                        default:
                            throw new IOException("Unknown element type: " + type);
                    }

                    // parent must be non-null for a value entry; addChild places the element at
                    // the index of its id.
                    parent.addChild(element);
            }
        }
    }

    /**
     * A length of 0 gives null, so an empty description and a missing one read the same.
     */
    public final byte[] readBytes(DataInputStream input) throws IOException {
        short cnt = input.readShort();

        if (cnt == 0)
            return null;
        if (cnt < 0)
            throw new IOException("Invalid byte array length: " + cnt);

        byte[] result = new byte[cnt];
        input.readFully(result, 0, result.length);
        return result;
    }

    /**
     * Reads exactly length bytes, doubling the buffer from at most 8192 up to length, so a length
     * larger than the rest of the stream ends in EOFException after allocating at most about twice
     * what was read.
     */
    private static byte[] readByteArray(DataInputStream input, int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid byte array length: " + length);
        // the array grows as data arrives rather than being allocated at the declared length up front
        byte[] data = new byte[Math.min(length, 8192)];
        int filled = 0;
        while (filled < length) {
            if (filled == data.length)
                data = Arrays.copyOf(data, (int) Math.min((long) length, (long) data.length * 2));
            input.readFully(data, filled, data.length - filled);
            filled = data.length;
        }
        return data;
    }
}
