/*
 * Rebuilds a tree of TreeNode and TreeElement objects from a compact binary stream. readIndexTable
 * must run first: it reads the table that maps stream index values to type codes, fixes how many
 * bytes each index takes, and then passes the first tag of the main record to readEntries.
 * readEntries walks the tag stream recursively, calling readNodeHeader for each nested tree and
 * reading values inline. The depth counters and root field are shared by all nested calls, and a
 * group's handler reads root right after its nested call returns.
 */
package app.tree.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CompactTreeDecoder {

    /**
     * Maps an index value read from the stream to the type code of the node it starts;
     * readIndexTable fills it and sizes it to the number of records.
     */
    public int[] indexTable = null;
    /**
     * Bytes per index value, 1 to 4, chosen by readIndexTable from the table size and used by
     * readNodeHeader to read each node's index.
     */
    public byte indexWidth = 0;
    /**
     * Open group and tree counts across all nested readEntries calls; the call that entered the
     * outermost group or tree stops once its counter is back at 0.
     */
    public int groupDepth = 0;
    public int nodeDepth = 0;
    /**
     * Set by every leave tag to the node the finished call was building, or for a group to the
     * last tree it read; the enter-group case copies from it.
     */
    public TreeNode root = null;


    /**
     * Reads a node's index in indexWidth bytes, high byte first, maps it through indexTable to a
     * type and builds an empty node. With onlyValue the id is not in the stream and stays 0. Type
     * 51 is followed by an int child count used as the list's starting capacity; other types get
     * the default capacity. Example: with indexWidth 2, bytes 0x01 0x2C give index 300, and
     * indexTable[300] is the type.
     */
    public final TreeNode readNodeHeader(DataInputStream input, boolean onlyValue) throws IOException {
        int indexValue = 0;
        switch (indexWidth) {
            case 1:
                indexValue = input.read();
                break;

            case 2:
                indexValue = (input.read() << 8 & 0xFF00) | (input.read() << 0 & 0xFF);
                break;

            case 3:
                indexValue = (input.read() << 16 & 0xFF0000) | (input.read() << 8 & 0xFF00) | (input.read() << 0 & 0xFF);
                break;

            case 4:
                indexValue = input.readInt();
                break;
        }

        // Rejects indexes outside the table, including the -1 that read() returns at end of stream
        // for a one-byte index.
        if (indexValue < 0 || indexValue >= indexTable.length)
            throw new IOException("Index out of range: " + indexValue);
        int type = indexTable[indexValue];

        TreeElement child = null;
        short nId = 0;

        if (!onlyValue)
            nId = input.readShort();        //Id of the element

        if (type == 51) {
            int size = input.readInt(); // to help avoid the reallocate of ArrayList when insert children
            child = new TreeNode(nId, null, 3, 51, size);
        } else
            child = new TreeNode(nId, null, 1, type);

        return (TreeNode) child;
    }


    /**
     * Reads entries into the given node until the matching leave tag.
     * Returns 8 when the entries ended with tag 10, else 0.
     */
    public byte readEntries(DataInputStream input, TreeNode parent, boolean isGroupLeadingTree, boolean readAheadInfo, byte gTagAhead) throws IOException {

        // loop ends the while; leftTree records a tag 10 so that this call returns 8; leadingArray
        // marks that the group being entered came from tag 5.
        boolean loop = false;
        boolean leftTree = false;
        boolean leadingArray = false;
        ArrayList<TreeNode> groupStack = null; //As a group stack when start record flag appears in the buffers

        // The read-ahead tag comes either from the caller or from a nested call that reported tag
        // 10, in which case it is 8.
        while (!loop) {

            // a tag already read ahead is handled without reading a new one
            if (!readAheadInfo)
                gTagAhead = input.readByte();

            switch (gTagAhead) {

                case 1: // enter a tree
                    // Inside a group each tree is read with its id and its own entries but is not
                    // added to parent; it links to the previous tree of the group through its
                    // parent field and is pushed, so the last one read becomes root at tag 8.
                    if (isGroupLeadingTree) {
                        if (groupStack == null) {
                            groupStack = new ArrayList<>();
                        }

                        TreeNode gParent = readNodeHeader(input, false);
                        nodeDepth++;

                        // A nested result of 8 means the tree closed with tag 10, which also
                        // closes the enclosing group, so the next pass handles a leave-group tag 8
                        // without reading one from the stream.
                        if (8 == readEntries(input, gParent, false, false, (byte)0)) {
                            readAheadInfo = true;
                            gTagAhead = 8;
                        } else {
                            readAheadInfo = false;
                        }

                        if (!groupStack.isEmpty()) {
                            TreeNode top = groupStack.get(groupStack.size() - 1);
                            gParent.parent = top;
                        }

                        groupStack.add(gParent);
                    } else {
                        // A nodeless-leaf parent has children whose ids are absent from the
                        // stream, so the header is read with onlyValue and the id stays 0.
                        TreeNode node = readNodeHeader(input, parent == null ? false : parent.isNodelessLeaf());
                        if(parent != null) {
                            parent.addChild(node);
                        }

                        ++nodeDepth;
                        if (8 == readEntries(input, node, false, false, (byte)0)) {
                            readAheadInfo = true;
                            gTagAhead = 8;
                        } else {
                            readAheadInfo = false;
                        }

                        // Only the call that entered a top-level tree sees nodeDepth back at 0:
                        // the outermost call raises it to 1, the child call lowers it to 0 on tag
                        // 2, and this loop then ends.
                        if (nodeDepth == 0)
                            loop = true;
                    }
                    break;

                // Tag 5 enters a group like tag 4, but the nested call starts as if tag 1 had
                // already been read.
                case 5:
                    leadingArray = true;
                    // fall through
                case 4: // enter a group
                    groupDepth++;
                    // a leading array starts with a tree entry whose tag is not in the stream
                    if (8 == readEntries(input, parent, true, leadingArray, (byte) (leadingArray ? 1 : 0))) {
                        readAheadInfo = true;
                        gTagAhead = 8;
                    } else {
                        readAheadInfo = false;
                    }

                    leadingArray = false;

                    // root now holds the last tree read in the group, or parent itself for an
                    // empty group, so parent takes over that tree's children and its link to the
                    // previous tree.
                    if(parent != null) {
                        parent.children = root.children;
                        parent.parent = root.parent;
                    }

                    // Only the outermost group, back at depth 0, ends this call; deeper groups
                    // keep reading.
                    if (groupDepth == 0) {
                        loop = true;
                    }
                    break;

                // Ends the tree like tag 2, but the returned 8 makes the caller treat its next tag
                // as 8 as well.
                case 10: // leave a tree and report it to the caller
                    leftTree = true;
                    nodeDepth--;
                    root = parent;
                    readAheadInfo = false;
                    loop = true;
                    break;

                case 2: // leave a tree
                    nodeDepth--;
                    root = parent;
                    readAheadInfo = false;
                    loop = true;
                    break;

                case 8: // leave a group
                    --groupDepth;
                    // A group-reading call leaves root at the last tree it pushed; without a group
                    // stack root is the parent passed in.
                    root = (groupStack == null || groupStack.isEmpty()) ? parent : groupStack.get(groupStack.size() - 1);
                    readAheadInfo = false;
                    loop = true;
                    break;

                case 0: // a value entry
                    // The type is a single byte here; the id follows unless parent is a nodeless
                    // leaf, and then the value in the width its type needs.
                    int type = input.read();
                    short nId = 0;

                    if(!parent.isNodelessLeaf()) {
                        nId = input.readShort();
                    }

                    TreeElement child = null;

                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            int vInt = input.readInt();
                            child = new TreeElement(nId, null, 1, type, vInt);
                            break;

                        case 9:
                        case 10:
                            long vLong = input.readLong();
                            child = new TreeElement(nId, null, 1, type, vLong);
                            break;

                        case 11:
                            boolean vbool = input.readBoolean();
                            child = new TreeElement(nId, null, 1, type, vbool);
                            break;

                        case 12:
                            short length = input.readShort();
                            char[] data = null;

                            // A zero length is followed by a short flag: 0 means null, 1 means an
                            // empty array, and any other flag also leaves the value null.
                            if(length == 0) {
                                short flag = input.readShort();
                                if(flag == 0) {
                                    // NULL
                                    data = null;
                                }
                                else if(flag == 1) {
                                    //Empty array
                                    data = new char[0];
                                }
                            }
                            else {
                                if (length < 0)
                                    throw new IOException("Invalid char array length: " + length);
                                data = new char[length];

                                // two bytes per char, high byte first
                                byte[] bytesLocal = new byte[length*2];
                                input.readFully(bytesLocal, 0, bytesLocal.length);

                                for(int i = 0;i < length ;i++) {
                                    // Rebuilds each char from two big-endian bytes, for example
                                    // 0x00 0x41 gives 'A'.
                                    data[i] = (char)((bytesLocal[2*i] << 8 & 0xFF00) | (bytesLocal[2*i + 1] << 0 & 0x00FF));
                                }
                            }

                            child = new TreeElement(nId, null, 1, type,  (data == null?null: new String(data)));
                            break;

                        case 13:
                            int dataLength = input.readInt();
                            byte[] dataI = null;
                            // Same zero-length flag as type 12 but read as an int; a null array is
                            // still wrapped in ByteData, so the element value itself is not null.
                            if(dataLength == 0) {
                                int flag = input.readInt();
                                if(flag == 0) {
                                    // NULL
                                    dataI = null;
                                }
                                else if(flag == 1) {
                                    //Empty array
                                    dataI = new byte[0];
                                }
                            }
                            else {
                                dataI = readByteArray(input, dataLength);
                            }
                            child = new TreeElement(nId, null, 1, type,  new ByteData(dataI));
                            break;

                        case 14:
                            double vDouble = input.readDouble();
                            child = new TreeElement(nId, null, 1, type, vDouble);
                            break;

                        case 15:
                            float vFloat = input.readFloat();
                            child = new TreeElement(nId, null, 1, type, vFloat);
                            break;

                        case 16:
                            short vShort = input.readShort();
                            child = new TreeElement(nId, null, 1, type, vShort);
                            break;

                        case 17:
                            byte vByte = input.readByte();
                            child = new TreeElement(nId, null, 1, type, new Byte(vByte));
                            break;
                    }

                    parent.addChild(child);
                    readAheadInfo = false;
                    break;

                default:
                    // other tags are ignored
                    readAheadInfo = false;
                    break;
            }
        }

        // Reports only whether this call itself ended on tag 10; results of nested calls are
        // consumed by this call's own checks.
        if (leftTree)
            return 8;
        return 0;
    }

    /**
     * Reads an int record count, then that many records of an int type code followed by a key
     * whose width grows with the count: 1 byte up to 256 records, 2 up to 65535, 3 up to 16777216,
     * else 4; for example 300 records use 2-byte keys. Each key must lie in 0 to count-1; if keys
     * repeat the later record wins and slots no record names keep type 0.
     */
    public void readIndexTable(DataInputStream input, TreeNode root) throws IOException {

        //Parsing the Index Table Records
        int size = input.readInt();
        if (size < 0)
            throw new IOException("Invalid index table size: " + size);
        // Starts with at most 256 slots and lets addIndexEntry grow it, so a large declared count
        // is allocated only as records are read.
        long[] entries = new long[Math.min(size, 0x100)];

        if (size <= 0x100) {
            this.indexWidth = 1;
            int value;
            int key;

            for (int i = 0; i < size; ++i) {
                value = input.readInt();
                key = input.read() & 0xFF; // read as single byte
                entries = addIndexEntry(entries, i, key, value, size);
            }
        } else if (size <= 0xFFFF) {
            this.indexWidth = 2;
            int value;
            int key;

            for (int i = 0; i < size; ++i) {
                value = input.readInt();
                key = (input.read() << 8 & 0xFF00) | (input.read() << 0 & 0xFF); // read as double byte
                entries = addIndexEntry(entries, i, key, value, size);
            }
        } else if (size <= 0x1000000) {
            this.indexWidth = 3;
            int value;
            int key;

            for (int i = 0; i < size; ++i) {
                value = input.readInt();
                // read as 3 bytes
                key = (input.read() << 16 & 0xFF0000) | (input.read() << 8 & 0xFF00) | (input.read() << 0 & 0xFF);
                entries = addIndexEntry(entries, i, key, value, size);
            }
        } else {
            this.indexWidth = 4;
            int value;
            int key;

            for (int i = 0; i < size; ++i) {
                value = input.readInt();
                key = input.readInt(); //read as 4 bytes
                entries = addIndexEntry(entries, i, key, value, size);
            }
        }

        // Unpacks each record: the high 32 bits give the slot, the low 32 bits the type code
        // stored there.
        this.indexTable = new int[size];
        for (int i = 0; i < size; ++i) {
            long entry = entries[i];
            indexTable[(int) (entry >>> 32)] = (int) entry;
        }

        //Read the main record
        readEntries(input, root, false, true, input.readByte());
    }

    /**
     * Packs key into the high half and value into the low 32 bits, masked so a negative value does
     * not overwrite the key. Growth doubles to at least 16 and never past size: for 1000 records
     * the array goes 256, 512, 1000.
     */
    private static long[] addIndexEntry(long[] entries, int i, int key, int value, int size) throws IOException {
        if (key < 0 || key >= size)
            throw new IOException("Index key out of range: " + key);
        if (i >= entries.length)
            entries = Arrays.copyOf(entries, (int) Math.min((long) size, Math.max(16L, (long) entries.length * 2)));
        entries[i] = ((long) key << 32) | (value & 0xFFFFFFFFL);
        return entries;
    }

    /**
     * Reads exactly length bytes, doubling the buffer from at most 8192 up to length: 20000 bytes
     * are read as 8192, then up to 16384, then up to 20000. If the stream ends first, readFully
     * throws EOFException.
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
