/*
 * Click handler for the Wi-Fi mode page's login button that starts LoginActivity from the
 * fragment's host activity; the fragment must be attached, as getActivity is used for both the
 * intent and the launch.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;
import android.view.View;

class PageBackClickListener implements View.OnClickListener {
    final WifiModeFragment fragment;

    PageBackClickListener(WifiModeFragment wifimodefragment) {
        this.fragment = wifimodefragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), com.belraren.android.mobileapp.LoginActivity.class);
        fragment.getActivity().startActivity(intent);
    }
}
