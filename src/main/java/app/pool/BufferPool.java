/*
 * Keeps a fixed number of Buffer2 objects, all of one length and created up front; acquire marks
 * and returns a free one under the semaphore lock, and release drops them all.
 */
package app.pool;

import app.support.SemaphoreLock;

import java.util.ArrayList;

public final class BufferPool		//Pool of reusable fixed-size buffers
{
	final SemaphoreLock lock = new SemaphoreLock();
	private int size = 0;
	private ArrayList buffers = null;
	private int startIndex = 0;

	public BufferPool(int _count, int _bufferLength)
	{
		size = _count;
		buffers = new ArrayList();

		for (int i = 0; i < _count; i++)
  		buffers.add(new Buffer2(new byte[_bufferLength]));
	}

	// Round-robin search for a free buffer, starting after the last one handed out
	public final Buffer2 acquire()
	{
      int i;
      Buffer2 buffer = null;

      lock.acquire();
      for (i = 0; i < size; i++)
      {
      	// Starts one past the last buffer handed out and wraps, so with size 4 and startIndex 2 it
      	// checks 3, 0, 1, then 2.
      	int index = ((startIndex + 1 + i) % size);

      	if (!((Buffer2)buffers.get(index)).isInUse())
      	{
					buffer = (Buffer2)buffers.get(index);
					buffer.markInUse();
					startIndex = index;
      	  break;
      	}
      }
      lock.permit.release();

      // i reaches size only when no free buffer was found, which includes an empty pool.
      if (i == size)
      	return null;
      else
    	  return buffer;
	}

	/**
	 * buffers is null afterwards, so acquire must not be called on a released pool.
	 */
	public final void release()
	{
		for (int i = 0; i < buffers.size(); i++)
		{
			((Buffer2)buffers.get(i)).clearData();
		}
		buffers.clear();
		buffers = null;
	}

}
