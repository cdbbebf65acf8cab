package com.belraren.android.mobileapp;

import static org.junit.Assert.assertTrue;

import com.belraren.android.mobileappBWC.R;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining a camera in station mode: it joins the phone's network, then the settings chain and live view. */
@RunWith(RobolectricTestRunner.class)
public class CameraListStationTest extends CameraListTestBase {

    @Test
    public void stationModeHasTheCameraJoinThePhonesNetworkAndOpensLiveView() throws Exception {
        cam.start();
        turnOn(ble);
        logIn("officer", "officer1234");
        app.setWifiMode(2);
        app.setLiveviewMode(1);
        joinWifi("HOME");
        see("[BWC-1001] [ON]", 15000);
        select("BWC-1001");
        see("Enter Password", 15000);
        type("homepass1");
        confirm();
        assertTrue(host.texts(), host.runUntil(() -> host.top() instanceof LiveViewActivity, 20000));
        String aps = cam.process("cgi_cfget", "cf_favorite_ap_list", new HashMap<>()).xml;
        assertTrue(aps, aps.contains("<SSID>HOME</SSID>") && aps.contains("homepass1"));
        // the token, then the date and time, black box, video resolution and EIS, over Wi-Fi
        assertTrue(cam.requests.toString(), cam.requests.containsAll(Arrays.asList("10000 cgi_cfset cf_decrypted_token",
                "10000 cgi_exec e_datetime", "10000 cgi_cfget cf_buffering_video", "10000 cgi_cfget cf_video_resolution",
                "10000 cgi_cfget cf_eis", "10000 cgi_cfset cf2_mode_switch")));

        // back to the list with the Wi-Fi link up: the list polls the camera's battery
        list = null;
        host.top().findViewById(R.id.CameraListback1).performClick();
        confirm();
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
        list = (CameraListActivity) host.top();
        int polled = cam.requests("s_battery");
        assertTrue(host.runUntil(() -> cam.requests("s_battery") >= polled + 2, 15000));
        // logged out from there: on its way out the list asks the camera whether live view is on
        int asked = cam.requests("cgi_cfget cf_liveview_enable");
        list.findViewById(R.id.CameraListback1).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
        assertTrue(host.runUntil(() -> cam.requests("cgi_cfget cf_liveview_enable") == asked + 1, 5000));
    }
}
