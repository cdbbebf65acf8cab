/*
 * Caches the icon, name and check-box views of one server row so a recycled row skips
 * findViewById.
 */
package app.ui;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

class ServerViewHolder {
    ImageView icon;
    TextView aliasView;
    CheckedTextView checkBox;

    final ServerListAdapter adapter;

    ServerViewHolder(ServerListAdapter adapter) {
        this.adapter = adapter;
    }
}
