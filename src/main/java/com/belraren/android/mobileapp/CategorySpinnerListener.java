/*
 * Reacts to a new category choice in the editor's spinner. If input fields exist, it saves and
 * drops them, then clears the form and shows the form for the chosen position; clearing the
 * selection does nothing.
 */
package com.belraren.android.mobileapp;

import android.view.View;
import android.widget.AdapterView;

class CategorySpinnerListener implements AdapterView.OnItemSelectedListener {
	final CateEditor2Activity activity;

	CategorySpinnerListener(CateEditor2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (activity.inputFields.size() > 0) {
			activity.saveFormFieldValues();
			activity.inputFields.clear();
		}
		activity.clearFormFields();
		activity.selectForm(position, true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
