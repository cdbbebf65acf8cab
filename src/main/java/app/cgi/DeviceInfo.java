package app.cgi;

/**
 * What the camera says about itself in the information exchange.
 */
public class DeviceInfo {
    public String dscName;
    public String dscVersion;
    public String dscGuid;
    public String macAddress;
}
