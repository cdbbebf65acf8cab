/*
 * Callback contract for picking a list entry by index; an implementation returns whether the
 * selection was accepted.
 */
package com.belraren.android.mobileapp;

public interface CameraListItemSelectListener2 {
    boolean selectItem(int i);
}
