/*
 * Forwards a click on a server row's check box to toggleSelection, using the position captured
 * when getView bound the listener.
 */
package app.ui;

import android.view.View;

class ServerCheckClickListener implements View.OnClickListener {
    final ServerListAdapter adapter;
    final int position;

    ServerCheckClickListener(ServerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(position);
    }
}
