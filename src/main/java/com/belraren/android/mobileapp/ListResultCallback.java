/*
 * Callback receiving an int and a raw ArrayList, and returning a boolean.
 */
package com.belraren.android.mobileapp;

import java.util.ArrayList;

public interface ListResultCallback {
    boolean onResult(int i, ArrayList arrayList);
}
