/*
 * Holds a CateEditor2Activity reference under the ActivityTag interface and adds no behaviour of
 * its own.
 */
package com.belraren.android.mobileapp;

class CateEditorAdapterListener implements ActivityTag {

    final CateEditor2Activity activity;

    CateEditorAdapterListener(CateEditor2Activity activity) {
        this.activity = activity;
    }
}
