/*
 * Holder for a network's SSID, authentication type and password.
 */
package com.belraren.android.mobileapp;

class MobileAppInfo {
    final mobileapp app;

    String ssid;

    String authentication;

    String password;

    MobileAppInfo(mobileapp mobileapp) {
        this.app = mobileapp;
    }
}
