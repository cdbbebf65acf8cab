/*
 * Checks that a BufferPool of two 16-byte buffers hands out two distinct Buffer2s, gives null when
 * both are in use, and hands back the same Buffer2 after markFree.
 */
package app.pool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BufferPoolTest {

    @Test
    public void handsOutFreeBuffersUntilAllAreUsedAndReusesFreedOnes() {
        BufferPool pool = new BufferPool(2, 16);
        Buffer2 first = pool.acquire();
        Buffer2 second = pool.acquire();
        assertNotNull(first);
        assertNotNull(second);
        assertNotSame(first, second);
        assertNull(pool.acquire());

        first.markFree();
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }
}
