/*
 * Holds a direct ByteBuffer that is reused across fills. prepareBuffer sizes it, clear resets it
 * along with the inherited state, and release hands this object to the pool.
 */
package unnamed;

import androidx.annotation.Nullable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PooledByteBuffer extends s68 {
    public final spa<?, PooledByteBuffer, ?> pool;

    @Nullable
    public ByteBuffer buffer;

    public PooledByteBuffer(spa<?, PooledByteBuffer, ?> pool) {
        this.pool = pool;
    }

    @Override
    public void clear() {
        super.clear();

        if (this.buffer != null) {
            ((Buffer) this.buffer).clear();
        }
    }

    /**
     * Capacity only grows. At capacity 4096, a request for 1000 keeps the buffer with limit 1000,
     * while a request for 8192 allocates a new buffer and drops the old contents.
     */
    public ByteBuffer prepareBuffer(long timeUs, int requiredByteCount) {
        this.timeUs = timeUs;
        if (this.buffer == null || this.buffer.capacity() < requiredByteCount) {
            this.buffer = ByteBuffer.allocateDirect(requiredByteCount).order(ByteOrder.nativeOrder());
        }

        ((Buffer) this.buffer).position(0);
        ((Buffer) this.buffer).limit(requiredByteCount);
        return this.buffer;
    }

    @Override
    public void release() {
        this.pool.r(this);
    }
}
