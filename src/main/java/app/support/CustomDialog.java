package app.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal dialog: title, message (at least sizeDp high), an optional text field and up to two
 * buttons. A button runs its callback with the typed text and closes the dialog when that returns
 * true (or when it has no callback).
 */
public class CustomDialog {

	private final AlertDialog dialog;
	private final EditText input;
	private InputCallback primary, secondary;

	public CustomDialog(Context context, String title, String message, boolean withInput, int sizeDp) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, 0);
		TextView text = new TextView(context);
		text.setText(message);
		text.setMinHeight((int) (sizeDp * context.getResources().getDisplayMetrics().density) - 2 * pad);
		content.addView(text);
		input = withInput ? new EditText(context) : null;
		if (input != null) {
			input.setSingleLine(true);
			content.addView(input);
		}
		dialog = new AlertDialog.Builder(context).setTitle(title).setView(content).setCancelable(false).create();
	}

	public void setPrimaryButton(String label, InputCallback callback) {
		primary = callback;
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, label, (DialogInterface.OnClickListener) null);
	}

	public void setSecondaryButton(String label, InputCallback callback) {
		secondary = callback;
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, label, (DialogInterface.OnClickListener) null);
	}

	public void show() {
		dialog.show();
		// Set after show(): the buttons exist only then, and own listeners keep the dialog open
		// while a callback returns false.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> press(primary));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> press(secondary));
	}

	private void press(InputCallback callback) {
		if (callback == null || callback.accept(input == null ? "" : input.getText().toString()))
			dialog.dismiss();
	}
}
