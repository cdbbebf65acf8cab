/*
 * Plain holder of a value string, an int state and a label string. The strings start empty and
 * state starts at 0, and the setters store any value given, including null.
 */
package com.belraren.android.mobileapp;

public class StatefulItem {
    protected String value = "";
    protected int state = 0;
    protected String label = "";

    protected String getValue() {
        return this.value;
    }

    protected int getState() {
        return this.state;
    }

    protected String getLabel() {
        return this.label;
    }

    protected void setValue(String str) {
        this.value = str;
    }

    protected void setState(int i) {
        this.state = i;
    }

    protected void setLabel(String str) {
        this.label = str;
    }
}
