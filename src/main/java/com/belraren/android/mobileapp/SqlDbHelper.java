/*
 * Stores the app's local state in one SQLite file on external storage: accounts and the last
 * login, server and host service URLs, incidents with their assigned custom forms and fields, unit
 * configuration, user-to-unit assignments, and Wi-Fi AP and station settings. Most public methods
 * open the database through SQLiteOpenHelper, run a query or an insert, update or delete, and
 * close the handle before returning, recording it in the shared readDb and writeDb fields. Many
 * reads take columns by position, so they depend on the column order set in onCreate and
 * onUpgrade. Upserts follow one pattern: select by a key, insert when nothing matches, otherwise
 * update the first match by its Id. loadIncidents fills a static cache that getRealIncidentType
 * searches, so it must run first.
 */
package com.belraren.android.mobileapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Base64;

import app.ui.HostUrls;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SqlDbHelper extends SQLiteOpenHelper {
    /**
     * Handle from the latest getReadableDatabase call; each method overwrites it and closes it
     * before a normal return, so it carries nothing between calls.
     */
    private SQLiteDatabase readDb;
    /**
     * Same for getWritableDatabase, set only by methods that write.
     */
    private SQLiteDatabase writeDb;
    public static ArrayList entries = new ArrayList();
    public static ArrayList items = new ArrayList();
    /**
     * Static cache of ConfigEntry objects, with incident SysSerial in count and Name in name,
     * rebuilt by loadIncidents and searched by getRealIncidentType; being static, every instance
     * sees the same list.
     */
    private static ArrayList incidents = new ArrayList();
    /**
     * Absolute path passed to SQLiteOpenHelper as the database name, so the file lives under the
     * app's external files directory instead of the default databases folder; the leading dot
     * hides it in ordinary directory listings.
     */
    public static final String databasePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.belraren.android.mobileappBWC/files/database/" + ".GetacDB.db";
    /**
     * Static, so a name stored through setLoginName on one instance is returned by getLoginName on
     * every instance.
     */
    private static String loginName = "";
    /**
     * Appended to by getIncidentDetails and never cleared in this class, so repeated calls on one
     * instance also return earlier items.
     */
    public ArrayList incidentItems = new ArrayList();
    /**
     * Appended to by getFormFields and likewise never cleared here.
     */
    public ArrayList formFields = new ArrayList();
    /**
     * Receives the form name of each successful getFormFields lookup.
     */
    public ArrayList formNames = new ArrayList();
    /**
     * Taken by getIncidentFormsCsv and getIncidentList and exposed through lock and unlock; being
     * reentrant, a thread that already holds it through lock can still call those two methods.
     */
    private Lock lock;
    private Context context;

    /**
     * Version 12 makes SQLiteOpenHelper run onCreate for a new file and onUpgrade for a file with
     * a lower stored version; this happens when a database handle is first requested, not here.
     */
    public SqlDbHelper(Context c) {
        super(c, databasePath, null, 12);
        this.context = c;
        this.lock = new ReentrantLock();
        // Runs before any handle is requested, so the directories exist when SQLite first creates
        // the file.
        ensureDatabaseFile();
    }

    /**
     * Returns true when the file already exists, after widening its permission bits, and false
     * after creating the missing directories; it never creates the file itself.
     */
    private boolean ensureDatabaseFile() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.belraren.android.mobileappBWC/files/database/";
        File file = new File(path + ".GetacDB.db");
        if (file.exists()) {
            file.setExecutable(true);
            file.setReadable(true);
            file.setWritable(true);
            return true;
        } else {
            // mkdirs creates every missing directory on the path; SQLite creates the file on first
            // open.
            file.getParentFile().mkdirs();
            return false;
        }
    }

    /**
     * True when any Account row carries the given UserId; addAccount uses it to skip an existing
     * user.
     */
    private boolean checkUserIdExists(Integer userId) {
        AppLog.log("Result : " + "SQLDBService : checkuseridExist");
        boolean result = false;

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM Account WHERE UserId = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{String.valueOf(userId)});

        if (cursor.getCount() != 0)
            result = true;

        cursor.close();
        readDb.close();

        return result;
    }

    /**
     * Reverses base64Encode: decodes with flag 0 (Base64.DEFAULT) and reads the bytes as UTF-8.
     */
    private String base64Decode(String s) {
        byte[] bytes = Base64.decode(s, 0);
        try {
            s = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            s = null;
        }
        return s;
    }

    /**
     * Encodes the UTF-8 bytes with flag 0 (Base64.DEFAULT), which wraps long output and ends it
     * with a newline; values compared in verifyAccount come from this same method, so both carry
     * the same line breaks. Any exception, including a null input, yields null.
     */
    private String base64Encode(String s) {
        try {
            s = Base64.encodeToString(s.getBytes("UTF-8"), 0);
        } catch (Exception e) {
            s = null;
        }
        return s;
    }

    /**
     * Joins the form ids from every Incidents.AssignedForms value into one comma-separated list
     * holding each id once. Example: if the first row read is "3,5" and the next is "5,7", the
     * list starts as "3,5", then 5 is skipped and 7 appended, giving "3,5,7". Empty values are
     * skipped and an empty table returns "".
     */
    public String getIncidentFormsCsv() {
        AppLog.log("Result : " + "SQLDBService : GetIncidentFormsCSV");
        String incidentFormsCsv = "";
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        // The shared lock covers only the query and the merge loop; the cursor and handle are
        // closed after it is released.
        if (lock != null)
            lock.lock();

        Cursor cursor;
        try {
            String qQuery = "SELECT distinct AssignedForms FROM Incidents";
            cursor = readDb.rawQuery(qQuery, null);
            // getCount is never negative, so this branch always runs; with zero rows the loop body
            // is skipped.
            if (cursor.getCount() >= 0) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    String item = cursor.getString(0);
                    // The variable is still the initial empty literal until the first non-empty
                    // row is taken, so this tests whether a list has been started.
                    if (incidentFormsCsv != "") {
                        String[] itms = item.split(",");
                        for (Integer k = 0; k < itms.length; k++) {
                            // Wrapping both sides in commas makes the test match whole ids: "1" is
                            // not found in ",11,21," but is found in ",1,11,".
                            if (("," + incidentFormsCsv + ",").contains("," + itms[k] + ","))
                                continue;
                            else incidentFormsCsv = incidentFormsCsv + "," + itms[k];
                        }
                    } else if (!item.isEmpty())
                        incidentFormsCsv = cursor.getString(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (lock != null)
                lock.unlock();
        }
        cursor.close();
        readDb.close();
        return incidentFormsCsv;
    }

    /**
     * Returns the Name column (position 1) of every Incidents row in table order; an empty table
     * yields the single entry "Other", so the list is never empty.
     */
    public ArrayList getIncidentList() {
        AppLog.log("Result : " + "SQLDBService : GetIncidentList");
        ArrayList ret = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        if (lock != null)
            lock.lock();

        String qQuery = "SELECT * FROM Incidents";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() > 0) {
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                ret.add(cursor.getString(1));
                cursor.moveToNext();
            }
        } else {
            ret.add("Other");
        }


        if (lock != null)
            lock.unlock();
        cursor.close();
        readDb.close();
        return ret;
    }

    /**
     * For each name in i, finds the incident and builds an IncidentItem from its SysSerial, the
     * given name, its AssignedForms text and the first matching CustomForms row's FormName and
     * FormFieldsJson. Only the first form of a multi-form list is used, and a name with no
     * Incidents row, or whose forms match no CustomForms row, adds nothing.
     */
    public ArrayList getIncidentDetails(ArrayList i) {
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        for (int inc = 0; inc < i.size(); inc++) {
            String qQuery = "SELECT * FROM Incidents WHERE Name = ? ";
            Cursor cursor = readDb.rawQuery(qQuery, new String[]{(String) i.get(inc)});
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                String item = cursor.getString(cursor.getColumnIndex("AssignedForms"));

                if (item != null && !item.equals("")) {
                    // AssignedForms is spliced in as a literal list, so "3,5" becomes IN (3,5 );
                    // only position 0 of the result is read.
                    qQuery = "SELECT * FROM CustomForms WHERE SysSerial IN (" + item + " )";
                    Cursor cursor1 = readDb.rawQuery(qQuery, null);
                    if (cursor1.getCount() > 0) {
                        cursor1.moveToPosition(0);
                        // cursor position 7 is AssignedForms; cursor1 positions 1 and 4 are
                        // FormName and FormFieldsJson.
                        IncidentItem v = new IncidentItem(this, cursor.getInt(0), (String) i.get(inc), cursor.getString(7), cursor1.getString(1), cursor1.getString(4));
                        incidentItems.add(v);
                    }
                    cursor1.close();
                } else {
                    // With no assigned forms, "0", " " and null go where the other branch passes
                    // AssignedForms, FormName and FormFieldsJson.
                    IncidentItem v = new IncidentItem(this, cursor.getInt(0), (String) i.get(inc), "0", " ", null);
                    incidentItems.add(v);
                }
            }
            cursor.close();
        }
        readDb.close();
        return incidentItems;
    }

    /**
     * Returns the BWCId values, as Integers, assigned to userId for serverUrl, or an empty list.
     * userId is written into the SQL text, so a null userId produces UserId = null, which matches
     * no row.
     */
    public ArrayList getAssignedBwcIds(Integer userId, String serverUrl) {
        ArrayList ret = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM UserAssignedBWC WHERE UserId = " + userId + " and ServerURL = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{serverUrl});

        int count = cursor.getCount();
        if (count != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                int UnitId = cursor.getInt(cursor.getColumnIndex("BWCId"));
                ret.add(UnitId);
                cursor.moveToNext();
            }
        }

        cursor.close();
        readDb.close();
        return ret;
    }

    /**
     * Returns the decoded password for this account name, or "" when no row matches; in the
     * Account layout position 2 is Name and position 3 is Password.
     */
    public String getAccountPassword(String name) {
        String pswd = "";


        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM Account WHERE Name = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{name});

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            if (cursor.getString(2).equals(name)) {
                pswd = base64Decode(cursor.getString(3));
            }
        }

        cursor.close();
        readDb.close();
        return pswd;
    }

    /**
     * Returns the decoded AP_PASSWORD (position 2) of the first BWC_STATION_MODE_AP row whose
     * AP_SSID equals SSID, or "" when none matches.
     */
    public String getWifiStationPassword(String SSID, String sw) {
        AppLog.log("Result : " + "SQLDBService : GetWifiStationPassword");
        String ssid = "";
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM BWC_STATION_MODE_AP WHERE AP_SSID = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{SSID});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            ssid = base64Decode(cursor.getString(2));
        }

        cursor.close();
        readDb.close();
        return ssid;
    }

    /**
     * Lets a caller hold the lock that getIncidentFormsCsv and getIncidentList take, for example
     * across several calls; each lock must be paired with unlock on the same thread, because
     * ReentrantLock.unlock throws IllegalMonitorStateException when the thread does not hold it.
     */
    public void lock() {
        if (lock != null)
            lock.lock();
    }

    public void unlock() {
        if (lock != null)
            lock.unlock();
    }

    /**
     * Inserts a CustomFormFields row only when no row has this SysSerial; an existing row is left
     * as it is. True is returned either way, so the result does not tell whether a row was
     * written. Mandatory is stored from the Boolean and read back as an int by getFormFields.
     */
    public boolean insertCustomFormField(Integer sysSerial, String displayName, Boolean mandatory, String description) {
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        // SysSerial is an INTEGER PRIMARY KEY, so comparing it with quoted text such as '5' still
        // matches row 5 through SQLite's numeric affinity.
        String qQuery = "SELECT * FROM CustomFormFields WHERE SysSerial = '" + sysSerial + "'";

        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            readDb.close();
        } else {
            ContentValues val = new ContentValues();
            db = getWritableDatabase();
            writeDb = db;
            val.put("SysSerial", sysSerial);
            val.put("DisplayName", displayName);
            val.put("Mandatory", mandatory);
            val.put("Description", description);
            writeDb.insert("CustomFormFields", null, val);
            cursor.close();
            readDb.close();
            writeDb.close();
        }

        return true;
    }

    /**
     * Same insert-if-absent rule as insertCustomFormField, keyed on CustomForms.SysSerial;
     * customFormFields fills FormFieldsJson, which getFormFields later splits on commas as field
     * ids.
     */
    public boolean insertCustomForm(Integer sysSerial, String displayName, String description, byte[] lastTimeStamp, String customFormFields) {
        AppLog.log("Result : " + "SQLDBService : InsertForms");

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM CustomForms WHERE SysSerial = '" + sysSerial + "'";

        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            readDb.close();
        } else {
            ContentValues val = new ContentValues();
            db = getWritableDatabase();
            writeDb = db;
            val.put("SysSerial", sysSerial);
            val.put("FormName", displayName);
            val.put("Description", description);
            // LastTimeStamp is a BLOB column, so the byte array is stored as given.
            val.put("LastTimeStamp", lastTimeStamp);
            val.put("FormFieldsJson", customFormFields);
            writeDb.insert("CustomForms", null, val);
            cursor.close();
            readDb.close();
            writeDb.close();
        }

        return true;
    }

    /**
     * Appends a new HostUrlInfo row on each call instead of replacing one; getGlobalServices reads
     * only the last row, so the latest call wins. Returns false only when something throws, since
     * SQLiteDatabase.insert reports its own failure as -1 rather than throwing.
     */
    public boolean insertHostUrls(HostUrls hosturls) {
        AppLog.log("Result : " + "SQLDBService : InsertHostUrls");
        try {
            ContentValues val = new ContentValues();
            SQLiteDatabase db = getWritableDatabase();
            writeDb = db;
            val.put("AuthServiceURL", hosturls.authServiceUrl);
            val.put("UnitConfigURL", hosturls.unitConfigUrl);
            val.put("HeartbeatURL", hosturls.heartbeatUrl);
            val.put("DataJsonServiceUrl", hosturls.dataJsonServiceUrl);
            val.put("NotificationServiceURL", hosturls.notificationServiceUrl);
            val.put("CarServiceURL", hosturls.carServiceUrl);
            val.put("LoggerServiceURL", hosturls.loggerServiceUrl);
            val.put("ServerURL", hosturls.serverUrl);
            val.put("WebSocketServerURL", hosturls.webSocketServerUrl);
            val.put("AutoUpdateServiceURL", hosturls.autoUpdateServiceUrl);
            val.put("GuestURL", hosturls.guestUrl);
            writeDb.insert("HostUrlInfo", null, val);
            writeDb.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Inserts an Incidents row only when no row already has this name; the name, not SysSerial, is
     * the duplicate test, and true is returned either way. UpdatedOn takes its current_timestamp
     * default.
     */
    public boolean insertIncident(Integer sysSerial, String name, String color, Integer stationId, String assignedForms, Integer retentionPolicyID, Integer uploadPolicyId) {
        AppLog.log("Result : " + "SQLDBService : InsertIncidents");

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;


        String qQuery = "SELECT * FROM Incidents WHERE name = ?";

        // String.valueOf turns a null name into the text "null", so the bound argument is never
        // null.
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{String.valueOf(name)});
        if (cursor.getCount() > 0) {
            cursor.close();
            readDb.close();
        } else {
            ContentValues val = new ContentValues();
            db = getWritableDatabase();
            writeDb = db;
            val.put("SysSerial", sysSerial);
            val.put("Name", name);
            val.put("Color", color);
            val.put("StationId", stationId);
            val.put("AssignedForms", assignedForms);
            val.put("RetentionPolicyId", retentionPolicyID);
            val.put("UploadPolicyId", uploadPolicyId);
            writeDb.insert("Incidents", null, val);
            cursor.close();
            readDb.close();
            writeDb.close();
        }

        return true;
    }

    /**
     * Upsert keyed on UnitId plus SysSerial: with no such row it inserts every field including
     * UserId; otherwise it updates the row by SysSerial and leaves UserId unchanged. Returns false
     * when anything throws, true otherwise.
     */
    public boolean insertUnitConfiguration(Integer sysserial, String unitId, String c1, String c2, String c3, String c4, Integer userId) {
        AppLog.log("Result : " + "SQLDBService : Insert Unit Configuration for bwc " + unitId);
        try {
            String qQuery = "SELECT * FROM UnitConfiguration WHERE UnitId = ? and SysSerial = ?";

            SQLiteDatabase db = getReadableDatabase();
            readDb = db;
            Cursor cursor = readDb.rawQuery(qQuery, new String[]{unitId, String.valueOf(sysserial)});
            if (cursor.getCount() == 0) {
                cursor.close();
                ContentValues val = new ContentValues();
                db = getWritableDatabase();
                writeDb = db;
                val.put("SysSerial", sysserial);
                val.put("UnitId", unitId);
                val.put("C1", c1);
                val.put("C2", c2);
                val.put("C3", c3);
                val.put("C4", c4);
                val.put("UserId", userId);
                writeDb.insert("UnitConfiguration", null, val);
            } else {
                cursor.close();
                ContentValues val = new ContentValues();
                db = getWritableDatabase();
                writeDb = db;
                val.put("SysSerial", sysserial);
                val.put("UnitId", unitId);
                val.put("C1", c1);
                val.put("C2", c2);
                val.put("C3", c3);
                val.put("C4", c4);
                // SysSerial is the primary key, so this update changes at most one row.
                writeDb.update("UnitConfiguration", val, "SysSerial = " + sysserial, null);
            }
            readDb.close();
            writeDb.close();
        } catch (Exception e) {
            return false;
        } finally {
            readDb.close();
            writeDb.close();
        }

        return true;
    }

    /**
     * Replaces a user's assignments: every UserAssignedBWC row for userId is deleted, whatever its
     * ServerURL, then one row per entry of unitIds is inserted with serverUrl. Each id must parse
     * as an int; a NumberFormatException returns false with the delete and any earlier inserts
     * kept.
     */
    public boolean insertUserAssignedUnits(Integer userId, String[] unitIds, String serverUrl) {
        AppLog.log("Result : " + "SQLDBService : InsertUserAssignedUnits for user Id " + userId);
        try {
            // One ContentValues is reused; each put replaces the previous value for its key, so
            // every insert carries the current unit.
            ContentValues val = new ContentValues();
            SQLiteDatabase db = getWritableDatabase();
            writeDb = db;
            //delete earlier records
            writeDb.execSQL("delete from UserAssignedBWC WHERE UserId = " + userId);

            for (Integer i = 0; i < unitIds.length; i++) {
                Integer unitId = Integer.parseInt(unitIds[i]);
                val.put("UserId", userId);
                val.put("BWCId", unitId);
                val.put("ServerURL", serverUrl);
                AppLog.log("Result : " + "SQLDBService : InsertUserAssignedUnits" + " :UserId =" + userId + ",unitId=" + unitId + ",serverURL=" + serverUrl);
                writeDb.insert("UserAssignedBWC", null, val);
            }
            writeDb.close();
        } catch (Exception e) {
            AppLog.log(e.getMessage());
            return false;
        }


        return true;
    }

    /**
     * Removes every Account row; LastAccount is untouched, so getLastLoginName can still return a
     * name whose account is gone.
     */
    public boolean purgeAccount() {
        AppLog.log("Result : " + "SQLDBService : PurgeAccount");
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;
        writeDb.execSQL("delete from Account");
        writeDb.close();
        return true;
    }

    /**
     * Removes every Incidents row; the static incidents cache keeps its entries until
     * loadIncidents runs again.
     */
    public boolean purgeIncidents() {
        AppLog.log("Result : " + "SQLDBService : PurgeIncidents");
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;
        writeDb.execSQL("delete from Incidents");
        writeDb.close();
        return true;
    }

    /**
     * With an empty SettingInfo table it adds a row through addSettingInfo and id is not used;
     * otherwise only the row whose Id equals id is updated, and an id matching no row changes
     * nothing.
     */
    public void updateSettingInfo(long id, String url, int apModeEnable, int stationModeEnable, String comment) {
        AppLog.log("Result : " + "SQLDBService : UpdateSettingInfo");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;
        Cursor cursor = readDb.rawQuery("SELECT * FROM SettingInfo", null);
        if (cursor.getCount() == 0) {
            addSettingInfo(url, apModeEnable, stationModeEnable, comment);
        } else {
            ContentValues values = new ContentValues();
            values.put("UrlAddr", url);
            values.put("ApModeEnable", apModeEnable);
            values.put("StationModeEnable", stationModeEnable);
            values.put("Comment", comment);
            writeDb.update("SettingInfo", values, "Id=" + id, null);
        }

        cursor.close();
        readDb.close();
        writeDb.close();
    }

    // 0 when the password matches, 1 when no account has this name, 2 when the password does not match
    public int verifyAccount(String account, final String passwd, String m3UserId) {
        AppLog.log("Result : " + "SQLDBService : VerifyAccount");
        int ret = 1;

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String pswd = null;
        // The typed password goes through the same encoder as addAccount, so equal passwords give
        // equal stored strings and a plain string match decides the result; only the first row
        // with this name is checked.
        pswd = this.base64Encode(passwd);
        String qQuery = "SELECT * FROM Account WHERE Name = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{account});
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            String pwd = cursor.getString(3);
            if (pwd.equals(pswd))
                ret = 0;
            else
                ret = 2;
        }

        cursor.close();
        readDb.close();
        return ret;
    }

    /**
     * Sets ServerSelected to 0 on every ServerInfo row, one update per Id; calling it before
     * setServerInfo with selected 1 leaves only that server marked.
     */
    public void clearServerSelection() {
        ContentValues values = new ContentValues();
        AppLog.log("Result : " + "SQLDBService : setServerInfo");

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;
        values.put("ServerSelected", 0);
        String qQuery = "SELECT * FROM ServerInfo";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        int count = cursor.getCount();

        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(0);
                writeDb.update("ServerInfo", values, "Id=" + id, null);
                cursor.moveToNext();
            }
        }

        cursor.close();
        readDb.close();
        writeDb.close();
    }

    /**
     * Sets WifiApSwSelected to 0 on every BWC_STATION_MODE_AP row, one update per Id, so a
     * following setStationModeWifiApInfo with selected 1 leaves only that entry marked.
     */
    public void clearWifiApSelection() {
        ContentValues values = new ContentValues();
        AppLog.log("Result : " + "SQLDBService : setServerInfo");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;
        values.put("WifiApSwSelected", 0);
        String qQuery = "SELECT * FROM BWC_STATION_MODE_AP";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        int count = cursor.getCount();

        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(0);
                writeDb.update("BWC_STATION_MODE_AP", values, "Id=" + id, null);
                cursor.moveToNext();
            }
        }
        cursor.close();
        readDb.close();
        writeDb.close();
    }

    /**
     * Deletes the first ServerInfo row whose ServerTitle matches; further rows with the same title
     * stay, and nothing happens when none match.
     */
    public void deleteServerInfo(String serverTitle) {
        AppLog.log("Result : " + "SQLDBService : deleteStationModeWifiApInfo");

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;
        String qQuery = "SELECT * FROM ServerInfo WHERE ServerTitle = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{serverTitle});

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);

            writeDb.delete("ServerInfo", "Id=" + id, null);
        }
        cursor.close();
        writeDb.close();
        readDb.close();
    }

    /**
     * Returns the shared static list itself, so a later loadIncidents changes what a caller
     * already holds.
     */
    public ArrayList getIncidents() {
        return incidents;
    }

    /**
     * Rebuilds the static incidents cache from every Incidents row, clearing it first so removed
     * incidents disappear; always returns true. getRealIncidentType resolves numbers only after
     * this has run.
     */
    public boolean loadIncidents(String id) {
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM Incidents";
        Cursor cursor = readDb.rawQuery(qQuery, null);

        int count = cursor.getCount();
        incidents.clear();
        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                ConfigEntry entry = new ConfigEntry(this);
                // count receives the incident's SysSerial, the number getRealIncidentType matches
                // against.
                entry.count = cursor.getInt(0);
                entry.name = cursor.getString(1);
                incidents.add(entry);
                cursor.moveToNext();
            }
        }

        cursor.close();
        readDb.close();

        return true;
    }

    /**
     * Maps a user's assigned BWCId values to UnitId strings: each id is looked up as a
     * UnitConfiguration.SysSerial and column 1 (UnitId) of the first match is added. Ids with no
     * configuration row are logged and skipped, so the result can be shorter than the assignment
     * list.
     */
    public ArrayList getAssignDeviceList(int userId, String serverUrl) {
        AppLog.log("Result : " + "SQLDBService : getAssignDeviceList");
        ArrayList ret = new ArrayList();
        ArrayList unitIds = new ArrayList();
        // getAssignedBwcIds opens and closes its own handle before this method requests another
        // one.
        unitIds = getAssignedBwcIds(userId, serverUrl);
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        for (int i = 0; i < unitIds.size(); i++) {
            String qQuery = "SELECT * FROM UnitConfiguration WHERE SysSerial = " + unitIds.get(i);
            Cursor cursor = readDb.rawQuery(qQuery, null);
            if (cursor.getCount() == 0) {
                AppLog.log("Result : " + "getAssignDeviceList is empty!");
            } else {
                cursor.moveToPosition(0);
                String unitId = cursor.getString(1);
                ret.add(unitId);
            }
            cursor.close();
        }
        readDb.close();

        AppLog.log("Result : " + " getAssignDeviceList " + ret.size());
        return ret;
    }

    /**
     * Returns ApModeEnable from the first BWC_WIFI_MODE row, or 0 when the table is empty;
     * setBwcWifiModeInfo keeps that table to one row.
     */
    public int getBwcWifiMode() {
        int apEnable = 0;

        AppLog.log("Result : " + "SQLDBService : getBwcWifiModeInfo");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM BWC_WIFI_MODE";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            apEnable = cursor.getInt(1);
        }

        cursor.close();
        readDb.close();
        return apEnable;
    }

    /**
     * Turns an incident type code into a display name. "CN" in any letter case, or "", gives "Not
     * Classified". Otherwise non-digits are stripped and the number is matched against the cached
     * incidents' SysSerial: "I12" with a cached entry count 12 named "Theft" returns "Theft",
     * while no match or an empty cache returns "CN". Input without digits, such as "ABC", is
     * returned unchanged.
     */
    public String getRealIncidentType(String IncidentType) {
        if (IncidentType.toUpperCase().equals("CN") || IncidentType.isEmpty())
            return "Not Classified";
        AppLog.log("Result : " + "SQLDBService(getRealIncidentType) : IncidentType= " + IncidentType);
        int incType = 1;
        String realIncType = IncidentType;
        // [\\D] matches any non-digit, so "A1B2" becomes "12"; a digit run beyond the int range
        // makes parseInt throw NumberFormatException out of this method.
        String digits = IncidentType.replaceAll("[\\D]", "");
        // 0 means no number, so "X0" is returned as given, the same as input with no digits.
        incType = digits.isEmpty() ? 0 : Integer.parseInt(digits);

        if (incType != 0) {
            boolean blnInc = false;
            if (incidents.size() > 0) {
                for (int i = 0; i < incidents.size(); i++) {
                    if (incType == ((ConfigEntry) incidents.get(i)).count) {
                        realIncType = ((ConfigEntry) incidents.get(i)).name;
                        blnInc = true;
                        break;
                    }

                }

                if (!blnInc) {
                    realIncType = "CN";
                }

                AppLog.log("Result : " + "SQLDBService(getRealIncidentType)2 IncidentType=" + realIncType);
            } else {
                realIncType = "CN";
            }
        }
        return realIncType;
    }

    /**
     * Creates an Account row unless one already has this userId, in which case nothing is written
     * and the existing row keeps its password and names. The password is stored Base64-encoded,
     * and RememberPassword gets no value until setRememberPassword sets it.
     */
    public void addAccount(String name, String passwd, String c, String userFullName, String stationName, Integer stationId, Integer userId) {
        AppLog.log("Result : " + "SQLDBService : AddAccount");
        boolean recordExists = checkUserIdExists(userId);
        if (recordExists)
            return;

        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;

        String pass1 = null;
        pass1 = this.base64Encode(passwd);

        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Password", pass1);
        values.put("Comment", c);
        values.put("UserFullName", userFullName);
        values.put("StationName", stationName);
        values.put("StationId", stationId);
        values.put("UserId", userId);

        // insert returns the new row id, or -1 on failure, which is only logged.
        long ret = writeDb.insert("Account", null, values);

        if (ret == -1)
            AppLog.log("Result : " + "SQLDBService : AddAccount" + " :failed");
        else
            AppLog.log("Result : " + "SQLDBService : AddAccount" + " : success");
        writeDb.close();
    }

    /**
     * Returns RememberPassword (position 8) of the first Account row with this name, or 0 when
     * none matches; the parameter shadows the static loginName field.
     */
    public int getRememberPassword(String loginName) {
        AppLog.log("Result : " + "SQLDBService : getRememberPassword");
        AppLog.log("Result : " + "loginName : " + loginName);

        int RememberOK = 0;

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM Account WHERE Name = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{loginName});

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            RememberOK = cursor.getInt(8);
        }

        cursor.close();
        readDb.close();
        return RememberOK;
    }

    /**
     * Lists every ServerInfo row as a ServerEntry: name from ServerTitle, address from UrlAddr,
     * detail from ServerDescription, state from ServerSelected; empty when the table is empty.
     */
    public ArrayList getServerInfoList() {
        ArrayList ret = new ArrayList();

        AppLog.log("Result : " + "SQLDBService : getServerInfo");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM ServerInfo";
        Cursor cursor = readDb.rawQuery(qQuery, null);

        int count = cursor.getCount();

        if (count != 0) {
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                ServerEntry entry = new ServerEntry(this);
                entry.name = cursor.getString(1);
                entry.address = cursor.getString(2);
                entry.detail = cursor.getString(3);
                entry.state = cursor.getInt(4);

                ret.add(entry);
                cursor.moveToNext();
            }
        }
        cursor.close();
        readDb.close();
        return ret;
    }

    /**
     * Returns the column at index from the first SettingInfo row as a string, following the
     * onCreate layout: 0 Id, 1 UrlAddr, 2 ApModeEnable, 3 StationModeEnable, 4 Comment. Returns ""
     * when the table is empty.
     */
    public String getSettingInfoString(int index) {
        String ret = "";
        AppLog.log("Result : " + "SQLDBService : getSettingInfo");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM SettingInfo";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            ret = cursor.getString(index);
        }
        cursor.close();
        readDb.close();
        return ret;
    }

    /**
     * Returns UserId (position 4) of the first Account row with this name, or 0 when none matches.
     */
    public int getUserId(String loginName) {
        AppLog.log("Result : " + "SQLDBService : getUserID");
        AppLog.log("Result : " + "loginName : " + loginName);

        int UserId = 0;

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM Account WHERE Name = ?";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{loginName});
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            UserId = cursor.getInt(4);
        }
        cursor.close();
        readDb.close();
        return UserId;
    }

    /**
     * Returns UserId (position 2) of the last LastAccount row in query order, or 0 when the table
     * is empty.
     */
    public int getUserIdFromLastAccount() {
        AppLog.log("Result : " + "SQLDBService : getUserIDFromlastAccount");

        int UserId = 0;

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM LastAccount";
        Cursor cursor = readDb.rawQuery(qQuery, null);

        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            UserId = cursor.getInt(2);
        }
        cursor.close();
        readDb.close();
        return UserId;
    }

    /**
     * Chains getLastLoginName with an Account lookup to get that user's UserFullName (position 1);
     * returns null when there is no last login or no matching account.
     */
    public String getLastUserFullName() {
        String lastLoginName = getLastLoginName();
        String userFullName = null;
        // getLastLoginName returns the same "" literal for an empty table, so the identity test
        // catches that case.
        if (lastLoginName == null || lastLoginName == "")
            return userFullName;

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM Account WHERE Name = ? ";
        Cursor cursor = readDb.rawQuery(qQuery, new String[]{lastLoginName});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            userFullName = cursor.getString(1);
        }
        cursor.close();
        readDb.close();
        return userFullName;
    }

    public String getLoginName() {
        return this.loginName;
    }

    /**
     * Keeps one remembered login: an empty LastAccount table gets an insert, otherwise the row
     * whose Id equals the row count is updated. With the single row this method inserts, Id 1 and
     * a count of 1 line up, so that row is overwritten in place. Returns false only when the
     * insert returns -1, since update returns a count of changed rows.
     */
    public boolean addLastAccount(String name, int userId) {
        AppLog.log("Result : " + "SQLDBService : AddLastAccount");
        boolean result = true;
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;

        db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM LastAccount";
        Cursor cursor = readDb.rawQuery(qQuery, null);

        ContentValues values = new ContentValues();

        values.put("Name", name);
        values.put("UserId", userId);

        long ret = 0;
        int count = cursor.getCount();
        if (count == 0)
            ret = writeDb.insert("LastAccount", null, values);
        else
            ret = writeDb.update("LastAccount", values, "Id=" + count, null);

        if (ret == -1) {
            AppLog.log("Result : " + "SQLDBService : AddLastAccount" + " :failed");
            result = false;
        } else
            AppLog.log("Result : " + "SQLDBService : AddLastAccount" + " : success");

        cursor.close();
        readDb.close();
        writeDb.close();
        return result;
    }

    // 1 when AP mode is enabled, 2 when only station mode is enabled, else 0
    public int getWifiMode() {
        String ApEnable = "0", StationEnable = "0";
        int nMode = 0;
        AppLog.log("Result : " + "SQLDBService : getWifiMode");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM SettingInfo";
        // columns 2 and 3 are ApModeEnable and StationModeEnable
        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() != 0) {
            // The last SettingInfo row decides; its INTEGER columns come back as text, so the
            // flags are compared with "1".
            cursor.moveToLast();
            ApEnable = cursor.getString(2);
            StationEnable = cursor.getString(3);
            // AP mode takes precedence: with both flags set to 1 the result is 1.
            if (ApEnable.equals("1"))
                nMode = 1;
            else if (StationEnable.equals("1"))
                nMode = 2;
            else
                nMode = 0;
        }

        cursor.close();
        readDb.close();
        return nMode;
    }

    /**
     * Returns WIFI_MODE_PASSWORD from the last Common row exactly as stored, with no Base64
     * decoding, matching setWifiModePassword, which stores it unencoded; "" when the table is
     * empty.
     */
    public String getWifiModePassword() {
        AppLog.log("Result : " + "SQLDBService : getWifiModePassword");
        String wifiModePassword = "";
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String qQuery = "SELECT * FROM Common";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() == 0) {
            wifiModePassword = "";
        } else {
            cursor.moveToLast();
            wifiModePassword = cursor.getString(1);
        }

        cursor.close();
        readDb.close();
        return wifiModePassword;
    }

    /**
     * Returns Name (position 1) of the last LastAccount row, or "" when the table is empty.
     */
    public String getLastLoginName() {
        String LastLoginName = "";
        AppLog.log("Result : " + "SQLDBService : getlastloginName");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM LastAccount";
        Cursor cursor = readDb.rawQuery(qQuery, null);
        if (cursor.getCount() == 0) {
            LastLoginName = "";
        } else {
            cursor.moveToLast();
            LastLoginName = cursor.getString(1);
        }

        cursor.close();
        readDb.close();
        return LastLoginName;
    }

    public void setLoginName(String name)
    {
        // Writes the static field, so the value is shared by every instance.
        this.loginName = name;
    }

    /**
     * Runs once, for a new file, and creates every table at the current layout. Readers here take
     * columns by position, so adding or reordering columns needs matching index changes in those
     * readers and a matching onUpgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String qCreate;
        AppLog.log("Result : " + "SQLDBService : onCreate");
        qCreate =
                "CREATE TABLE Account (Id INTEGER PRIMARY KEY AUTOINCREMENT, UserFullName TEXT, Name TEXT, Password TEXT, UserId INTEGER, Comment TEXT, StationId INTEGER, StationName TEXT, RememberPassword INTEGER)";
        db.execSQL(qCreate);

        qCreate = "Create Table HostUrlInfo (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT ,AuthServiceURL TEXT, UnitConfigURL TEXT, HeartbeatURL TEXT, DataJsonServiceUrl TEXT, NotificationServiceURL TEXT, CarServiceURL TEXT,LoggerServiceURL TEXT, ServerURL TEXT, WebSocketServerURL TEXT, AutoUpdateServiceURL TEXT, GuestURL TEXT )";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE SettingInfo (Id INTEGER PRIMARY KEY AUTOINCREMENT, UrlAddr TEXT, ApModeEnable INTEGER, StationModeEnable INTEGER, Comment TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE ApInfo (Id INTEGER PRIMARY KEY AUTOINCREMENT, SSID TEXT, Password TEXT, SecurityType TEXT, Comment TEXT)";
        db.execSQL(qCreate);

        // Incidents.SysSerial has no AUTOINCREMENT, so the ids given to insertIncident become the
        // row ids, and UpdatedOn defaults to the insert time.
        qCreate = "CREATE TABLE Incidents (SysSerial INTEGER PRIMARY KEY, Name TEXT, StationId INTEGER, UpdatedOn datetime default current_timestamp, Color TEXT,RetentionPolicyId INTEGER, UploadPolicyId INTEGER, AssignedForms TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE EvidenceGroup (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, IncidentIds TEXT, ExportedVideo INTEGER, IsSynced INTEGER, UploadPolicyId INTEGER, RententionPolicyId INTEGER, CreatedOn datetime, UpdatedOn datetime)";
        db.execSQL(qCreate);

        // Description is declared INTEGER while insertCustomForm passes a string; SQLite keeps
        // non-numeric text in an INTEGER-affinity column as TEXT.
        qCreate = "CREATE TABLE CustomForms (SysSerial INTEGER  PRIMARY KEY, FormName TEXT, Description INTEGER , LastTimeStamp BLOB, FormFieldsJson TEXT)";
        db.execSQL(qCreate);

        // SQLite takes "flag INTEGER" as the type name, and because it contains INT the Mandatory
        // column gets INTEGER affinity.
        qCreate = "CREATE TABLE CustomFormFields (SysSerial INTEGER  PRIMARY KEY, DisplayName TEXT, Mandatory flag INTEGER DEFAULT 0 , Description TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE Videos (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, VideoId TEXT, FileSize REAL, EvidenceGroupId INTEGER, IRSAClietnId INTEGER,ParentVideoId TEXT,CaptureDate datetime)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE UnitConfiguration (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, UnitId TEXT, C1 TEXT, C2 TEXT, C3 TEXT, C4 TEXT, UserId TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE LastAccount (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, UserId INTEGER)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE EvidenceGroupFormValues (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, EvidenceGroupId INTEGER, FormId INTEGER, FieldId INTEGER, FieldValue TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE UserAssignedBWC (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, BWCId INTEGER, ServerURL TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE ServerInfo (Id INTEGER PRIMARY KEY AUTOINCREMENT, ServerTitle TEXT, UrlAddr TEXT, ServerDescription TEXT, ServerSelected INTEGER, Comment TEXT)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE BWC_WIFI_MODE (Id INTEGER PRIMARY KEY AUTOINCREMENT, ApModeEnable INTEGER)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE BWC_STATION_MODE_AP (Id INTEGER PRIMARY KEY AUTOINCREMENT, AP_SSID TEXT, AP_PASSWORD TEXT, ENCRYPTION_TYPE TEXT, WifiApSwSelected INTEGER)";
        db.execSQL(qCreate);

        qCreate = "CREATE TABLE Common (Id INTEGER PRIMARY KEY AUTOINCREMENT, WIFI_MODE_PASSWORD TEXT)";
        db.execSQL(qCreate);

        AppLog.log("Result : " + "SQLDBService create!");
    }

    /**
     * Applies each version's change in turn for every version above oldVersion up to newVersion. A
     * file at version 9 opened at 12 gets step 10 (ServerInfo, BWC_WIFI_MODE and
     * BWC_STATION_MODE_AP), then step 11 (a rebuilt, empty UserAssignedBWC), then step 12
     * (Common).
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.log("Result : " + "SQLDBService : onUpgrade");
        int upgradeTo = oldVersion + 1;
        while (upgradeTo <= newVersion) {
            String qCreate = "";
            switch (upgradeTo) {
                case 2:
                    qCreate = "CREATE TABLE LastAccount (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, UserId INTEGER)";
                    break;
                case 3:
                    qCreate = "CREATE TABLE UserAssignedBWC (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, BWCId INTEGER, ServerURL TEXT)";
                    // Step 3 creates two tables: the first runs here and the second through the
                    // shared execSQL after the switch.
                    db.execSQL(qCreate);
                    qCreate = "CREATE TABLE EvidenceGroupFormValues (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, EvidenceGroupId INTEGER, FormId INTEGER, FieldId INTEGER, FieldValue TEXT)";
                    break;
                case 4:
                case 7:
                    // Steps 4 and 7 drop UnitConfiguration and recreate it empty, discarding its
                    // rows.
                    db.execSQL("DROP TABLE IF EXISTS UnitConfiguration");
                    qCreate = "CREATE TABLE UnitConfiguration (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, UnitId TEXT, C1 TEXT, C2 TEXT, C3 TEXT, C4 TEXT, UserId TEXT)";
                    break;
                case 5:
                    qCreate = "CREATE TABLE CustomFormFields (SysSerial INTEGER  PRIMARY KEY, DisplayName TEXT, Mandatory flag INTEGER DEFAULT 0 , Description TEXT)";
                    break;
                case 6:
                case 8:
                    // Steps 6 and 8 drop and recreate Account, so stored accounts and their
                    // passwords are lost.
                    db.execSQL("DROP TABLE IF EXISTS Account");
                    qCreate = "CREATE TABLE Account (Id INTEGER PRIMARY KEY AUTOINCREMENT, UserFullName TEXT, Name TEXT, Password TEXT, UserId INTEGER, Comment TEXT, StationId INTEGER, StationName TEXT, RememberPassword INTEGER)";
                    break;
                case 9:
                    qCreate = "CREATE TABLE LastAccount (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, UserId INTEGER)";
                    // The drop runs before the CREATE assigned just above, because that CREATE
                    // executes only after the switch.
                    db.execSQL("DROP TABLE IF EXISTS LastAccount");
                    break;
                case 10:
                    qCreate = "CREATE TABLE ServerInfo (Id INTEGER PRIMARY KEY AUTOINCREMENT, ServerTitle TEXT, UrlAddr TEXT, ServerDescription TEXT, ServerSelected INTEGER, Comment TEXT)";
                    db.execSQL(qCreate);
                    qCreate = "CREATE TABLE BWC_WIFI_MODE (Id INTEGER PRIMARY KEY AUTOINCREMENT, ApModeEnable INTEGER)";
                    db.execSQL(qCreate);
                    qCreate = "CREATE TABLE BWC_STATION_MODE_AP (Id INTEGER PRIMARY KEY AUTOINCREMENT, AP_SSID TEXT, AP_PASSWORD TEXT, ENCRYPTION_TYPE TEXT, WifiApSwSelected INTEGER)";
                    break;
                case 11:
                    qCreate = "CREATE TABLE UserAssignedBWC (SysSerial INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, BWCId INTEGER, ServerURL TEXT)";
                    // Same drop-then-create order, which empties every assignment in
                    // UserAssignedBWC.
                    db.execSQL("DROP TABLE IF EXISTS UserAssignedBWC");
                    break;
                case 12:
                    qCreate = "CREATE TABLE Common (Id INTEGER PRIMARY KEY AUTOINCREMENT, WIFI_MODE_PASSWORD TEXT)";
                    break;
            }

            // unknown versions have nothing to create
            if (!qCreate.isEmpty())
                db.execSQL(qCreate);
            upgradeTo++;
        }
    }

    /**
     * Appends a SettingInfo row on each call; updateSettingInfo uses it only when the table is
     * empty, and getWifiMode reads the last row while getSettingInfoString reads the first.
     */
    public void addSettingInfo(String url, int apModeEnable, int stationModeEnable, String comment) {
        AppLog.log("Result : " + "SQLDBService : AddSettingInfo");
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;

        values.put("UrlAddr", url);
        values.put("ApModeEnable", apModeEnable);
        values.put("StationModeEnable", stationModeEnable);
        values.put("Comment", comment);

        writeDb.insert("SettingInfo", null, values);

        writeDb.close();
    }

    /**
     * Keeps BWC_WIFI_MODE to one row: inserts when the table is empty, otherwise overwrites
     * ApModeEnable on the first row by its Id.
     */
    public void setBwcWifiModeInfo(int apModeEnable) {
        AppLog.log("Result : " + "SQLDBService : setBwcWifiModeInfo");
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;
        db = getReadableDatabase();
        readDb = db;
        Cursor cursor = readDb.rawQuery("SELECT * FROM BWC_WIFI_MODE", null);
        values.put("ApModeEnable", apModeEnable);
        long ret = 0;
        if (cursor.getCount() == 0) {
            cursor.moveToFirst();
            writeDb.insert("BWC_WIFI_MODE", null, values);
        } else {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);
            ret = writeDb.update("BWC_WIFI_MODE", values, "Id=" + id, null);
        }
        if (ret == -1)
            AppLog.log("Result : " + "SQLDBService : setBwcWifiModeInfo" + " :failed");
        else
            AppLog.log("Result : " + "SQLDBService : setBwcWifiModeInfo" + " : success");

        cursor.close();
        writeDb.close();
        readDb.close();
    }

    /**
     * Updates RememberPassword on the first Account row with this name; with no such account it
     * inserts a row holding only RememberPassword, with Name and every other column empty.
     */
    public void setRememberPassword(String loginName, int val) {
        AppLog.log("Result : " + "SQLDBService : setRememberPassword");
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;
        db = getReadableDatabase();
        readDb = db;
        Cursor cursor = readDb.rawQuery("SELECT * FROM Account WHERE Name = ?", new String[]{loginName});
        ContentValues values = new ContentValues();
        values.put("RememberPassword", val);
        long ret = 0;
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);
            ret = writeDb.update("Account", values, "Id=" + id, null);
        } else {
            ret = writeDb.insert("Account", null, values);
        }

        if (ret == -1)
            AppLog.log("Result : " + "SQLDBService : setRememberPassword" + " :failed");
        else
            AppLog.log("Result : " + "SQLDBService : setRememberPassword" + " : success");

        cursor.close();
        readDb.close();
        writeDb.close();
    }

    /**
     * Upserts an ApInfo row by SSID with a Base64 password. The loop leaves counter at the index
     * of the first row whose SSID matches, with the cursor still on that row, or at count when
     * none does. With three rows where the second matches, counter 1 is below 3 and that row's Id
     * is updated; with no match counter reaches 3 and a row is inserted. An empty table gives 0
     * and 0, so it inserts.
     */
    public void addWifiStationRecord(String SSID, String securityType, String password) {
        AppLog.log("Result : " + "SQLDBService : AddWifiStationRecord");
        ContentValues values = new ContentValues();
        SQLiteDatabase db;
        int count = -1;
        int counter = 0;

        db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;
        String pass1 = null;
        pass1 = this.base64Encode(password);

        Cursor cursor = readDb.rawQuery("SELECT * FROM ApInfo", null);
        count = cursor.getCount();
        if (count == 0) {
            counter = count;
        } else {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                if (cursor.getString(1).equals(SSID)) {
                    break;
                }
                counter++;
                cursor.moveToNext();
            }
        }

        values.put("SSID", SSID);
        values.put("Password", pass1);
        values.put("SecurityType", securityType);

        // counter < count holds only when the loop broke early, which is what keeps the cursor on
        // the matching row for getInt(0).
        if (counter < count)
            writeDb.update("ApInfo", values, "Id=" + cursor.getInt(0), null);
        else
            writeDb.insert("ApInfo", null, values);

        cursor.close();
        readDb.close();
        writeDb.close();
    }

    /**
     * Upserts a ServerInfo row keyed on ServerTitle, overwriting URL, description and the selected
     * flag of the first match; clearServerSelection is the step that unmarks the others.
     */
    public void setServerInfo(String ServerTitle, String serverUrl, String srvDescription, int selected) {

        ContentValues values = new ContentValues();

        AppLog.log("Result : " + "SQLDBService : setServerInfo");

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;

        values.put("ServerTitle", ServerTitle);
        values.put("UrlAddr", serverUrl);
        values.put("ServerDescription", srvDescription);
        values.put("ServerSelected", selected);

        Cursor cursor = readDb.rawQuery("SELECT * FROM ServerInfo WHERE ServerTitle = ?", new String[]{ServerTitle});
        if (cursor.getCount() == 0) {
            cursor.moveToFirst();
            writeDb.insert("ServerInfo", null, values);
        } else {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);
            writeDb.update("ServerInfo", values, "Id=" + id, null);
        }
        cursor.close();
        writeDb.close();
        readDb.close();
    }

    /**
     * Upserts BWC_STATION_MODE_AP by AP_SSID; the password is Base64-encoded here and decoded by
     * getWifiStationPassword.
     */
    public void setStationModeWifiApInfo(String ap_SSID, String ap_Password, String EncryptionType, int selected) {
        ContentValues value = new ContentValues();
        String password = base64Encode(ap_Password);
        AppLog.log("Result : " + "SQLDBService : setStationModeWifiApInfo");

        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        db = getWritableDatabase();
        writeDb = db;
        Cursor cursor = readDb.rawQuery("SELECT * FROM BWC_STATION_MODE_AP WHERE AP_SSID = ?", new String[]{ap_SSID});

        value.put("AP_SSID", ap_SSID);
        value.put("AP_PASSWORD", password);
        value.put("ENCRYPTION_TYPE", EncryptionType);
        value.put("WifiApSwSelected", selected);

        if (cursor.getCount() == 0) {
            cursor.moveToFirst();
            writeDb.insert("BWC_STATION_MODE_AP", null, value);
        } else {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);
            writeDb.update("BWC_STATION_MODE_AP", value, "Id=" + id, null);
        }
        cursor.close();
        writeDb.close();
        readDb.close();

    }

    /**
     * Keeps Common to one row, inserting when empty and otherwise overwriting the first row; the
     * password is stored as given. getWifiModePassword reads the last row, which is the same row
     * while only this method writes the table.
     */
    public void setWifiModePassword(String pass) {
        AppLog.log("Result : " + "SQLDBService : setWifiModePassword");
        ContentValues value = new ContentValues();
        long ret;
        SQLiteDatabase db = getWritableDatabase();
        writeDb = db;
        db = getReadableDatabase();
        readDb = db;
        Cursor cursor = readDb.rawQuery("SELECT * FROM Common", null);

        value.put("WIFI_MODE_PASSWORD", pass);

        if (cursor.getCount() == 0) {
            cursor.moveToFirst();
            writeDb.insert("Common", null, value);
            ret = 0;
        } else {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);
            ret = writeDb.update("Common", value, "Id=" + id, null);
        }
        if (ret == -1)
            AppLog.log("Result : " + "SQLDBService : setWifiModePassword" + " :failed");
        else
            AppLog.log("Result : " + "SQLDBService : setWifiModePassword" + " : success");

        cursor.close();
        readDb.close();
        writeDb.close();

    }

    /**
     * Returns SysSerial of the first CustomForms row with this FormName, or 0 when none matches.
     */
    public int getFormIdByName(String name) {
        int formId = 0;
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;

        String formQuery = "SELECT * FROM CustomForms WHERE FormName = ? ";
        Cursor cursor = readDb.rawQuery(formQuery, new String[]{name});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            formId = cursor.getInt(0);
        }
        cursor.close();
        readDb.close();
        return formId;
    }

    /**
     * Returns FormName of the CustomForms row with this SysSerial, or "" when none matches.
     */
    public String getFormNameById(int id) {
        String formName = "";
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String formQuery = "SELECT * FROM CustomForms WHERE SysSerial = ? ";
        Cursor cursor = readDb.rawQuery(formQuery, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            formName = cursor.getString(1);
        }
        cursor.close();
        readDb.close();
        return formName;
    }

    /**
     * Finds a form by name, records the name in formNames and appends one FormField per id in its
     * FormFieldsJson text, in list order. Both lists are instance fields that keep earlier
     * results, and formFields itself is returned. An unknown name or an empty id list adds no
     * fields.
     */
    public ArrayList getFormFields(String name) {
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String formQuery = "SELECT * FROM CustomForms WHERE FormName = ? ";
        Cursor cursor = readDb.rawQuery(formQuery, new String[]{name});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            formNames.add(cursor.getString(1));
            String fieldIds = cursor.getString(4);
            cursor.close();
            // index is the position of the first comma, or -1 when the text holds a single id.
            int index = fieldIds.indexOf(",");
            // the form's field ids are a comma separated list, looked up one at a time
            if (!fieldIds.isEmpty()) do {
                Cursor fieldCursor;
                // A single id such as "7" takes one query and adds one field, and the loop ends
                // because index stays -1.
                if (index == -1 && fieldIds.length() > 0) {
                    String query = "SELECT * FROM CustomFormFields WHERE SysSerial IN (" + fieldIds + " )";
                    fieldCursor = readDb.rawQuery(query, null);
                    if (fieldCursor.getCount() > 0) {
                        fieldCursor.moveToPosition(0);
                        // FormField receives SysSerial, DisplayName, Mandatory as an int and
                        // Description, in CustomFormFields column order.
                        FormField fld = new FormField(this, fieldCursor.getInt(0), fieldCursor.getString(1), fieldCursor.getInt(2), fieldCursor.getString(3));
                        formFields.add(fld);
                    }
                } else {
                    // Takes the id before the comma. Trace for "4,9,12": this pass adds 4 and
                    // leaves "9,12" with index 1; the next pass adds 9, leaves "12" with index -1,
                    // and the nested branch adds 12 before the loop ends.
                    String nextField = fieldIds.substring(0, index);
                    String query = "SELECT * FROM CustomFormFields WHERE SysSerial IN (" + nextField + " )";
                    fieldCursor = readDb.rawQuery(query, null);

                    if (fieldCursor.getCount() > 0) {
                        fieldCursor.moveToPosition(0);
                        FormField fld = new FormField(this, fieldCursor.getInt(0), fieldCursor.getString(1), fieldCursor.getInt(2), fieldCursor.getString(3));
                        formFields.add(fld);
                    }
                    index++;
                    // Drops the consumed id and its comma from the front; index was moved past the
                    // comma just above.
                    fieldIds = fieldIds.substring(index, fieldIds.length());
                    index = fieldIds.indexOf(",");
                    // The last id has no comma after it, so it is fetched here rather than by
                    // another pass.
                    if (index == -1 && fieldIds.length() > 0) {
                        query = "SELECT * FROM CustomFormFields WHERE SysSerial IN (" + fieldIds + " )";
                        // The cursor for the previous id is closed before being replaced; the one
                        // opened here is closed after the branch.
                        fieldCursor.close();
                        fieldCursor = readDb.rawQuery(query, null);
                        if (fieldCursor.getCount() > 0) {
                            fieldCursor.moveToPosition(0);
                            FormField fld = new FormField(this, fieldCursor.getInt(0), fieldCursor.getString(1), fieldCursor.getInt(2), fieldCursor.getString(3));
                            formFields.add(fld);
                        }
                    }
                }
                // The loop continues only while another comma remains; index -1 (no comma) or 0
                // ends it.
                fieldCursor.close();
            } while (index > 0);
        } else {
            cursor.close();
        }
        readDb.close();
        return formFields;
    }

    /**
     * Builds HostUrls from the last HostUrlInfo row, matching columns by name, so their order in
     * the table does not matter; an empty table yields a new HostUrls with that class's defaults.
     */
    public HostUrls getGlobalServices() {
        AppLog.log("Result : " + "SQLDBService : GetGlobalServices");
        SQLiteDatabase db = getReadableDatabase();
        readDb = db;
        String qQuery = "SELECT * FROM HostUrlInfo";
        Cursor cursor = readDb.rawQuery(qQuery, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            readDb.close();
            HostUrls hosturls = new HostUrls();
            return hosturls;
        } else {
            // insertHostUrls appends rows, so the last row holds the most recent set of URLs.
            cursor.moveToLast();
            HostUrls hosturls = new HostUrls();
            hosturls.authServiceUrl = cursor.getString(cursor.getColumnIndex("AuthServiceURL"));
            hosturls.autoUpdateServiceUrl = cursor.getString(cursor.getColumnIndex("AutoUpdateServiceURL"));
            hosturls.dataJsonServiceUrl = cursor.getString(cursor.getColumnIndex("DataJsonServiceUrl"));
            hosturls.heartbeatUrl = cursor.getString(cursor.getColumnIndex("HeartbeatURL"));
            hosturls.carServiceUrl = cursor.getString(cursor.getColumnIndex("CarServiceURL"));
            hosturls.loggerServiceUrl = cursor.getString(cursor.getColumnIndex("LoggerServiceURL"));
            hosturls.notificationServiceUrl = cursor.getString(cursor.getColumnIndex("NotificationServiceURL"));
            hosturls.guestUrl = cursor.getString(cursor.getColumnIndex("GuestURL"));
            hosturls.serverUrl = cursor.getString(cursor.getColumnIndex("ServerURL"));
            hosturls.unitConfigUrl = cursor.getString(cursor.getColumnIndex("UnitConfigURL"));
            hosturls.webSocketServerUrl = cursor.getString(cursor.getColumnIndex("WebSocketServerURL"));
            cursor.close();
            readDb.close();
            return hosturls;
        }
    }
}
