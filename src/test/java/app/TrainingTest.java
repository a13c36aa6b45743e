/*
 * Drives the app through Robolectric as a user would: AppDriver holds the current activity,
 * advances the looper clock with idle and waitUntil, and runs a server whose stored users and
 * device logs the assertions read. A StandInAttachment supplies the brushing motion that the
 * training screens react to. Each test starts from a signed-in home screen with location
 * permission granted, then clicks views by id and waits on visible texts. The tests cover the home
 * tutorial gate, a full brushing session, stopping and posting a log, a failed post, timer
 * settings kept across a relaunch, fragment restore and dental chart edits.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valtelin.jp.mouthstatus.Fragment.DentalChartFragment;
import com.valtelin.jp.mouthstatus.Fragment.Training.TrainingFragment;
import com.valtelin.jp.mouthstatus.Fragment.Training.TrainingWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialHomeFragment;
import com.valtelin.jp.mouthstatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training, timer settings and dental chart, driven as a user would against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
// The training clock reads System.currentTimeMillis: instrumented, it is the phone's (looper) clock.
@Config(instrumentedPackages = "com.valtelin.jp.mouthstatus")
public class TrainingTest {

    /**
     * Built fresh in setUp for every test; its server is stopped in tearDown.
     */
    private AppDriver app;
    /**
     * Calls to brush and stayStill change the motion the app reads. In the session test, brush(4f,
     * 3f) brings up the too-hard warning and brush(4f, 1f) clears it.
     */
    private StandInAttachment attachment;

    @Before
    public void setUp() throws Exception {
        // The display draws a frame every 16 ms of looper time, as a phone's does; by default
        // Robolectric moves the clock on at each frame, so a session would end at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Driver output goes to a null stream, so test runs print nothing.
        app = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        app.signedInHome();
        // Installed on app.current, so it must come after signedInHome has put the home activity
        // there.
        attachment = StandInAttachment.install(app.current, "GP-A1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Also runs for the test that already stopped the server to make its post fail.
        app.server.stop();
    }

    @Test
    public void startButtonShowsTheHomeTutorialOnceThenTraining() {
        app.click(R.id.home_start_button);
        // The first start shows the home tutorial, and four taps on its image page through to
        // training.
        assertTrue(showing(TutorialHomeFragment.class));
        for (int page = 0; page < 4; page++) app.click(R.id.tuto_image);
        assertTrue(showing(TrainingFragment.class));

        app.click(R.id.back_button);
        // After going back, a second start goes straight to training, so the tutorial appears only
        // once.
        app.click(R.id.home_start_button);
        assertTrue(showing(TrainingFragment.class));
    }

    @Test
    public void leavingTheTutorialEarlyOpensNoTrainingLater() {
        app.click(R.id.home_start_button);
        app.click(R.id.tuto_image);
        // Back is sent as a down and up pair while the tutorial is still on its second page.
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 21 s of looper time lets any delayed step run. The activity being destroyed shows that
        // nothing reopened training.
        app.idle(21000);
        assertTrue(app.current.isDestroyed());
    }

    @Test
    public void brushingSessionIsGuidedScoredPausedPostedAndEnds() {
        startTraining();
        // The countdown must be seen at "2" before the first area's guide text appears.
        app.waitUntil("the count down", () -> text(R.id.text_timer).equals("2"));
        app.waitUntil("the first area", () -> app.texts().contains("右下の内側から\nみがきましょう。"));
        // A harder push brings the warning. The lighter one clears it and moves the score off
        // "00".
        attachment.brush(4f, 3f);
        app.waitUntil("the too-hard warning", () -> shown(R.id.too_hard_layout));
        attachment.brush(4f, 1f);
        app.waitUntil("a live score", () -> !text(R.id.score_text).equals("00") && !shown(R.id.too_hard_layout));

        // Standing still brings the pause question. The timer text then stays the same over 3 s of
        // idle time, which shows the clock has stopped.
        attachment.stayStill();
        app.waitUntil("the pause", () -> app.texts().contains("歯みがきを終了しますか？"));
        String clock = text(R.id.text_timer);
        app.idle(3000);
        assertEquals(clock, text(R.id.text_timer));
        // Brushing again restarts the clock and removes the question.
        attachment.brush(4f, 1f);
        app.waitUntil("the clock again", () -> !text(R.id.text_timer).equals(clock));
        assertFalse(app.texts().contains("歯みがきを終了しますか？"));

        // The waits of 60 s and 300 s of looper time give room for an area change and for the
        // whole session to finish.
        app.waitUntil("the next area", 60000, () -> app.texts().contains("次は左上の内側を\nみがきましょう。"));
        app.waitUntil("the items asked", 300000, () -> app.texts().contains("使ったアイテム"));
        // The first posted device log must hold a brushing time above zero for each of the areas 0
        // to 5.
        Map<String, String> log = app.server.deviceLogs(app.parentId).get(0);
        for (int area = 0; area < 6; area++) {
            assertTrue(Float.parseFloat(log.get("brushing_time_second_area_" + area)) > 0);
        }
        // Picking items 1 and 3 and confirming posts "1,3" as the user's useItems.
        app.click(R.id.item_select_1);
        app.click(R.id.item_select_3);
        app.click(R.id.button_ok);
        app.waitUntil("the items posted", () -> "1,3".equals(app.server.user(app.parentId).get("useItems")));

        // The total shown on screen must equal the brushing_value_total that was posted.
        assertEquals(log.get("brushing_value_total"), text(R.id.total_score_text));
        List<PorterDuffColorFilter> scored = Arrays.asList(tint(R.color.training_finish_good),
                tint(R.color.training_finish_mid), tint(R.color.training_finish_bad));
        for (int n = 1; n <= 32; n++) {
            // Teeth 1, 16, 17 and 32 are drawn with the no-tooth tint. Every other tooth gets one
            // of the good, mid or bad finish tints.
            boolean missing = n == 1 || n == 16 || n == 17 || n == 32;
            ColorFilter filter = tooth(n).getColorFilter();
            assertTrue(missing ? filter.equals(tint(R.color.plaque_level_notooth)) : scored.contains(filter));
        }
        app.waitUntil("the mouth-log button", () -> shown(R.id.mouthlog_button));
        // Standing still on the result screen and then leaving it and coming back must neither
        // bring back the pause question nor post a second log, so the log count stays 1.
        attachment.stayStill();
        app.start(new Intent(app.current, Activity.class)); // the screen goes off and on
        app.current.finish();
        app.idle(3000);
        assertFalse(app.texts().contains("歯みがきを終了しますか？"));
        assertEquals(1, app.server.deviceLogs(app.parentId).size());
        app.click(R.id.mouthlog_button);
        assertTrue(showing(TrainingWebviewFragment.class));
        // The page's query carries id__deviceLog=1, matching the single log the server holds.
        assertEquals(app.server.baseUrl() + "/system/webview/mouthlog2/?id__deviceLog=1", loadedUrl());
    }

    @Test
    public void stopDialogPostsTheLogAndOpensItsPage() {
        startTraining();
        // "0:02" among the texts shows that play has begun.
        app.waitUntil("play", () -> app.texts().contains("0:02"));
        app.click(R.id.training_main_stop);
        // button1 is the dialog's positive button, which confirms the stop.
        app.click(android.R.id.button1);
        app.waitUntil("the log page", () -> showing(TrainingWebviewFragment.class));
        assertEquals(1, app.server.deviceLogs(app.parentId).size());
        assertEquals(app.server.baseUrl() + "/system/webview/mouthlog2/?id__deviceLog=1", loadedUrl());
    }

    @Test
    public void aLogThatCannotBePostedSaysSo() {
        startTraining();
        app.waitUntil("play", () -> app.texts().contains("0:02"));
        // With the server down, the post after the stop fails, and alert 0's message must be
        // shown.
        app.server.stop();
        app.click(R.id.training_main_stop);
        app.click(android.R.id.button1);
        app.waitUntil("the alert", () -> app.current.getString(R.string.alert_0_message).equals(app.alert()));
    }

    @Test
    public void timerSettingsArePostedAndShownAfterARestart() {
        app.menu(R.id.main_menu_button_setting_timer);
        app.click(R.id.training_option_switch);
        app.click(R.id.to_timer_set);
        turn(R.id.num_picker_minutes, 3);
        // One switch click and a 3-minute pick post 0 and 180 (3 × 60 s).
        assertEquals(0, app.server.user(app.parentId).get("is_addOptionBrushingTime"));
        assertEquals(180, app.server.user(app.parentId).get("additionBrushingTime"));

        // A fresh launch followed to the home screen must read back "3:00" and the unchecked
        // switch.
        app.launch();
        app.follow();
        app.waitUntil("the home screen", () -> app.texts().contains("ログイン:はなこ"));
        app.menu(R.id.main_menu_button_setting_timer);
        assertEquals("3:00", text(R.id.to_timer_set));
        assertFalse(((android.widget.Switch) app.current.findViewById(R.id.training_option_switch)).isChecked());

        // 20 minutes is the top: it takes no ":30", whichever wheel turns last.
        app.click(R.id.to_timer_set);
        // Setting 20 and then the seconds wheel still gives "20:00". Going 19, then seconds, then
        // 20 drops the half minute as well, and 1200 (20 × 60) is posted.
        turn(R.id.num_picker_minutes, 20);
        turn(R.id.num_picker_seccond, 1);
        assertEquals("20:00", text(R.id.to_timer_set));
        turn(R.id.num_picker_minutes, 19);
        turn(R.id.num_picker_seccond, 1);
        turn(R.id.num_picker_minutes, 20);
        assertEquals("20:00", text(R.id.to_timer_set));
        assertEquals(1200, app.server.user(app.parentId).get("additionBrushingTime"));
    }

    /** A finger turning the wheel: the picker takes the value and tells its listener. */
    private void turn(int picker, int value) {
        NumberPicker wheel = app.current.findViewById(picker);
        // The old value is read before setValue, because the listener is given both the old and
        // the new value.
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify on its own, so the listener is called here through
        // the shadow.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
        // One second of idle time lets the post that follows a change run.
        app.idle(1000);
    }

    @Test
    public void aScreenRestoredInANewProcessBuildsItsFragment() throws Exception {
        app.menu(R.id.main_menu_button_dental_chart);
        // The dental chart menu shows four tutorial pages before the chart.
        for (int page = 0; page < 4; page++) app.click(R.id.tuto_next);
        assertTrue(showing(DentalChartFragment.class));
        Field parent = DentalChartFragment.class.getDeclaredField("mParentActivity");
        parent.setAccessible(true);
        parent.set(null, null); // a new process starts with its statics empty
        // After recreate, the home screen's login line shows that the restore built its screen
        // without the static.
        app.recreate();
        assertTrue(app.texts().contains("ログイン:はなこ"));
    }

    @Test
    public void dentalChartChangesALevelRefusesNoTeethAndPosts() {
        app.menu(R.id.main_menu_button_dental_chart);
        for (int page = 0; page < 4; page++) app.click(R.id.tuto_next);
        assertTrue(showing(DentalChartFragment.class));

        // Tapping tooth 5 and then level 2 tints the tooth and posts "5":2 inside toothStatuses.
        app.click(tooth(5).getId());
        app.click(R.id.plaque_text2);
        assertEquals(tint(R.color.plaque_level_2), tooth(5).getColorFilter());
        app.waitUntil("the level posted", () -> toothStatuses().contains("\"5\":2"));
        // Reopening from the menu must land on the chart again, with no tutorial.
        app.menu(R.id.main_menu_button_dental_chart);
        assertTrue(showing(DentalChartFragment.class));

        // Every tooth except 5 is set to no-tooth. Trying to do the same to 5 is then refused with
        // a message.
        for (int n = 1; n <= 32; n++) {
            if (n == 5) continue;
            app.click(tooth(n).getId());
            app.click(R.id.plaque_text_notooth);
        }
        app.click(tooth(5).getId());
        app.click(R.id.plaque_text_notooth);
        assertTrue(app.texts().contains("みがく歯がありません。歯の状態を確認ください。"));
        // The refused tooth keeps level 2. The posted statuses keep "5":2 next to the others' -1,
        // for example "6":-1.
        assertEquals(tint(R.color.plaque_level_2), tooth(5).getColorFilter());
        assertTrue(toothStatuses().contains("\"5\":2") && toothStatuses().contains("\"6\":-1"));
    }

    private String toothStatuses() {
        // Read as a string in which each tooth appears as "n":level.
        return (String) app.server.user(app.parentId).get("toothStatuses");
    }

    private void startTraining() {
        app.click(R.id.home_start_button);
        for (int page = 0; page < 4; page++) app.click(R.id.tuto_image);
        // The attachment is already moving when the start button is clicked.
        attachment.brush(4f, 1f);
        app.click(R.id.start_button);
    }

    private PorterDuffColorFilter tint(int color) {
        // Compared by equals against each tooth's filter, so both the colour and the SRC_ATOP mode
        // must match.
        return new PorterDuffColorFilter(app.current.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    private ImageView tooth(int n) {
        // Tooth ids are found by the names dental_chart_1 to dental_chart_32.
        return app.current.findViewById(app.current.getResources().getIdentifier("dental_chart_" + n, "id", app.current.getPackageName()));
    }

    private String loadedUrl() {
        // The last URL loaded into the first WebView under the activity's decor view.
        return shadowOf(AppDriver.find(app.current.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return app.current.findViewById(id).isShown();
    }

    private boolean showing(Class<?> fragment) {
        // isInstance, so a subclass of the fragment also counts.
        return fragment.isInstance(app.current.getFragmentManager().findFragmentById(R.id.main_container));
    }
}
