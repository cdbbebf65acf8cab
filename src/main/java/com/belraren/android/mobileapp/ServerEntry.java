/*
 * Mutable server record; name, address and detail start empty, and state starts at 0.
 */
package com.belraren.android.mobileapp;

public class ServerEntry {

	public String name;
	public String address;
	public String detail;
	/**
	 * The login click picks the first entry whose state is 1.
	 */
	public Integer state;
	final SqlDbHelper owner;

	public ServerEntry(SqlDbHelper db){
		this.owner=db;
		name = "";
		address = "";
		detail = "";
		state = 0;
	}
	
}
