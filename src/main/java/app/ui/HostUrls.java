package app.ui;

/**
 * The evidence server's service URLs, one HostUrlInfo row (all start null).
 */
public class HostUrls {
	public String authServiceUrl;
	public String unitConfigUrl;
	public String heartbeatUrl;
	public String dataJsonServiceUrl;
	public String notificationServiceUrl;
	public String carServiceUrl;
	public String loggerServiceUrl;
	public String serverUrl;
	public String webSocketServerUrl;
	public String autoUpdateServiceUrl;
	public String guestUrl;
}
