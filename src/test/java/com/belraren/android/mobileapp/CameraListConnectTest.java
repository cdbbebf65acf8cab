package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining a camera in access-point mode: BLE link, its Wi-Fi, the token, the gallery. */
@RunWith(RobolectricTestRunner.class)
public class CameraListConnectTest extends CameraListTestBase {

    @Test
    public void accessPointModeJoinsTheCameraAndOpensTheGallery() throws Exception {
        cam.start();
        // asleep: the list wakes it (a short link) before it joins it
        ble.asleep = true;
        turnOn(ble);
        logIn("officer", "officer1234");
        see("[BWC-1001] [OFF]", 15000);
        // its station mode went on after it advertised: the access point is refused (-21), so the
        // list turns the camera's Wi-Fi off and on again
        cam.process("cgi_exec", "e_wifi_enable", new HashMap<>(Map.of("value", "wifi_station_on")));
        select("BWC-1001");
        see("Please connect to WIFI AP manually.\nAP:CAM01_AP\nPassword:12345678", 15000);

        // meanwhile, at the camera: a recording starts and ends, its status changes; the list follows over BLE
        cam.process("cgi_exec", "e_rec", new HashMap<>(Map.of("value", "1")));
        assertTrue(host.runUntil(() -> app.isRecording() && list.adapter.getBleState(0) == 17, 5000));
        cam.process("cgi_exec", "e_rec", new HashMap<>(Map.of("value", "2")));
        assertTrue(host.runUntil(() -> !app.isRecording() && list.adapter.getBleState(0) == 16, 5000));
        cam.pushEvent("4D", "camera_action", "standby", "liveview", "audio_only", "mute", "on");
        assertTrue(host.runUntil(() -> "on".equals(app.getMuteStatus()) && "audio_only".equals(app.getLiveviewStatus()), 5000));

        assertEquals(3, cam.requests("e_wifi_enable"));
        joinWifi("CAM01_AP");
        confirm();
        assertTrue(host.texts(), host.runUntil(() -> host.top() instanceof CategoryActivity, 15000));
        assertTrue(app.isTokenAccepted());
        assertTrue(cam.requests.toString(), cam.requests.contains("10000 cgi_cfset cf_decrypted_token"));
    }
}
