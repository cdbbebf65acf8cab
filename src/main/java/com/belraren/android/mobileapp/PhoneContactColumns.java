/*
 * Constant projection listing two column names, data1 and is_primary.
 */
package com.belraren.android.mobileapp;

interface PhoneContactColumns {

    public static final String[] PROJECTION = {"data1", "is_primary"};
}
