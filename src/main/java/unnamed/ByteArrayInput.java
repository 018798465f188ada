/*
 * Serves the UTF-8 bytes of a string through ReadableInput as a forward-only cursor. read copies
 * bytes from position onward and advances it, while hasRemaining, size and tell report against the
 * same array. Every accessor locks the instance, so other threads see a read and its position
 * update as one step.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class ByteArrayInput implements ReadableInput {
    /**
     * Counts bytes, not characters: size reports the encoded length, so "é" counts as 2.
     */
    public final byte[] data;
    public int position;

    public ByteArrayInput(String str) {
        this.data = str.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public final void reset() {
        synchronized (this) {
        }
    }

    @Override
    public final void close() {
        synchronized (this) {
        }
    }

    @Override
    public final boolean hasRemaining() {
        boolean remaining;
        synchronized (this) {
            int current = this.position;
            byte[] bytes = this.data;
            remaining = current < bytes.length;
        }
        return remaining;
    }

    @Override
    public final int read(byte[] buffer, int offset, int count) {
        synchronized (this) {
            if (!(buffer.length - offset >= count)) {
                throw new IllegalArgumentException("Buffer length too small.");
            }
            if (count == 0) {
                return 0;
            }
            int current = this.position;
            byte[] bytes = this.data;
            // At the end of the data read returns 0, the same as for an empty request;
            // hasRemaining tells the two apart.
            if (current == bytes.length) {
                return 0;
            }
            // E.g. with 10 bytes, position 7 and count 5, toRead is 3, bytes 7 to 9 are copied and
            // position ends at 10.
            int toRead = Math.min(count, bytes.length - current);
            if (toRead <= 0) {
                return toRead;
            }
            int copied = 0;
            do {
                byte[] source = this.data;
                int index = this.position;
                buffer[offset + copied] = source[index];
                this.position = index + 1;
                copied++;
            } while (copied < toRead);
            return toRead;
        }
    }

    @Override
    public final long size() {
        long length;
        synchronized (this) {
            length = this.data.length;
        }
        return length;
    }

    @Override
    public final long tell() {
        long current;
        synchronized (this) {
            current = this.position;
        }
        return current;
    }
}
