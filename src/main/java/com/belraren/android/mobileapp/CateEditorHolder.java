/*
 * Holds an index and a text for the category editor, starting at 0 and empty.
 */
package com.belraren.android.mobileapp;

class CateEditorHolder {	
	final CateEditor2Activity activity;
	int index;
	String text;
	
	CateEditorHolder(CateEditor2Activity activity) {
		this.activity = activity;
		this.index = 0;
		this.text = "";
	}
}
