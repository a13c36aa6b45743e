/*
 * Checks that PushUtils schedules the two reminders ten minutes ahead as wake-up alarms, and that
 * cancelling removes only the log reminder. The alarm manager's shadow lists the scheduled alarms;
 * each one's pending intent request code tells them apart.
 */
package com.valtelin.jp.mouthstatus.Utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    @Test
    public void makeAlarmSetsBothRemindersTenMinutesAheadAndCancelAlarmRemovesTheLogOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The app name check shows that the test runs against the app's own resources.
        assertEquals("歯みがきトレーニング", activity.getString(R.string.app_name));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The time is taken before scheduling, so each trigger time minus it can't fall below the
        // delay by more than clock jitter.
        long before = System.currentTimeMillis();

        PushUtils.makeAlarm(activity);

        Set<Integer> codes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            long ahead = alarm.getTriggerAtMs() - before;
            // Ten minutes is 600000 ms, so the trigger must fall 599000 to 605000 ms after the
            // time taken, which leaves room for the time spent scheduling.
            assertTrue(ahead >= 10 * 60 * 1000 - 1000 && ahead <= 10 * 60 * 1000 + 5000);
            // The request code of the pending intent identifies which reminder an alarm is.
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // A set makes the order of alarms irrelevant and also requires exactly these two codes, no
        // others.
        assertEquals(new HashSet<>(Arrays.asList(PushUtils.LOG_ID, PushUtils.DRS_ID)), codes);

        PushUtils.cancelAlarm(activity);

        // Only the DRS alarm is left, so cancelling touched the log reminder alone.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(PushUtils.DRS_ID, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }
}
