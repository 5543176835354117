/*
 * Runs ExampleActivity under Robolectric with a real OpenVpnService instance bound in place of the
 * system service. Steps run in a fixed order: idle the looper so the binding and sign-in chain
 * finish, approve the permission dialog, feed byte counts, then advance one second of looper time.
 */
package com.valtavo.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Does the host's part for the example and prints what it logged:
 * mvn -B test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        OpenVpnService engine = Robolectric.setupService(OpenVpnService.class);
        // Makes bindService to the engine's component return this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), engine.onBind(null));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The user allows the VPN in the permission dialog.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The tunnel reports what went through it.
        VpnStatus.updateByteCount(52000, 8000);
        // Advancing the clock one second runs the first traffic poll posted on CONNECTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            out.append(item.msg).append('\n');
        }
        System.out.print(out);
        assertTrue(out.toString().contains("State: CONNECTED"));
    }
}
