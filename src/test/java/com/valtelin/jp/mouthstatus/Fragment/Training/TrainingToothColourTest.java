/*
 * Checks the colours the training screen gives each tooth once a session ends. A user is stored
 * and the home activity is built only to started. The training fragment's logger and tooth logger
 * are then replaced with ones filled with set brushing data, and its private end step is called by
 * reflection. The test compares each tooth image's colour filter with the good and bad colours.
 */
package com.valtelin.jp.mouthstatus.Fragment.Training;

import android.bluetooth.BluetoothAdapter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentToothLogger;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingToothColourTest {

    /**
     * Teeth 6 and 22 (front, sides 0 and 2 only) brushed at 80 are good; teeth 12 and 28 (three
     * sides) brushed at 20 are bad.
     */
    @Test
    public void afterTrainingEachToothIsScoredOverItsOwnSurfaces() throws Exception {
        // The user's item and tooth statuses are empty, so nothing stored earlier changes the
        // scores.
        User user = new User();
        user.name = "はなこ";
        user.useItem = "";
        user.toothStatuses = "";
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).set("api_current_user", user.asJsonString());
        // Started, not resumed: the screen is built but its sound and connection are not begun.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        // Opening the training fragment on an activity that is only started puts it in the
        // fragment manager by its class name without beginning the session.
        activity.startTrainingFragment();
        shadowOf(Looper.getMainLooper()).idle();
        TrainingFragment training = (TrainingFragment) activity.getFragmentManager()
                .findFragmentByTag(TrainingFragment.class.getName());

        // A logger wraps an attachment built on a remote device taken from the default Bluetooth
        // adapter, so the end step has a logger without any device being connected.
        training.logger = new GPAttachmentLogger(new GPAttachment(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        // A fresh tooth logger holds only the data appended below.
        training.toothLogger = new GPAttachmentToothLogger();
        for (int tooth : new int[]{6, 22}) {
            // Each call takes a value, a tooth number and a side.
            training.toothLogger.appendDummyData(80, tooth, 0);
            training.toothLogger.appendDummyData(80, tooth, 2);
        }
        for (int tooth : new int[]{12, 28}) {
            // Teeth 12 and 28 get sides 0, 1 and 2, each at 20.
            for (int side = 0; side < 3; side++) training.toothLogger.appendDummyData(20, tooth, side);
        }
        // endAnimetion is private, so reflection with setAccessible is the only way to call it
        // from here.
        Method end = TrainingFragment.class.getDeclaredMethod("endAnimetion");
        end.setAccessible(true);
        end.invoke(training);

        // The expected filters are built from the same colour resources in SRC_ATOP mode, so the
        // assertions compare colour and mode.
        PorterDuffColorFilter good = new PorterDuffColorFilter(Utils.getColor(activity, R.color.training_finish_good), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter bad = new PorterDuffColorFilter(Utils.getColor(activity, R.color.training_finish_bad), PorterDuff.Mode.SRC_ATOP);
        // Tooth images are indexed from zero: tooth 6 is index 5, tooth 22 index 21, tooth 12
        // index 11 and tooth 28 index 27.
        assertEquals(good, training.toothImageView[5].getColorFilter());
        assertEquals(good, training.toothImageView[21].getColorFilter());
        assertEquals(bad, training.toothImageView[11].getColorFilter());
        assertEquals(bad, training.toothImageView[27].getColorFilter());
    }
}
