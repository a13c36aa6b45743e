/*
 * Checks that GumApplication.connect adopts the attachment a scan finds when device_name holds
 * "-1", the value every sign-out leaves. A StandInAttachment named GP-0001 is installed, an
 * Activity is set up, connect runs, and after three seconds of main-looper time the name must be
 * saved under device_name.
 */
package com.valtelin.jp.gum.common.application;

import android.app.Activity;
import android.os.Looper;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInAttachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GumApplicationConnectTest {

    @Test
    public void afterASignOutTheFirstAttachmentAScanFindsIsAdoptedAndRemembered() {
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);
        // What every sign-out path leaves.
        prefs.set("device_name", "-1");
        StandInAttachment.install(app, "GP-0001");
        Robolectric.buildActivity(Activity.class).setup();

        app.connect();
        // Three seconds of simulated looper time covers the scan, connection and save that connect
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The default "-1" equals the starting value, so this fails if nothing new was written.
        assertEquals("GP-0001", prefs.get("device_name", "-1"));
    }
}
