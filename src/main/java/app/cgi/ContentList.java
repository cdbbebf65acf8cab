package app.cgi;

import java.util.ArrayList;

/**
 * The objects that a browse returned, one group of name/value pairs per object.
 */
public class ContentList {
    public ArrayList items = new ArrayList();
}
