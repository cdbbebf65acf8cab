package app.cgi;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One result or notification handed to CgiResultListener.onResult. resultCode 0 is success, -22 a
 * lost link; other values are the camera's result code.
 */
public class CgiResponse {
    public int resultCode;
    /** the request type (cf_*, s_*, e_*) or the cgi of a command */
    public String type;
    /** the cgi of a file transfer */
    public String api;
    /** the value named after the type; the first value of a notification */
    public String text1;
    /** the second value */
    public String text2;
    public String extraValue;
    /** every value of the reply by name, or the progress of an upload */
    public Bundle bundle;
    /** the nested groups of the reply (access points) */
    public ArrayList apList;
    /** bytes of the chunk just received */
    public int chunkSize;
    public int totalSize;
    public boolean noFileToGet;
    public DeviceInfo deviceInfo;
    public ContentList contentList;
    public FrameMessage frame;
    public FileInfo fileInfo;
}
