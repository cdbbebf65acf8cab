package app.support;

/**
 * A CustomDialog button's action: gets the text typed into the dialog ("" without an input field)
 * and returns true when the dialog may close.
 */
public interface InputCallback {
	boolean accept(String input);
}
