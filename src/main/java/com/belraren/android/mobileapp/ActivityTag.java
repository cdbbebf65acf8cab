/*
 * Empty marker interface with no members, so implementing it adds no behaviour.
 */
package com.belraren.android.mobileapp;

public interface ActivityTag {
}
