/*
 * Pulls incidents, form templates and per-camera unit configuration from the server into the local
 * SqlDbHelper database, and can schedule a SyncTimerTask on a daemon Timer. Each sync method
 * fetches JSON through ServerClient and switches to fetchHttps with the guest URL after an SSL
 * handshake failure. It then strips an outer quoted wrapper, checks the "success" flag and writes
 * rows while holding the helper's lock. Fetch and parse failures are caught: they are reported
 * through the boolean result plus a numbered code in syncState. startPolling and stopPolling own
 * the timer and running flag.
 */
package com.belraren.android.mobileapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support.PreferenceUtils;
import app.support.ServerClient;

public class SyncService {
	/**
	 * Codes written to syncState. syncIncidents uses 1, 4, 5 and 6; syncFormsData uses 2, 7, 8, 9
	 * and 10; syncUnitConfiguration uses 3, 12 and 13.
	 */
	final int stateOne = 1;
	final int stateTwo = 2;
	final int stateThree = 3;

	final int stateFour = 4;
	final int stateFive = 5;
	final int stateSix = 6;
	final int stateSeven = 7;
	final int stateEight = 8;
	final int stateNine = 9;
	final int stateTen = 10;
	final int stateEleven = 11;
	final int stateTwelve = 12;
	final int stateThirteen = 13;
	/**
	 * Last recorded failure code; it starts at 0 and a successful sync does not reset it.
	 */
	private int syncState = 0;
	private Boolean running;
	private Timer timer;
	Context context;
	/**
	 * The logged-in user's serial and station id, read once in the constructor. Later preference
	 * changes are not seen by this instance.
	 */
	Integer sysSerial;
	Integer stationId;

	public SyncService(Context context) {
		this.context = context;
		this.running = false;
		this.timer = null;
		this.sysSerial = PreferenceUtils.getInt("CurrentlyLoggedInUserSysSerial",
				context);
		this.stationId = PreferenceUtils.getInt("CurrenltyLoggedInUserStationId",
				this.context);
	}

	/**
	 * Boolean.TRUE.equals treats null like false, so a null result only logs the failure.
	 */
	final void onSyncResult(Boolean result) {
		if (Boolean.TRUE.equals(result)) {
			AppLog.syncUnitsToTemp();
		} else {
			AppLog.log("SyncResult fail");
		}
	}

