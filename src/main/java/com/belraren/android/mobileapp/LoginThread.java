/*
 * Signs a user in on a worker thread and leaves the outcome in loginResult, writing failure
 * reasons to activity.errorCode. With Wi-Fi it asks ServerClient for an authentication URL,
 * retrying once after applying the current server's URL again. doLogin then fetches and parses the
 * JSON reply and stores the user's units, session timeout, preferences and local account. Without
 * Wi-Fi it checks the account the app keeps instead. run holds this thread's monitor throughout
 * and calls notify() when done.
 */
package com.belraren.android.mobileapp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.PreferenceUtils;
import app.support.ServerClient;

public class LoginThread extends Thread {
	private String encodedPassword = "";
	final LoginActivity activity;
	Boolean loginResult = false;
	String userName;
	String unitList[];
	
	LoginThread(LoginActivity activity, String name, String password) {
		this.activity = activity;	
		AppLog.log("Thread myUserLoginTask init!");
		this.userName = name;
		// UTF-8 is a charset every Java platform must support, so the password is always
		// URL-encoded and the empty catch does not run in practice.
		try {
			encodedPassword = URLEncoder.encode(password, "UTF-8");			
		} catch (UnsupportedEncodingException e1) {
		}
		// Clears any mobileAD flag left from an earlier attempt; doLogin sets it again only for
		// the exact name mobileAD.
		activity.app.setMobileAdLogin(false);
		AppLog.log("mName=" + this.userName);
	}
	
	public void run() {
		synchronized (this) {
			String authServiceUrl = null;
			Boolean isLogin = false;
			AppLog.log("Thread myUserLoginTask is running!");
			if(activity.isWifiConnected()) {
				AppLog.log("Result : IsWifiConnect on login page");
				try {
					// If the lookup throws, authServiceUrl stays null and the else branch below
					// runs.
					authServiceUrl = ServerClient.getAuthUrl(userName, encodedPassword, activity.getBaseContext());	
				} catch (ExecutionException | InterruptedException e1) {
				}
				AppLog.log("Result : authServiceUrl=" + authServiceUrl);
				if(authServiceUrl != null && !authServiceUrl.equals("")) {
					AppLog.log("Result : authServiceUrl != null && authServiceUrl != \"\"");
					isLogin = doLogin(authServiceUrl);
					loginResult = isLogin;
				} else {
					AppLog.log("Result : authServiceUrl = null");
					// Applies the selected server's URL again when one is stored, then asks for
					// the authentication URL a second time; doLogin runs even if this second
					// lookup also fails.
					String id = activity.app.getCurrentServer();
					String mUrl = activity.app.getServerUrl(id);
					if(!mUrl.equals("")) {
						activity.app.applyServerUrl(mUrl,activity.context);		
					}
					try {
						authServiceUrl = ServerClient.getAuthUrl(userName, encodedPassword, activity.getBaseContext());	
					} catch (ExecutionException | InterruptedException e) {
					}
					isLogin = doLogin(authServiceUrl);
					loginResult = isLogin;
				}
			} else {
				if(activity.app.getServerList().size() != 0) {	
					int UserSysSerial = 0;
					int accountState = activity.app.verifyAccount(userName, encodedPassword, null);
					AppLog.log("Result : " + ("VerifyAccount2 " + accountState));
					// Offline results: 0 accepts the stored account, 1 sets error 9, 2 sets error
					// 12, and any other value sets error 20.
					switch(accountState) {
					case 0:
						isLogin = true;
						UserSysSerial = activity.app.getUserId(userName);
						try{
							activity.app.setLoggedInUser(userName, UserSysSerial);
						}catch(Exception e){
						}
						
						AppLog.log("Result : VerifyAccount success2.");
						break;
						
					case 1:
						isLogin = false;
						activity.errorCode = 9;
						AppLog.log("Result : VerifyAccount account fail2.");
						break;
						
					case 2:
						isLogin = false;
						activity.errorCode = 12;
						AppLog.log("Result : VerifyAccount password fail2.");
						break;
						
					default:
						isLogin = false;
						//---print error code---//
						activity.errorCode = 20;
						AppLog.log("Result : VerifyAccount unknown2.");
						break;
					}
					loginResult = isLogin;
				} else {
					// With no server configured at all, offline login is refused with error 4.
					isLogin = false;
					//---print error code---//
					activity.errorCode = 4;
					loginResult = isLogin;
				}
			}
			AppLog.log("Thread myUserLoginTask is running done , will notify!");		
			notify();
		}
	}
	
