/*
 * Wraps an Android Message code and a Bundle of named values. The put methods write into the
 * bundle, and toMessage attaches the bundle to the wrapped message. A result travels as an outer
 * list holding one inner list, which holds one ResultHolder; putResult builds this shape and
 * getResult unpacks it.
 */
package app.remote;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

public class RemoteMessage {
	private int what = -1;
	private Message message = null;
	private Bundle data = null;
	
	public RemoteMessage(int what) {
		this.what = what;
		message = new Message();
		message.what = what;
		
		data = new Bundle();
	}
	
	/**
	 * The Bundle returned by getData belongs to the source message, so later puts also change that
	 * message's data.
	 */
	public RemoteMessage(Message msg) {
		this.what = msg.what;
		
		this.message = new Message();
		message.what = msg.what;
		message.obj = msg.obj;
		
		data = msg.getData();
	}

	public boolean getBoolean(String name) {
		return data.getBoolean(name);
	}

	public ResultHolder getResult(String name) {
		ArrayList listArray = data.getParcelableArrayList(name);
		// A missing key gives null. Otherwise the outer list must have a first element, which
		// putResult always writes.
		if(listArray == null || listArray.get(0) == null)
			return null;
		else
			return (ResultHolder) ((ArrayList) listArray.get(0)).get(0);
	}

	public Bundle getData() {
		return data;
	}

	public int getInt(String name) {
		return data.getInt(name);
	}
	
	public long getLong(String name) {
		return data.getLong(name);
	}

	public Message toMessage() {
		message.setData(data);
		return message;
	}

	public int getWhat() {
		return what;
	}

	public String getString(String name) {
		return data.getString(name);
	}

	public void putBoolean(String name, boolean value) {
		data.putBoolean(name, value);
	}

	public void putResult(String name, ResultHolder value) {
		ArrayList listArray = new ArrayList<ArrayList>();
		ArrayList resultArray = new ArrayList();
		resultArray.add(value);
		listArray.add(resultArray);
		data.putParcelableArrayList(name, listArray);
	}
	
	public void putInt(String name, int value) {
		data.putInt(name, value);
	}
	
	public void putString(String name, String value) {
		data.putString(name, value);
	}

	
}
