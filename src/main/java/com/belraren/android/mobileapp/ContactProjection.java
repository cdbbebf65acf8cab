/*
 * Shared column projection of data1 and is_primary for a content query.
 */
package com.belraren.android.mobileapp;

interface ContactProjection {

    public static final String PROJECTION[] = {
            "data1", "is_primary"
    };
}
