package app.ui;

/**
 * One incident record of a clip group, as the category editor writes it to the group's
 * _Category.txt file (one JSON line).
 */
public class ReportLog {
    public String logTime;
    public String logDeviceName;
    public String fileName;
    public String mediaId;
    public int userSerial;
    public String userName;
    public String incidentIds;
    public String incidentNames;
    public int formId;
    public boolean isProcessed;
}
