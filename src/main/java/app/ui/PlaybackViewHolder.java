/*
 * Caches the seven child views of one playback row, looked up once when the row is inflated and
 * reused when getView recycles it.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

class PlaybackViewHolder {
    ImageView thumbnail;
    TextView fileName;
    TextView fileSize;
    TextView category;
    TextView date;
    TextView timestamp;
    TextView info;

    final PlaybackListAdapter adapter;

    PlaybackViewHolder(PlaybackListAdapter adapter) {
        this.adapter = adapter;
    }
}
