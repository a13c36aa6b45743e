/*
 * Schedules and cancels two one-shot broadcast alarms for AlarmReciver, each set ten minutes from
 * the current time. The two are told apart by the request code and the "intentId" extra, LOG_ID
 * for one and DRS_ID for the other. makeAlarm schedules the first and then also calls
 * makeDrsAlarm, while each cancel method removes only its own alarm. Scheduling first cancels any
 * pending alarm built from the same PendingIntent, so calling again moves the time forward instead
 * of adding another alarm.
 */
package com.valtelin.jp.mouthstatus.Utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthstatus.receiver.AlarmReciver;

import java.util.Calendar;

public class PushUtils {

    /**
     * Used both as the PendingIntent request code and as the extra the receiver reads; cancelAlarm
     * must build the same pair to match.
     */
    public static final int LOG_ID = 1;

    // ログ用アラーム設定
    public static void makeAlarm(Activity activity) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, a call at 12:00 sets the alarm for 12:10.
        calendar.add(Calendar.MINUTE, 10);

        // アラームIDを設定
        int intentId = LOG_ID;

        L.d("makeAlarm");
        Intent intent = new Intent(activity.getApplicationContext(), AlarmReciver.class);
        intent.putExtra("intentId", intentId);

        // PendingIntent matching ignores extras, so the request code alone keeps this alarm
        // separate from the DRS_ID one.
        PendingIntent pending = PendingIntent.getBroadcast(activity.getApplicationContext(), intentId, intent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pending);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);

        // Scheduling the log alarm also resets the second alarm to the same ten minutes.
        makeDrsAlarm(activity);
    }

    /**
     * Rebuilds an equal PendingIntent so AlarmManager can find and drop it; the DRS_ID alarm is
     * left in place.
     */
    public static void cancelAlarm(Activity activity) {

        // アラームIDを設定
        int intentId = LOG_ID;

        Intent intent = new Intent(activity.getApplicationContext(), AlarmReciver.class);
        intent.putExtra("intentId", intentId);

        PendingIntent pending = PendingIntent.getBroadcast(activity.getApplicationContext(), intentId, intent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
    }


    public static final int DRS_ID = 2;

    /**
     * Same timing as makeAlarm; called on its own, it does not touch the LOG_ID alarm.
     */
    public static void makeDrsAlarm(Activity activity) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 10);

        // アラームIDを設定
        int intentId = DRS_ID;

        L.d("makeAlarm");
        Intent intent = new Intent(activity.getApplicationContext(), AlarmReciver.class);
        intent.putExtra("intentId", intentId);

        PendingIntent pending = PendingIntent.getBroadcast(activity.getApplicationContext(), intentId, intent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pending);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }

    /**
     * Removes only the DRS_ID alarm, matched by its request code.
     */
    public static void cancelDrsAlarm(Activity activity) {

        // アラームIDを設定
        int intentId = DRS_ID;

        Intent intent = new Intent(activity.getApplicationContext(), AlarmReciver.class);
        intent.putExtra("intentId", intentId);

        PendingIntent pending = PendingIntent.getBroadcast(activity.getApplicationContext(), intentId, intent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
    }


}
