/*
 * Handles a click on a camera name by finding the first true entry in the adapter's selectedFlags,
 * passing its index to the adapter's listener and redrawing the list. The clicked row's position
 * plays no part; with no flags, or none true, nothing happens.
 */
package app.ui;

import android.view.View;

class SelectionClickListener implements View.OnClickListener {
    final CameraListAdapter adapter;

    SelectionClickListener(CameraListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.selectedFlags.size() == 0)
            return;

        boolean selected = false;
        int selectedIndex = -1;
        for (int i = 0; i < adapter.selectedFlags.size(); i++) {
            if (((Boolean) adapter.selectedFlags.get(i)).booleanValue()) {
                selected = true;
                selectedIndex = i;
                break;
            }
        }
        if (selected) {
            adapter.listener.selectItem(selectedIndex);
            // Refresh the list
            adapter.notifyDataSetChanged();
        }
    }
}