	private Boolean doLogin(String url) {
		String jsonResult = "";
		try {
			Boolean isLogin = false;
			String guestServiceUrl = ServerClient.getGuestUrl(activity.getBaseContext());
			// The stored flag picks either the plain fetch or the HTTPS path with the guest URL. A
			// handshake failure turns the flag on, so that attempt and every later login use the
			// HTTPS path.
			boolean isSelfSigned = PreferenceUtils.getBoolean("UseSelfsignedSettings",activity.getBaseContext());
			try{
				if(!isSelfSigned) {
					AppLog.log("Login : GetAsyncResponse");
					jsonResult = ServerClient.fetchJson(url); 
				} else {
					jsonResult = ServerClient.fetchHttps(guestServiceUrl,url);
					AppLog.log("Login : No GetAsyncResponse(CreateSelfSignedCertificateCall)");
				}
	    	} catch(SSLHandshakeException sslException) {		
	    		PreferenceUtils.putBoolean("UseSelfsignedSettings", true, activity.getBaseContext());
	    		jsonResult = ServerClient.fetchHttps(guestServiceUrl, url);
	    		AppLog.log("Login(sslException) : No GetAsyncResponse(CreateSelfSignedCertificateCall)");
	    	}
			
			// A reply that is itself a quoted JSON string gets unwrapped: "{\"success\":true}"
			// loses its outer quotes and its escaped quotes, giving {"success":true}. A
			// one-character reply made of just a quote makes substring throw, which ends in error
			// 3.
			if(!jsonResult.equals("") && jsonResult.charAt(0) == '"') {
				jsonResult = jsonResult.substring(1,jsonResult.length()-1).replace("\\\"", "\"");
			}
			
			if(!jsonResult.equals("")) {
				AppLog.log("Result : jsonResult != \"\"");
				JSONObject jsonObject = new JSONObject(jsonResult);
				isLogin = jsonObject.getBoolean("success");
				// Missing message or exception keys throw JSONException, which the outer catch
				// turns into error 3.
				if(!isLogin) {
					String msg =  jsonObject.getString("message");
					String exception =  jsonObject.getString("exception");
					AppLog.log("Result : " + ("jsonResult msg = " + msg + ",exception=" + exception));
					if(msg.contains("unauthorized access") && exception.contains("PasswordExpireException")) {
						activity.errorCode = 6;
					} else if(exception.contains("Username or Password is incorrect")) {
						activity.errorCode = 5;
					} else {
						activity.errorCode = 7;
					}	
				} else {
					    AppLog.log("Result : jsonResult success = true");
						// The upper-case comparison catches every spelling of mobileAD, but only
						// the exact spelling below succeeds; MobileAd, for example, fails with
						// error 5.
						if(!userName.toUpperCase().equals("MOBILEAD")){	
							try {
								if(!jsonObject.isNull("data")){
									AppLog.clearUnits();
									JSONObject dataObject = jsonObject.getJSONObject("data");
									if(dataObject.getBoolean("isActive")) {
										Integer userSysSerial = 0;
										if(dataObject.has("SysSerial")&&!dataObject.isNull("SysSerial")){
											userSysSerial = dataObject.getInt("SysSerial");
										}
										String userFullName = dataObject.getString("fullName");
										String stationName = dataObject.getString("stationName");
										Integer stationId = dataObject.getInt("stationId");
										// An absent list gives "", and splitting "" yields one
										// empty entry, while "3,7" yields 3 and 7.
										String listOfUnits = "";
										if(dataObject.has("listOfUnits")&&!dataObject.isNull("listOfUnits")){
											listOfUnits = dataObject.getString("listOfUnits");
										}
										activity.app.setListOfUnits(listOfUnits);
										unitList = listOfUnits.split(",");
										activity.app.saveUserUnits(userSysSerial,unitList,activity.app.getCurrentServer());
										activity.app.setSessionTimeout(600000);
										PreferenceUtils.putString("CurrentlyLoggedInUserId", userName, activity.getBaseContext());
										PreferenceUtils.putInt("CurrentlyLoggedInUserSysSerial", userSysSerial, activity.getBaseContext());
										PreferenceUtils.putInt("CurrenltyLoggedInUserStationId", stationId, activity.getBaseContext());
										// The serial is read back from preferences, so it equals
										// the value just stored, which is 0 when the reply had no
										// SysSerial.
										int mCurrenltyLoggedInUserSysSerialId = PreferenceUtils.getInt("CurrentlyLoggedInUserSysSerial", activity.getBaseContext());
										// A result of 1 from verifyAccount leads to adding the
										// account locally, but only when the serial is non-zero;
										// any other result just marks the user as logged in.
										if(1 == activity.app.verifyAccount(userName, encodedPassword, null)) {
											if(mCurrenltyLoggedInUserSysSerialId != 0) {
												activity.app.addAccount(userName, encodedPassword, null, userFullName, stationName, stationId, mCurrenltyLoggedInUserSysSerialId);
												activity.app.setLoggedInUser(userName, mCurrenltyLoggedInUserSysSerialId);
											}				
										} else {
											activity.app.setLoggedInUser(userName, mCurrenltyLoggedInUserSysSerialId);
										}
									} else {
										if(dataObject.has("userStatus")&&!dataObject.isNull("userStatus")){
												Integer userStatus = Integer.valueOf(dataObject.getInt("userStatus"));
												// Status 1 only logs and leaves errorCode as it was,
												// even though the login still fails. Statuses 2 to 5
												// map to errors 11, 13, 14 and 15, and any other
												// status maps to 16.
												switch(userStatus) {
													case 1:
														AppLog.log("isActive : false , userStatus : Active");
														break;
													case 2:
														AppLog.log("isActive : false , userStatus : InActive");
														activity.errorCode = 11;
														break;
													case 3:
														AppLog.log("isActive : false , userStatus : Pending");
														activity.errorCode = 13;
														break;
													case 4:
														AppLog.log("isActive : false , userStatus : Deleted");
														activity.errorCode = 14;
														break;
													case 5:
														AppLog.log("isActive : false , userStatus : NewlyCreated");
														activity.errorCode = 15;
														break;
													default:
														AppLog.log("isActive : false , userStatus : Unknown");
														activity.errorCode = 16;
														break;
												}
										} else {
											AppLog.log("Result : jsonResult isActive = false");
											activity.errorCode = 11;							
										}	
										isLogin = false;
									}
								}else{
									isLogin = false;
									AppLog.log("Result : jsonResult data = null");
									activity.errorCode = 5;
								}	
							} catch(JSONException e) {
								// Rethrown so the outer catch reports error 3.
								throw e;
							}
						} else {
							if(userName.equals("mobileAD")) {
								activity.app.setMobileAdLogin(true);
								isLogin = true;
							} else {
								AppLog.log("Result : account error");
								isLogin = false;
								activity.errorCode = 5;
							}
						}
					}
			} else {//off line login
				// An empty reply falls back to the cameras saved for this user on the current
				// server. The list is kept on the activity, and login succeeds if it has any
				// entry; otherwise error 8 is set.
				int UserSysSerial = activity.app.getUserId(userName);
				activity.itemList = activity.app.getCameraIdList(UserSysSerial,activity.app.getCurrentServer());
				if(activity.itemList.size() > 0) {
					isLogin = true;
				} else {
					isLogin = false;
					activity.errorCode = 8;
				}	
			}	
			return isLogin;
		} catch (Exception e) { 
			// Any exception from fetching or parsing gives error 3 and a failed login.
			activity.errorCode = 3;
			return false;
		}
	}
}
