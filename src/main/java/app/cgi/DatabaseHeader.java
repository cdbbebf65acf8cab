package app.cgi;

import java.util.ArrayList;

/**
 * The camera's file database as CgiManager.parseDatabase reads it: header fields and files, a
 * list of FileInfo.
 */
public class DatabaseHeader {
    public short version;
    public String model;
    public int totalFile;
    public int numOfGroup;
    public short bodySize;
    public String extraInfo;
    public long footer;
    public ArrayList files = new ArrayList();

    public void reset() {
        version = 0;
        model = null;
        totalFile = 0;
        numOfGroup = 0;
        bodySize = 0;
        extraInfo = null;
        footer = 0;
        files = new ArrayList();
    }
}
