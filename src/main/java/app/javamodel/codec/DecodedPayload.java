package app.javamodel.codec;

import java.io.File;
import java.util.Arrays;

import push.protocol.header.MessageHeader;

/**
 * A stored record's body: the bytes after its header, with the header's format (0 compact, 1
 * tree).
 */
public class DecodedPayload {
    public final byte format;
    public final byte[] mData;
    public final File tempFile;

    public DecodedPayload(byte format, byte[] payload, File tempFile) {
        this.format = format;
        this.mData = payload == null || payload.length < MessageHeader.LENGTH ? null
                : Arrays.copyOfRange(payload, MessageHeader.LENGTH, payload.length);
        this.tempFile = tempFile;
    }
}
