/*
 * When a requested network becomes available, binds the whole process to it on API 21 and later,
 * so new sockets of the process go through that network.
 */
package com.belraren.android.mobileapp;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

class MobileNetworkCallback extends ConnectivityManager.NetworkCallback {
    final mobileapp app;

    MobileNetworkCallback(mobileapp app) {
        super();
        this.app = app;
    }

    @Override
    public void onAvailable(Network network) {
        if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }
}
