package com.belraren.android.mobileapp;

/**
 * An incident with the form assigned to it: category is the form's name (" " when none), fields
 * its field ids (FormFieldsJson, null when none).
 */
public class IncidentItem {
	final SqlDbHelper owner;
	public int id;
	public String name;
	public String assignedForms;
	public String category;
	public String fields;

	public IncidentItem(SqlDbHelper owner, int id, String name, String assignedForms, String category, String fields) {
		this.owner = owner;
		this.id = id;
		this.name = name;
		this.assignedForms = assignedForms;
		this.category = category;
		this.fields = fields;
	}
}
