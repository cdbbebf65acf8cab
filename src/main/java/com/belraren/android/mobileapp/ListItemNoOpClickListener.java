/*
 * Click listener for the server list whose onItemClick is empty, so row taps have no effect
 * through it.
 */
package com.belraren.android.mobileapp;

import android.view.View;
import android.widget.AdapterView;

public class ListItemNoOpClickListener implements AdapterView.OnItemClickListener {
    final ServerSettingsFragment fragment;
 
	public ListItemNoOpClickListener(ServerSettingsFragment fragment2) {
        this.fragment = fragment2;
    }

    public void onItemClick(AdapterView arg0, View arg1, int position, long index) {
    }
}
