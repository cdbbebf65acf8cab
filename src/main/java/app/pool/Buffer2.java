/*
 * Wraps one byte array with an in-use flag that a pool sets and clears; length is captured once
 * from the array, and four public offsets start at zero.
 */
package app.pool;

public class Buffer2 {

    private boolean inUse = false;
    private byte[] data;
    public int length;
    public long firstOffset;
    public long secondOffset;
    public long thirdOffset;
    public long fourthOffset;


    public Buffer2(byte[] _data) {
        data = _data;
        length = _data.length;
        firstOffset = secondOffset = thirdOffset = fourthOffset = 0;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * length keeps its old value after the array is dropped.
     */
    public void clearData() {
        data = null;
    }

    public byte[] getData() {
        return data;
    }

    public void markInUse() {
        inUse = true;
    }

    public void markFree() {
        inUse = false;
    }
}
