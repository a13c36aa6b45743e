/*
 * Posts a reminder notification when its broadcast arrives, taking the message text from the int
 * extra "intentId" and opening TopActivity when tapped. The same pushId is also the notification
 * id, so a newer reminder of one kind replaces one of that kind still on screen, while the two
 * kinds can be shown side by side.
 */
package com.valtelin.jp.mouthstatus.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.PushUtils;

public class AlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = "";
        // A missing extra counts as LOG_ID. Any value other than LOG_ID or DRS_ID leaves the text
        // empty but still posts.
        int pushId = intent.getIntExtra("intentId", PushUtils.LOG_ID);

        if (pushId == PushUtils.LOG_ID) {
            text = "アタッチメント・ログが溜まっていませんか？　今すぐアタッチメントと接続して確認してみましょう。";
        } else if (pushId == PushUtils.DRS_ID) {
            text = "みがき残しを無くすためにハブラシを交換しましょう。";
        }

        // A receiver has no task of its own, so NEW_TASK is needed to start the activity.
        // CLEAR_TOP brings an existing TopActivity forward and drops the activities above it,
        // rather than stacking a new copy.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setClassName(context.getPackageName(), TopActivity.class.getName());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.putExtra("pushOpen", true);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; it opens TopActivity with
        // "pushOpen" set. Its request code is pushId, so each reminder has its own.
        PendingIntent pi = PendingIntent.getActivity(context, pushId, i,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setSmallIcon(R.mipmap.icon_push);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(text);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        // Tapping dismisses the notification, which fits a content intent that can fire only once.
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(notificationSound);
        mBuilder.setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // BigTextStyle shows the whole message when the notification is expanded, since the
        // collapsed content text may be cut to one line.
        Notification notification = new NotificationCompat.BigTextStyle(
                mBuilder).bigText(text).build();
        mNotificationManager.notify(pushId, notification);

    }

}
