/*
 * Caches the label of one incident row so a recycled row skips findViewById.
 */
package app.ui;

import android.widget.TextView;

class IncidentViewHolder {
    TextView label;

    final IncidentListAdapter adapter;

    IncidentViewHolder(IncidentListAdapter adapter) {
        this.adapter = adapter;
    }
}
