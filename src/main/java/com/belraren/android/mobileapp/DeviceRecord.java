/*
 * Value holder for one device row with its id, name, port and address, plus the SqlDbHelper it was
 * built with; the constructor copies each argument as given.
 */
package com.belraren.android.mobileapp;

public class DeviceRecord {
    final SqlDbHelper database;
    public int deviceId = 0;
    public String deviceName  = null;
    public int port  = 0;
    public String address  = null;

    public DeviceRecord(SqlDbHelper database, int Id, String name, int port, String address) {
        this.database = database;
    	this.deviceId = Id;
        this.deviceName = name;
        this.port  = port;
        this.address = address;
    }
}
