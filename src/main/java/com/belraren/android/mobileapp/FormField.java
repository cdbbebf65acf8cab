package com.belraren.android.mobileapp;

/**
 * One field of a custom form: its id, label, required flag (1 = required) and control type.
 */
public class FormField {
	final SqlDbHelper owner;
	public int infoId;
	public String label;
	public int required;
	public String type;

	public FormField(SqlDbHelper owner, int infoId, String label, int required, String type) {
		this.owner = owner;
		this.infoId = infoId;
		this.label = label;
		this.required = required;
		this.type = type;
	}
}