	/**
	 * Maps a network type and mobile subtype to a yes/no answer, logging the mobile subtype. Wi-Fi
	 * is always true. Mobile subtypes listed with true, such as LTE, UMTS or HSPA, give true.
	 * Those listed with false, and any unlisted subtype, give false. Any other network type
	 * returns false without logging.
	 */
	public static boolean logNetworkType(int networkType, int subType) {
		switch (networkType) {
		case ConnectivityManager.TYPE_WIFI:
			AppLog.log("Result : ConnectivityManager.TYPE_WIFI!");
			return true;
		case ConnectivityManager.TYPE_MOBILE:
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_1xRTT!");
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_CDMA!");
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EDGE!");
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_0!");
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_A!");
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_B!");
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_GPRS!");
				return false;
			case 14:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EHRPD!");
				return true;
			case 15:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSPAP!");
				return true;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSDPA!");
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSPA!");
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSUPA!");
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_IDEN!");
				return false;
			case TelephonyManager.NETWORK_TYPE_LTE:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_LTE!");
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_UMTS!");
				return true;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_UNKNOWN!");
				return false;
			default:
				AppLog.log("Result : ConnectivityManager default!");
				return false;

			}
		// Reached only for types other than Wi-Fi and mobile; every branch of the mobile switch
		// returns, so nothing falls through to here.
		default:
			return false;
		}
	}

	/**
	 * Returns true only when all of these hold: a context exists, the active network is connected
	 * and available, the ping succeeds, and logNetworkType accepts the type. An accepted mobile
	 * subtype therefore also counts. Exceptions from the ping are logged and give false.
	 */
	public boolean isWifiConnected() {
		if (null != this.context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isConnected()
					&& networkInfo.isAvailable()) {
				try {
					// The ping runs first and blocks this thread until the process exits, even
					// when the type check would later reject the network.
					if (pingGoogle()) {
						if (logNetworkType(networkInfo.getType(),
								networkInfo.getSubtype())) {
							AppLog.log("Result : IsWifiConnected is true on SyncService!");
							return true;
						}
					}
				} catch (Exception ex) {
					AppLog.log("Result : IsWifiConnected(Exception):" + ex.toString());
				}
			}
		}
		return false;
	}

	public void doNothing() {
	}

	/**
	 * Fetches templates for the forms referenced by local incidents and stores each form with its
	 * fields. It returns true once the server answers with success true, even if a later parse or
	 * insert fails; that failure only sets code 2. Other codes: 8 means no assigned forms, 10 an
	 * empty URL, 9 an empty response, 7 success false, and 2 an earlier exception.
	 */
	public boolean syncFormsData() {
		AppLog.log("Result : SyncFormsData");
		// Pull the form templates assigned to incidents from the server.
		SqlDbHelper localDbHelper = new SqlDbHelper(this.context);
		// Comma-separated ids of forms assigned to incidents; when this is empty, no request is
		// made.
		String assignedForms = localDbHelper.getIncidentFormsCsv();
		String strJsonResultFormTemplates = "";
		if (assignedForms != "" && assignedForms.length() != 0) {
			String formsTemplateUrl = ServerClient.getFormTemplatesUrl(
					this.context, assignedForms);
			String publicUrl = ServerClient.getGuestUrl(this.context);
			AppLog.log("Result : SyncFormsData(formsDataUrl):"
					+ formsTemplateUrl);
			AppLog.log("Result : SyncFormsData(publicUrl):" + publicUrl);
			boolean isSucess = false;
			try {
				if (formsTemplateUrl != null && !formsTemplateUrl.equals("")) {
					try {
						// A handshake failure retries once through fetchHttps with the guest URL;
						// any other exception goes to the outer catch, giving code 2 and false.
						strJsonResultFormTemplates = ServerClient
								.fetchJson(formsTemplateUrl);
						AppLog.log("SyncFormsData :GetAsyncResponse");
					} catch (SSLHandshakeException ssl) {
						// Retry through the self-signed certificate call
						strJsonResultFormTemplates = ServerClient.fetchHttps(
								publicUrl, formsTemplateUrl);
						AppLog.log("SyncFormsData(SSLHandshakeException) :No GetAsyncResponse(CreateSelfSignedCertificateCall)");
					}

					if (!strJsonResultFormTemplates.equals("")) {
						// A response wrapped as a JSON string literal is unwrapped: the first and
						// last characters are dropped and each \" becomes ". For example,
						// "{\"success\":true}" becomes {"success":true}.
						if (strJsonResultFormTemplates.charAt(0) == '\"') {
							strJsonResultFormTemplates = strJsonResultFormTemplates
									.substring(1,
											strJsonResultFormTemplates.length() - 1);
							strJsonResultFormTemplates = strJsonResultFormTemplates
									.replace("\\\"", "\"");
						}
					}
					if (!strJsonResultFormTemplates.equals("")) {
						JSONObject ds;
						ds = new JSONObject(strJsonResultFormTemplates);
						boolean success = ds.getBoolean("success");
						// If there are data returned, get the values
						if (success) {
							isSucess = true;
							AppLog.log("Result : SyncFormsData: success!");
						} else {
							syncState = stateSeven;
							return success;
						}

						try {
							JSONArray data = ds.getJSONArray("data");
							Integer sysSerial;
							String formName, description, controlTypeName;
							String displayName;
							boolean mandatory;
							Integer fieldSysSerial;
							JSONObject objFormsTemplate, objFormFields;
							// The lock covers the whole insert loop and is released both after the
							// loop and in the catch.
							localDbHelper.lock();
							for (int i = 0; i < data.length(); i++) {
								objFormsTemplate = data.getJSONObject(i);
								// Get the FormTemplate new values from
								// the FormsTemplate.
								sysSerial = objFormsTemplate.getInt("sysSerial");
								formName = objFormsTemplate
										.getString("FormName");
								description = objFormsTemplate
										.getString("Description");

								// the time stamp is stored as its UTF-8 bytes
								byte[] byteData = objFormsTemplate
										.getString("LastTimeStamp")
										.getBytes("UTF-8");
								JSONArray arr = objFormsTemplate
										.getJSONArray("FormFields");
								String ff1;

								// build the form fields into a JSON array string
								String strData = "";
								// Each FormFields entry is itself JSON text. Its ControlTypeID is
								// JSON text again, and that object's Description becomes the
								// control type name. The fields are rebuilt into one array text,
								// for example
								// [{"sysSerial":5,"DisplayName":"Name","Mandatory":true,"Description":"Text"}].
								int len = arr.length();
								for (int i1 = 0; i1 < len; i1++) {
									ff1 = arr.getString(i1);
									objFormFields = new JSONObject(ff1);
									fieldSysSerial = objFormFields
											.getInt("sysSerial");
									displayName = objFormFields
											.getString("FieldDisplayName");
									mandatory = objFormFields
											.getBoolean("Mandatory");
									controlTypeName = objFormFields
											.getString("ControlTypeID");
									objFormFields = new JSONObject(
											controlTypeName);
									controlTypeName = objFormFields
											.getString("Description");
									// The first field opens the array with [ and later fields are
									// prefixed with a comma; the closing ] is added after the
									// loop.
									if (strData.equals("")) {
										strData = strData
												+ "[{\"sysSerial\":"
												+ fieldSysSerial
												+ ",\"DisplayName\":\""
												+ displayName
												+ "\",\"Mandatory\":"
												+ mandatory
												+ ",\"Description\":\""
												+ controlTypeName + "\"}";
									} else {
										strData = strData
												+ ",{\"sysSerial\":"
												+ fieldSysSerial
												+ ",\"DisplayName\":\""
												+ displayName
												+ "\",\"Mandatory\":"
												+ mandatory
												+ ",\"Description\":\""
												+ controlTypeName + "\"}";
									}

								}
								strData = strData + "]";

								// The rebuilt array is parsed back and each field is inserted.
								// result1 collects their serials in order, so fields 5, 7 and 9
								// give "5,7,9", which is stored with the form.
								JSONArray strArr = new JSONArray(strData);
								String result1 = "";
								for (int i2 = 0; i2 < strArr.length(); i2++) {
									// insert custom form fields
									strData = strArr.getString(i2);
									JSONObject fieldsObj = new JSONObject(
											strData);
									fieldSysSerial = fieldsObj
											.getInt("sysSerial");
									displayName = fieldsObj
											.getString("DisplayName");
									mandatory = fieldsObj
											.getBoolean("Mandatory");
									// the description, not the display name
									controlTypeName = fieldsObj
											.getString("Description");
									localDbHelper.insertCustomFormField(
											fieldSysSerial, displayName,
											mandatory, controlTypeName);
									if (result1 == "") {
										result1 = result1 + fieldSysSerial;
									} else {
										result1 = result1 + "," + fieldSysSerial;
									}

								}
								localDbHelper.insertCustomForm(sysSerial,
										formName, description, byteData,
										result1);
							}
							localDbHelper.unlock();
						} catch (Exception e) {
							syncState = stateTwo;
							localDbHelper.unlock();
						}

					} else {
						syncState = stateNine;
					}
				} else {
					syncState = stateTen;
					return isSucess;
				}
			} catch (Exception ex) {
				syncState = stateTwo;
				return isSucess;
			}
			return isSucess;
		} else {
			// no form templates assigned to any incidents
			syncState = stateEight;
			return false;
		}
	}

	/**
	 * Replaces the local incidents with the server's list. It returns true once success is true,
	 * even if reading or inserting rows then fails; that path sets code 1. Other codes: 6 means an
	 * empty URL, 5 an empty response, 4 success false, and 1 an earlier exception.
	 */
	public boolean syncIncidents() {
		AppLog.log("Result : SyncIncidents");
		// Pull the incidents from the server.
		String incidentUrl = ServerClient.getIncidentsUrl(this.context);
		String publicUrl = ServerClient.getGuestUrl(this.context);
		AppLog.log("Result : incidentsUrl=" + incidentUrl);
		AppLog.log("Result : publicUrl="+ publicUrl);
		boolean isSucess = false;
		if (incidentUrl != null && !incidentUrl.equals("")) {
			try {
				String strJsonResultIncidents = "";
				try {
					strJsonResultIncidents = ServerClient
							.fetchJson(incidentUrl);
					AppLog.log("SyncIncidents :GetAsyncResponse");
				} catch (SSLHandshakeException ssl) {
					// Retry through the self-signed certificate call
					strJsonResultIncidents = ServerClient.fetchHttps(publicUrl,
							incidentUrl);
					AppLog.log("SyncIncidents(SSLHandshakeException) :No GetAsyncResponse(CreateSelfSignedCertificateCall)");
				}

				if (!strJsonResultIncidents.equals("")) {
					if (strJsonResultIncidents.charAt(0) == '\"') {
						// remove the first and last quote
						strJsonResultIncidents = strJsonResultIncidents
								.substring(1,
										strJsonResultIncidents.length() - 1);
						strJsonResultIncidents = strJsonResultIncidents
								.replace("\\\"", "\"");
					}
				}
				// If there are no data returned, fail
				if (strJsonResultIncidents.equals("")) {
					syncState = stateFive;
					return isSucess;
				}

				SqlDbHelper localDbHelper;
				localDbHelper = new SqlDbHelper(context);
				JSONObject dsIncidents = new JSONObject(strJsonResultIncidents);
				boolean success = dsIncidents.getBoolean("success");
				// If there are data returned, get the values
				if (success) {
					isSucess = true;
					AppLog.log("Result(SyncIncidents) : success! ");
				} else {
					syncState = stateFour;
					return isSucess;
				}

				try {
					JSONArray data = dsIncidents.getJSONArray("data");
					int sysSerial, stationId, retentionPolicyId, uploadPolicyId;
					String name, color, formAssigned;
					JSONObject obj;
					localDbHelper.lock();
					// Incidents are purged only when the server returned at least one, so an empty
					// list leaves the local table untouched.
					if (data.length() > 0) {
						// purge the incidents, then insert the new ones
						localDbHelper.purgeIncidents();
					}
					for (int i = 0; i < data.length(); i++) {
						obj = data.getJSONObject(i);
						sysSerial = obj.getInt("sysSerial");
						name = obj.getString("Name");
						stationId = obj.getInt("StationId");
						color = obj.getString("Color");
						formAssigned = obj.getString("FormAssigned");
						retentionPolicyId = obj.getInt("RetentionPolicyId");
						uploadPolicyId = obj.getInt("UploadPolicyId");
						// insertIncident takes color before stationId, which differs from the
						// order the values are read.
						localDbHelper.insertIncident(sysSerial, name, color,
								stationId, formAssigned, retentionPolicyId,
								uploadPolicyId);

					}
					localDbHelper.unlock();
				} catch (Exception e) {
					AppLog.log("Result(SyncIncidents:exception) : " + e);
					localDbHelper.unlock();
					syncState = stateOne;
					return isSucess;
				}

			} catch (Exception ex) {
				syncState = stateOne;
				return isSucess;
			}
			return isSucess;
		} else {
			syncState = stateSix;
			return isSucess;
		}

	}

	/**
	 * Cancels any running timer first, so a second call replaces the schedule instead of adding
	 * one. The new daemon Timer runs SyncTimerTask after 1000 ms, then with a fixed delay of
	 * millis. For example, 60000 gives runs at about 1 s, 61 s and 121 s. Timer rejects a period
	 * of zero or less with IllegalArgumentException.
	 */
	public boolean startPolling(long millis) {
		synchronized (this.running) {
			if (this.running && this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}

			this.running = true;
			this.timer = new Timer(true);

			this.timer.schedule(new SyncTimerTask(this), 1000, millis);
		}

		return true;
	}

	/**
	 * Cancels and drops the timer only while running; calling it again when already stopped
	 * changes nothing.
	 */
	public boolean stopPolling() {
		synchronized (this.running) {
			if (this.running) {
				if (this.timer != null) {
					this.timer.cancel();
					this.timer = null;
				}
				this.running = false;
			}
		}

		return true;
	}

	/**
	 * Fetches the configuration of each camera id assigned to the logged-in user and stores it
	 * with this.sysSerial as the owner. The helper's lock is held across every network request. A
	 * failing id only sets a code (12 empty URL, 13 empty response, 3 exception) and the loop
	 * continues. The result is true if at least one id was processed and false for an empty list.
	 */
	public boolean syncUnitConfiguration() {
		AppLog.log("Result : SyncUnitConfiguration");
		SqlDbHelper localDbHelper;
		localDbHelper = new SqlDbHelper(context);
		String usertype = localDbHelper.getLoginName();
		ArrayList<Integer> assignedBwcIdArray = localDbHelper
				.getAssignedBwcIds(this.sysSerial, usertype);
		// Pull the unit configuration of every assigned camera; a failure
		// only records the state and moves on to the next one.
		boolean isSucess = false;
		localDbHelper.lock();
		int arrayIndex = 0;
		while (arrayIndex < assignedBwcIdArray.size()) {
			try {
				String unitConfigUrl = ServerClient.getUnitConfigUrl(
						assignedBwcIdArray.get(arrayIndex), this.context);
				String publicUrl = ServerClient.getGuestUrl(this.context);
				// The preference is read on every pass. For ids [3, 8], a handshake failure on id
				// 3 stores true and retries through fetchHttps; id 8, and later calls, then use
				// fetchHttps directly.
				boolean useSelfSettings = PreferenceUtils.getBoolean(
						"UseSelfsignedSettings", this.context);

				if (unitConfigUrl != null && !unitConfigUrl.equals("")) {
					try {
						String strJsonResultUnitConfig = "";
						try {
							if (!useSelfSettings) {
								strJsonResultUnitConfig = ServerClient
										.fetchJson(unitConfigUrl);
								AppLog.log("SyncUnitConfiguration :GetAsyncResponse");
							} else {
								strJsonResultUnitConfig = ServerClient.fetchHttps(
										publicUrl, unitConfigUrl);
								AppLog.log("SyncUnitConfiguration :No GetAsyncResponse(CreateSelfSignedCertificateCall)");
							}
						} catch (SSLHandshakeException ssl) {
							// Remember to use the self-signed certificate call
							// from now on, then retry through it
							PreferenceUtils.putBoolean(
									"UseSelfsignedSettings", true,
									this.context);
							strJsonResultUnitConfig = ServerClient
									.fetchHttps(publicUrl, unitConfigUrl);
							AppLog.log("SyncUnitConfiguration(SSLHandshakeException) :No GetAsyncResponse(CreateSelfSignedCertificateCall)");
						}

						JSONObject ds;

						if (!strJsonResultUnitConfig.equals("")) {
							if (strJsonResultUnitConfig.charAt(0) == '\"') {
								strJsonResultUnitConfig = strJsonResultUnitConfig
										.substring(
												1,
												strJsonResultUnitConfig.length() - 1);
								strJsonResultUnitConfig = strJsonResultUnitConfig
										.replace("\\\"", "\"");
								AppLog.log("jsonResult=" + strJsonResultUnitConfig);
							}
						}

						if (!strJsonResultUnitConfig.equals("")) {

							ds = new JSONObject(strJsonResultUnitConfig);
							// Get the Unit Configuration new values from
							// the json result.
							Integer sysSerial;
							String afMachineName;
							String afIncident1id;
							String afIncident2id;
							String afIncident3id;
							String afIncident4id;
							// Each incident entry is a JSON object holding its Id.
							String strIncident;
							JSONObject objUnitConfiguration;
							// This local sysSerial is the unit's serial from the response and
							// hides the field; the user's this.sysSerial is passed last to
							// insertUnitConfiguration.
							sysSerial = ds.getInt("SysSerial");
							afMachineName = ds.getString("MachineName");
							String strUnitConfiguration = ds
									.getString("UnitConfiguration");
							// UnitConfiguration is JSON text inside the response, and each of
							// Incident1 to Incident4 is JSON text again whose Id is kept. A
							// missing key throws and is recorded as code 3.
							objUnitConfiguration = new JSONObject(
									strUnitConfiguration);
							strIncident = objUnitConfiguration.getString("Incident1");
							afIncident1id = new JSONObject(strIncident).getString("Id");
							strIncident = objUnitConfiguration.getString("Incident2");
							afIncident2id = new JSONObject(strIncident).getString("Id");
							strIncident = objUnitConfiguration.getString("Incident3");
							afIncident3id = new JSONObject(strIncident).getString("Id");
							strIncident = objUnitConfiguration.getString("Incident4");
							afIncident4id = new JSONObject(strIncident).getString("Id");
							AppLog.insertUnit(afMachineName);
							localDbHelper.insertUnitConfiguration(sysSerial,
									afMachineName, afIncident1id, afIncident2id,
									afIncident3id, afIncident4id, this.sysSerial);

						} else {
							syncState = stateThirteen;
						}
					} catch (Exception e) {
						syncState = stateThree;
					}

				} else {
					syncState = stateTwelve;
				}
			} catch (Exception ex) {
				AppLog.log(ex.getMessage());
				syncState = stateThree;
			}

			arrayIndex++;
			// The index and success flag advance after every id, whether or not its sync failed.
			isSucess = true;
		}

		localDbHelper.unlock();
		return isSucess;
	}

	/**
	 * Runs the system ping once against the host in the ping.host system property, or the built-in
	 * default, and waits for it to exit. Exit code 0 means reachable. It throws if the process
	 * cannot start or the wait is interrupted.
	 */
	public  boolean pingGoogle() throws IOException, InterruptedException {
		Runtime r = Runtime.getRuntime();
		Process process = r.exec("ping -c 1 " + System.getProperty("ping.host", "google.com"));
		int returnVal = process.waitFor();
		boolean reachable = (returnVal == 0);
		return reachable;
	}
}
