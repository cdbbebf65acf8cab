package app.cgi;

import java.util.ArrayList;

/**
 * One element of a request or reply body: a name with a text value, or with the pairs nested in it.
 */
public class NameValue {
    public String name;
    public String value;
    public ArrayList<NameValue> children;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValue(String name, ArrayList<NameValue> children) {
        this.name = name;
        this.children = children;
    }
}
