package app.tree.codec;

import java.io.OutputStream;

public class GrowableByteStream extends OutputStream {

    /**
     * The buffer where data is stored. Its capacity is initially 32 bytes,
     * though its size increases if necessary.
     */
    public byte buf[] = new byte[32];

    /**
     * The number of valid bytes in the buffer.
     */
    public int count;

    /**
     * When set, the buffer is not grown before writes.
     */
    public boolean fixedCapacity = false;

    /**
     * Increases the capacity if necessary to ensure that it can hold
     * at least the number of elements specified by the minimum
     * capacity argument.
     *
     * @param minCapacity the desired minimum capacity.
     */
    public final void ensureCapacity(int minCapacity)
    {
        // overflow-conscious code
        if (minCapacity - buf.length > 0) {
            int oldCapacity = buf.length;
            int newCapacity = oldCapacity << 1;
            if (newCapacity - minCapacity < 0)
                newCapacity = minCapacity << 1;
            if (newCapacity < 0) {
                if (minCapacity < 0) // overflow
                    throw new OutOfMemoryError();
                newCapacity = Integer.MAX_VALUE;
            }
            byte[] copy = new byte[newCapacity];
            System.arraycopy(buf, 0, copy, 0, Math.min(buf.length, newCapacity));
            buf = copy;
        }
    }
    
    /**
     * Closing this stream has no effect. The methods in
     * this class can be called after the stream has been closed.
     */
    public void close() {
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this output stream and the valid contents of the buffer
     * have been copied into it.
     *
     * @return  the current contents of this output stream, as a byte array.
     */
    public synchronized byte toByteArray()[] {
        byte[] copy = new byte[count];
        System.arraycopy(buf, 0, copy, 0, count);
        return copy;
    }


    /**
     * Converts the buffer's contents into a string decoding bytes using the
     * platform's default character set. The length of the new <tt>String</tt>
     * is a function of the character set, and hence may not be equal to the
     * size of the buffer.
     *
     * <p> This method always replaces malformed-input and unmappable-character
     * sequences with the default replacement string for the platform's
     * default character set. The {@linkplain java.nio.charset.CharsetDecoder}
     * class should be used when more control over the decoding process is
     * required.
     *
     * @return String decoded from the buffer's contents.
     */
    public synchronized String toString()
    {
        return new String(buf, 0, count);
    }

    /**
     * Writes the specified byte to this byte array output stream.
     *
     * @param   b   the byte to be written.
     */
    public synchronized void write(int b)
    {
        if (!fixedCapacity) {
            ensureCapacity(count + 1);
        }
        buf[count] = (byte) b;
        count += 1;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this byte array output stream.
     *
     * @param   b     the data.
     * @param   off   the start offset in the data.
     * @param   len   the number of bytes to write.
     */
    public synchronized void write(byte b[], int off, int len)
    {
        if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) - b.length > 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (!fixedCapacity) {
            ensureCapacity(count + len);
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }
}
