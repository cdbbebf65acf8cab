package com.belraren.android.mobileapp;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining a camera in access-point mode: BLE link, its Wi-Fi, the token, the gallery (area-cameralist J7, J9, J10, J13, J14, J20, J21). */
@RunWith(RobolectricTestRunner.class)
public class CameraListConnectTest extends CameraListTestBase {

    @Test
    public void accessPointModeJoinsTheCameraAndOpensTheGallery() throws Exception {
        cam.start();
        turnOn(ble);
        logIn("officer", "officer1234");
        see("[BWC-1001] [ON]", 15000);
        select("BWC-1001");
        see("Please connect to WIFI AP manually.\nAP:CAM01_AP\nPassword:12345678", 15000);

        // meanwhile, at the camera: a recording starts and ends, its status changes; the list follows over BLE
        cam.process("cgi_exec", "e_rec", new HashMap<>(Map.of("value", "1")));
        assertTrue(host.runUntil(() -> app.isRecording() && list.adapter.getBleState(0) == 17, 5000));
        cam.process("cgi_exec", "e_rec", new HashMap<>(Map.of("value", "2")));
        assertTrue(host.runUntil(() -> !app.isRecording() && list.adapter.getBleState(0) == 16, 5000));
        cam.pushEvent("4D", "camera_action", "standby", "liveview", "audio_only", "mute", "on");
        assertTrue(host.runUntil(() -> "on".equals(app.getMuteStatus()) && "audio_only".equals(app.getLiveviewStatus()), 5000));

        joinWifi("CAM01_AP");
        confirm();
        assertTrue(host.texts(), host.runUntil(() -> host.top() instanceof CategoryActivity, 15000));
        assertTrue(app.isTokenAccepted());
        assertTrue(cam.requests.toString(), cam.requests.contains("10000 cgi_cfset cf_decrypted_token"));
    }
}
