package app.tree.codec;

import java.nio.charset.StandardCharsets;

/**
 * A byte-array value of the tree (type 12 and 13 entries), read back as UTF-8 text.
 */
public class ByteData {

    public final byte[] data;

    public ByteData(byte[] data) {
        this.data = data;
    }

    public static ByteData fromBytes(byte[] data) {
        return new ByteData(data);
    }

    public static ByteData fromString(String text) {
        return new ByteData(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public String toString() {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
