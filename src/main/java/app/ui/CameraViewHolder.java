/*
 * Caches the name, thumbnail and status views of one camera row so a recycled row skips
 * findViewById.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

class CameraViewHolder {
    TextView nameView;
    ImageView thumbnail;
    TextView statusView;

    final CameraListAdapter adapter;

    CameraViewHolder(CameraListAdapter adapter) {
        this.adapter = adapter;
    }
}
