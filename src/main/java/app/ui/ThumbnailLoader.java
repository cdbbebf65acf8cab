/*
 * Worker thread that decodes one playback group's thumbnail from its category path and stores it
 * in bitmap for PlaybackListAdapter.getView, which waits on this object.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ThumbnailLoader extends Thread {
    final PlaybackListAdapter adapter;
    int index;
    Bitmap bitmap;

    ThumbnailLoader(PlaybackListAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    public void run() {
        synchronized (this) {
            try {
                String groupCategoryPath = this.adapter.fileList.getGroupCategoryPath(index);
                this.bitmap = BitmapFactory.decodeFile(groupCategoryPath);
    			    // notify runs while still holding the monitor, so the waiting getView resumes
    			    // only after run leaves the block.
    			    notify();
            }
            catch (Exception ex) {
                // On failure the bitmap stays null and the waiting adapter times out
            }
        }

    }
}
