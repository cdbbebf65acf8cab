/*
 * Callable that fetches query through the owning fragment's app and keeps the answer in result,
 * which holds an empty string until call has run.
 */
package com.belraren.android.mobileapp;

import java.util.concurrent.Callable;

public class StringFetchTask implements Callable {

	final ServerSettingsFragment owner;

	String result;
	private String query;

	public StringFetchTask(ServerSettingsFragment fragment, String query) {
		owner = fragment;
		result = "";
		this.query = query;
	}
	@Override
	public String call() {
		synchronized(this){
			return result = owner.app.fetch(query);
		}
	}

}
