/*
 * Forwards a click on a server row's name to toggleSelection, using the position captured when
 * getView bound it.
 */
package app.ui;

import android.view.View;

class ServerNameClickListener implements View.OnClickListener {
    final ServerListAdapter adapter;
    final int position;

    ServerNameClickListener(ServerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(position);
    }
}
