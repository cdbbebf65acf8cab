package app.ui;

/**
 * One entry of a clip's category file: who tagged which clip with which incidents and form.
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
	public Integer formId;
	public boolean isProcessed;
}
