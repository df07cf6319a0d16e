/*
 * Glide cache key wrapping a long: equality and hashing follow the value, and the disk cache key
 * is digested from the value's bytes.
 */
package app.camera;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class LongKey implements Key {
    private final long value;

    public LongKey(long value) {
        this.value = value;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // ByteBuffer is big-endian by default; the long fills the first 8 of 12 bytes, and the
        // whole array is digested.
        messageDigest.update(ByteBuffer.allocate(12).putLong(value).array());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || LongKey.class != o.getClass()) {
            return false;
        }
        LongKey longKey = (LongKey) o;
        return value == longKey.value;
    }

    @Override
    public int hashCode() {
        // Same folding of high and low 32 bits as Long.hashCode.
        return (int) (value ^ (value >>> 32));
    }
}
