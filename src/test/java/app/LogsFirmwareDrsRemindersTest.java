/*
 * Robolectric tests that run the signed-in app against AppDriver's server and a StandInAttachment
 * installed under the serial GP-A1. setUp grants fine location permission and gives the attachment
 * a one-second connect time, so the tests idle past that before they look. The helpers at the end
 * sign in, seed two stored sessions, reopen the app the way a reminder tap does, answer dialogs,
 * and read back shown texts and alarm request codes. Stored sessions stay on the attachment until
 * an upload succeeds, which several tests check from both the server side and the device side.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.fragment.MouthLogFragment;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Fragment.AmazonWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.Training.TrainingFragment;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.PushUtils;
import com.valtelin.jp.mouthstatus.dialog.OffLineLogDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.StandInAttachment;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running app's offline logs, firmware update, notice, DRS and reminders. */
@RunWith(RobolectricTestRunner.class)
public class LogsFirmwareDrsRemindersTest {

    private AppDriver app;
    private Application context;
    private StandInAttachment attachment;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The serial given here is the one the DRS test later expects to find in the login log
        // line.
        attachment = StandInAttachment.install(context, "GP-A1");
        // A 1000 ms connect time is why openFromReminder idles 2000 ms before any dialog is
        // checked.
        attachment.setConnectTime(1000);
    }

    @After
    public void tearDown() {
        app.server.stop();
    }

    @Test
    public void storedSessionsUploadFromTheDialogAfterAReminderAndAreDeleted() {
        addTwoSessions();
        signIn();

        openFromReminder();
        // The first reminder opening is cancelled, so the server must hold no logs afterwards.
        tapOfflineLogDialog(R.id.offline_log_cancel);
        assertEquals(0, app.server.offlineLogs(app.parentId).size());

        openFromReminder();
        // The second opening is answered OK, and both seeded sessions must reach the server.
        tapOfflineLogDialog(R.id.offline_log_ok);
        assertEquals(2, app.server.offlineLogs(app.parentId).size());
        assertTrue(app.server.offlineLogs(app.parentId).get(0)[0].matches(".* 00:25:0[01]")); // the device tells its clock in whole seconds
        // Choosing OK also turns on automatic upload for later connections.
        assertTrue(Utils.isUploadOfflineLog(context));
        // After the upload the app moves to the mouth log screen.
        assertNotNull(app.current.getFragmentManager().findFragmentByTag(MouthLogFragment.class.getName()));
    }

    @Test
    public void trainingGoesOnWhenTheUploadFailsAndTheSessionsStay() {
        addTwoSessions();
        signIn();
        app.click(R.id.home_start_button);
        app.idle(21000); // the first training's tutorial
        app.click(R.id.start_button);
        app.waitUntil("the offline-log dialog", () -> app.current.getFragmentManager().findFragmentByTag(OffLineLogDialog.class.getName()) != null);
        // The server is stopped only once the dialog is up, so the upload itself fails; training
        // must still start, and the attachment must keep both sessions.
        app.server.stop();
        tapOfflineLogDialog(R.id.offline_log_ok);
        app.waitUntil("the training's stream", ((GumApplication) context)::isStreaming);
        assertTrue(app.current.getFragmentManager().findFragmentById(R.id.main_container) instanceof TrainingFragment);
        assertEquals(2, attachment.storedSessions());
    }

    @Test
    public void firmwareUpdateUploadsEndsIn12FailsOnADropAndNeedsBattery() {
        byte[] image = new byte[200];
        // The cast to byte wraps, so the image is a varied pattern of 200 bytes rather than a
        // constant.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 13);
        app.server.setFirmware("2.0", image);
        signIn();

        openFromReminder();
        awaitAlert(R.string.alert_9_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        app.runUntil("the upload under way", () -> shownTexts().contains(context.getString(R.string.firmware_dialog_upload, 45)));
        // With the connection held, the first run goes through to alert 12.
        awaitAlert(R.string.alert_12_message);

        app.answer(BUTTON_POSITIVE);
        app.answer(BUTTON_POSITIVE); // reconnect
        awaitAlert(R.string.alert_9_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        app.runUntil("the upload under way", () -> shownTexts().contains(context.getString(R.string.firmware_dialog_upload, 45))); // 5 of 12 packets
        // Dropping the link partway through the second upload must bring up alert 11.
        attachment.dropConnection();
        app.idle(300);
        awaitAlert(R.string.alert_11_message);

        app.answer(BUTTON_POSITIVE);
        // The third value sets the battery level the device reports; at 20, the next attempt stops
        // at alert 10 instead of uploading.
        attachment.setDeviceInfo("1.0", "1.0", 20);
        openFromReminder();
        awaitAlert(R.string.alert_9_message);
        app.answer(BUTTON_POSITIVE);
        awaitAlert(R.string.alert_10_message);
        Activity home = app.current;
        app.answer(BUTTON_POSITIVE);
        // Answering alert 10 finishes the home activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theImportantNoticeShowsOnce() {
        String page = app.server.baseUrl() + "/system/webview/info/important.php";
        app.server.setInfoImportantUrl(app.parentId, page);
        signIn();
        assertEquals(page, shadowOf(app.webView()).getLastLoadedUrl());
        app.webCommand("gumplay:///close");

        app.menu(R.id.main_menu_button_home);
        app.idle(500);
        // Returning home must not show the notice again, so no DialogInfo fragment may exist.
        assertNull(app.current.getFragmentManager().findFragmentByTag(DialogInfo.class.getName()));
    }

    @Test
    public void drsPopupsReminderLoginAndSettings() {
        app.server.linkDrs(app.parentId, "AT-1", "RT-1");
        // A linked account with access token AT-1 and all three DRS flags on makes sign-in show
        // the stock popup and then the exchange popup.
        app.server.setDrs(app.parentId, true, true, true);
        signIn();
        assertEquals(URLs.DRS_POPUP_STOCK, shadowOf(app.webView()).getLastLoadedUrl());
        app.webCommand("gumplay:///close");
        assertEquals(URLs.DRS_POPUP_EXCHANGE, shadowOf(app.webView()).getLastLoadedUrl());
        app.webCommand("gumplay:///exchange/active");
        // Activating the exchange reminder schedules exactly one alarm, with the DRS request code.
        assertEquals(List.of(PushUtils.DRS_ID), alarmCodes());
        app.webCommand("gumplay:///close");

        app.menu(R.id.main_menu_button_change);
        assertEquals(URLs.DRS_URL, shadowOf(app.webView()).getLastLoadedUrl());
        app.webCommand("gumplay:///drs/login");
        // The login request is checked through its log line, which must carry the model and the
        // attachment's serial.
        assertTrue(ShadowLog.getLogsForTag("AuthorizationManager").get(0).msg.contains("dash:replenish {\"device_model\":\"MOUTH_STATUS\",\"serial\":\"GP-A1\""));
        assertEquals(URLs.DRS_URL, shadowOf(app.webView()).getLastLoadedUrl());
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(context);
        prefs.set("device_name", "-1"); // no attachment chosen, and none on the account
        // The regex empties the devices array in the cached user info, so the next login has no
        // serial anywhere and sends -1.
        prefs.set("api_user_info", prefs.get("api_user_info", "").replaceAll("\"devices\":\\[[^\\]]*\\]", "\"devices\":[]"));
        app.webCommand("gumplay:///drs/login");
        assertTrue(ShadowLog.getLogsForTag("AuthorizationManager").get(1).msg.contains("\"serial\":\"-1\""));
        app.webCommand("gumplay:///drs/settings");
        assertNotNull(app.current.getFragmentManager().findFragmentByTag(AmazonWebviewFragment.class.getName()));
        // The settings page opens inside the app with the access token stored by linkDrs.
        assertEquals("https://drs-web.amazon.com/settings?access_token=AT-1", shadowOf(app.webView()).getLastLoadedUrl());

        // Clearing parent_id before returning home makes the DRS menu item open the error page.
        new SharedPreferenceUtil(context).set("parent_id", "-1");
        ((HomeActivity) app.current).startHomeFragment();
        app.idle(300);
        app.menu(R.id.main_menu_button_change);
        assertEquals(URLs.DRS_ERROR_URL, shadowOf(app.webView()).getLastLoadedUrl());
    }

    @Test
    public void aTrainingConnectWithAutomaticUploadPostsTheLogsAndSetsRemindersThatOpenTheLogFlow() throws Exception {
        addTwoSessions();
        signIn();
        // With automatic upload on, the training connection posts the logs without asking through
        // the dialog.
        Utils.setUploadOfflineLog(context, true);
        // Registers a 60 s length for the training music, so the shadow media player can prepare
        // that resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.training_bgm),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.click(R.id.home_start_button);
        app.idle(21000); // the first training's tutorial
        app.click(R.id.start_button);
        app.idle(2000);
        assertEquals(2, app.server.offlineLogs(app.parentId).size());
        // Two alarms, compared sorted: one for the log reminder and one for the DRS reminder.
        assertEquals(List.of(PushUtils.LOG_ID, PushUtils.DRS_ID), alarmCodes());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Each scheduled alarm is fired by hand, which posts both reminder notifications.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarm.operation.send();
        app.idle(100);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("みがき残しを無くすためにハブラシを交換しましょう。", shadowOf(shadowOf(notifications).getNotification(PushUtils.DRS_ID)).getContentText());
        Notification log = shadowOf(notifications).getNotification(PushUtils.LOG_ID);
        assertTrue(shadowOf(log).getContentText().toString().startsWith("アタッチメント・ログが溜まっていませんか？"));

        log.contentIntent.send();
        // The first follow reaches the activity the notification opened, which must carry
        // pushOpen.
        app.follow();
        assertTrue(app.current.getIntent().getBooleanExtra("pushOpen", false));
        app.follow();
        app.idle(2000);
        assertEquals("アタッチメント・ログはありませんでした", app.alert()); // deleted after the upload
        app.answer(BUTTON_POSITIVE);
        // Another activity is started and finished, bringing home back to the front; the log check
        // must not run a second time.
        app.start(new Intent(context, Activity.class)); // the screen goes off and on: no second run
        app.current.finish();
        app.idle(2000);
        assertNull(app.alert());

        // The DRS notification also opens the app with pushOpen.
        shadowOf(notifications).getNotification(PushUtils.DRS_ID).contentIntent.send();
        app.follow();
        assertTrue(app.current.getIntent().getBooleanExtra("pushOpen", false));
    }

    /** Home, once its sign-in check has its answers. */
    private void signIn() {
        app.signedInHome();
        // Idling 500 ms lets the requests from the sign-in check complete.
        app.idle(500);
    }

    /** Yesterday at 00:25, and an hour ago. */
    private void addTwoSessions() {
        long now = System.currentTimeMillis();
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DAY_OF_MONTH, -1);
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 25);
        // Seconds are zeroed but milliseconds are not, which is why the upload test accepts
        // 00:25:00 or 00:25:01.
        night.set(Calendar.SECOND, 0);
        // Both sessions last 200000 ms, that is 3 min 20 s; the second one ended 56 min 40 s ago.
        attachment.addOfflineSession(night.getTime(), new Date(night.getTimeInMillis() + 200000));
        attachment.addOfflineSession(new Date(now - 3600000), new Date(now - 3400000));
    }

    private void awaitAlert(int message) {
        app.waitUntil(context.getString(message), () -> context.getString(message).equals(app.alert()));
    }

    /** What tapping a reminder notification starts. */
    private void openFromReminder() {
        // The intent matches what a reminder tap starts: TopActivity with pushOpen set.
        app.start(new Intent(context, TopActivity.class).putExtra("pushOpen", true));
        app.follow();
        app.idle(2000);
    }

    private void tapOfflineLogDialog(int button) {
        OffLineLogDialog dialog = (OffLineLogDialog) app.current.getFragmentManager().findFragmentByTag(OffLineLogDialog.class.getName());
        // The tap goes through the dialog's own view, as a user's tap would.
        dialog.getDialog().findViewById(button).performClick();
        app.idle(500);
    }

    /** The texts of every dialog shown so far, as they read now. */
    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only dialogs that have the progress title view are read; any other dialog is
            // skipped.
            android.widget.TextView title = dialog.findViewById(com.valtelin.jp.gum.common.R.id.gum_progress_title);
            if (title != null) texts.add(title.getText().toString());
        }
        return texts;
    }

    private List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Sorting in natural order makes the comparison independent of the order the alarms were
        // scheduled in.
        codes.sort(null);
        return codes;
    }
}
