package app.cgi;

/**
 * One file of the camera's database, or the file that a notification names.
 */
public class FileInfo {
    public int groupIndex;
    public short fileNumberInGroup;
    public short fileIndexInGroup;
    /** path on the camera, with '\' separators */
    public String fileName;
    public short year;
    public byte month;
    public byte day;
    /** time of day in ms */
    public int time;
    /** pre-recording time in ms */
    public int timeOffset;
    public int width;
    public int height;
    public long size;
    /** seconds */
    public int duration;
    public byte fileType;
    public byte orientation;
    public boolean fileProtected;
    public boolean is360File;
    public boolean have360Stitch;
}
