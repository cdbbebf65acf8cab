package app.support;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The evidence server's URLs and the HTTP(S) GET that fetches its JSON replies.
 * <p>
 * The service bases come from the server's config answer, which the app stores in the preferences
 * AuthServiceURL, UnitConfigURL, CarServiceURL and GuestURL. The paths built on them:
 * <ul>
 * <li>config: {@code <host>/config} (host as the user typed it; without a scheme, http or https by the int)</li>
 * <li>login: {@code <AuthServiceURL>/login?userName=<name>&password=<password>}</li>
 * <li>unit config: {@code <UnitConfigURL>/units/<camera id>}</li>
 * <li>incidents: {@code <CarServiceURL>/incidents?stationId=<CurrenltyLoggedInUserStationId>}</li>
 * <li>form templates: {@code <CarServiceURL>/forms?ids=<form ids csv>}</li>
 * </ul>
 * A builder whose base is not stored yet returns "".
 */
public final class ServerClient {

	private static final int TIMEOUT_MS = 10000;

	/** The config URL of the server at host; secure (0 http, 1 https) is used when host has no scheme. */
	public static String getIrsaConfigUrl(String host, int secure) {
		String base = host.trim();
		if (!base.contains("://")) {
			base = (secure == 0 ? "http://" : "https://") + base;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + "/config";
	}

	public static String getGuestUrl(Context context) {
		return PreferenceUtils.getString2("GuestURL", context);
	}

	/** encodedPassword comes URL-encoded from the caller; the name is encoded here. */
	public static String getAuthUrl(String userName, String encodedPassword, Context context)
			throws ExecutionException, InterruptedException {
		String base = PreferenceUtils.getString2("AuthServiceURL", context);
		if (base.equals("")) {
			return "";
		}
		try {
			return base + "/login?userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + encodedPassword;
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String getUnitConfigUrl(Integer bwcId, Context context) {
		String base = PreferenceUtils.getString2("UnitConfigURL", context);
		return base.equals("") ? "" : base + "/units/" + bwcId;
	}

	public static String getIncidentsUrl(Context context) {
		String base = PreferenceUtils.getString2("CarServiceURL", context);
		return base.equals("") ? "" : base + "/incidents?stationId="
				+ PreferenceUtils.getInt("CurrenltyLoggedInUserStationId", context);
	}

	public static String getFormTemplatesUrl(Context context, String formIdsCsv) {
		String base = PreferenceUtils.getString2("CarServiceURL", context);
		return base.equals("") ? "" : base + "/forms?ids=" + formIdsCsv;
	}

	/** GET url; the body, or "" on any failure but a failed TLS handshake, which is thrown. */
	public static String fetchJson(String url) throws SSLHandshakeException {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (SSLHandshakeException e) {
			throw e;
		} catch (IOException | RuntimeException e) {
			return "";
		}
	}

	/**
	 * GET url from a server with a self-signed certificate: for this call only, any certificate is
	 * trusted and the host of guestUrl is accepted as the certificate's host. The body, or "".
	 */
	public static String fetchHttps(String guestUrl, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection instanceof HttpsURLConnection) {
				TrustManager trustAll = new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				};
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { trustAll }, null);
				final String guestHost = new URL(guestUrl).getHost();
				HttpsURLConnection https = (HttpsURLConnection) connection;
				https.setSSLSocketFactory(sslContext.getSocketFactory());
				https.setHostnameVerifier((hostName, session) -> hostName.equalsIgnoreCase(guestHost)
						|| HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session));
			}
			return read(connection);
		} catch (Exception e) {
			return "";
		}
	}

	private static String read(HttpURLConnection connection) throws IOException {
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			return body.size() == 0 ? "" : body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
