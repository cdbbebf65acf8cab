/*
 * Click handler for the category editor's Save text that checks required form fields and, if all
 * are filled, writes the category file. formDetails and inputFields are read at the same index, so
 * inputFields must be at least as long as formDetails and stay aligned with it. Any failure shows
 * a warning dialog, unless the activity is finishing, and sets the Save text back to white,
 * undoing the orange the touch listener applies; success posts message 8215 instead.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import app.support.CustomDialog;

class CateEditor2SaveClickListener implements android.view.View.OnClickListener {
    final CateEditor2Activity activity;

    CateEditor2SaveClickListener(CateEditor2Activity cateeditor2activity) {
        this.activity = cateeditor2activity;
    }

    @Override
    public void onClick(View view) {
        CustomDialog dialog;
        boolean flag = true;
        // 8 is View.GONE; the sub item title is hidden before validation, whatever the outcome.
        activity.subItemTitle.setVisibility(8);
        // Checking stops at the first empty required field, so only one dialog appears.
        for (int i = 0; i < activity.formDetails.size(); i++) {
            FormField formfield = (FormField) activity.formDetails.get(i);
            // A field counts as empty only at length zero, so whitespace passes; a field is
            // required only when required equals exactly 1.
            if (formfield.required == 1 && ((EditText) activity.inputFields.get(i)).getText().toString().length() == 0) {
                if (!activity.isFinishing()) {
                    dialog = new CustomDialog(activity.mContext, "Warning", "Some field be required.", false, 200);
                    dialog.setPrimaryButton("Confirm", null);
                    dialog.show();
                }
                activity.saveText.setTextColor(Color.parseColor("#ffffff"));
                flag = false;
                break;
            }
        }

        // flag is still true here only when no required field was empty.
        if (flag)
            if (activity.generateCategoryFile()) {
                activity.sendMessageCode(8215, 0L);
                return;
            } else {
                AppLog.log("Result : Generate Category file failed.");
                if (!activity.isFinishing()) {
                    dialog = new CustomDialog(activity.mContext, "Warning", "Generate Category file failed.", false, 200);
                    dialog.setPrimaryButton("Confirm", null);
                    dialog.show();
                }
                activity.saveText.setTextColor(Color.parseColor("#ffffff"));
                return;
            }
    }
}
