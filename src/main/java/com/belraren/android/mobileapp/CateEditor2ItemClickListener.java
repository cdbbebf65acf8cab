/*
 * Item click listener for the category editor that keeps a reference to its activity, but its
 * onItemClick is empty, so list clicks have no effect.
 */
package com.belraren.android.mobileapp;

import android.view.View;
import android.widget.AdapterView;

public class CateEditor2ItemClickListener implements AdapterView.OnItemClickListener {
    final CateEditor2Activity activity;

    public CateEditor2ItemClickListener(CateEditor2Activity cateEditor2Activity) {
        this.activity = cateEditor2Activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }
}
