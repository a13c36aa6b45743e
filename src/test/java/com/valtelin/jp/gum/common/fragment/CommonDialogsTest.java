/*
 * Exercises the shared dialogs on a plain Activity. It covers the single FirmwareDialogs progress
 * dialog moving from download text to upload text, GumProgressFragment's title and dismissal, and
 * the BluetoothDialogs not-connected alert with its two listener calls. Each test shows a dialog,
 * runs the main looper so posted work lands, then reads the gum_progress_title view or the button
 * texts.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // MyLifecycleHandler is registered before the Activity is built, so it sees that Activity
        // from its creation on.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Text of the gum_progress_title view, which both progress dialogs use.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.gum_progress_title)).getText().toString();
    }

    @Test
    public void firmwareProgressShowsDownloadThenUploadInOneDialogAndCloses() {
        FirmwareDialogs.getInstance().showDLProgress(activity);
        // The looper is run so any posted show has happened before the latest dialog is looked up.
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.firmware_dialog_download), title(dialog));

        FirmwareDialogs.getInstance().showUPProgress(activity, 40f);
        idleMainLooper();
        // The upload step reuses the same dialog instead of opening a second one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // The float 40f must appear in firmware_dialog_upload as the integer 40.
        assertEquals(activity.getString(R.string.firmware_dialog_upload, 40), title(dialog));

        assertTrue(FirmwareDialogs.getInstance().closeProgress());
        idleMainLooper();
        assertFalse(dialog.isShowing());
        // closeProgress returns true while a dialog is open and false once it is gone, so calling
        // it twice is harmless.
        assertFalse(FirmwareDialogs.getInstance().closeProgress());
    }

    @Test
    public void progressTakesItsTitleBeforeShowAndClosesThroughOnDismiss() {
        GumProgressFragment progress = new GumProgressFragment();
        // The title is set before show, and it reaches the title view only after the looper runs.
        progress.setTitle("loading");
        progress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
        // isShowing is already true right after show, before any looper work.
        assertTrue(progress.isShowing());
        idleMainLooper();
        assertEquals("loading", title(progress.getDialog()));
        Dialog dialog = progress.getDialog();

        // Calling onDismiss directly must both clear isShowing and close the dialog.
        progress.onDismiss(progress.getDialog());
        idleMainLooper();
        assertFalse(progress.isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notConnectAlertCancelClosesItselfAndReconnectIsReported() {
        final List<String> calls = new ArrayList<>();
        BluetoothDialogs.OnBluetoothDialogListener listener = new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onReconnect() {
                calls.add("reconnect");
            }
        };

        // Negative first, then positive, each on a new alert, so the listener records cancel and
        // then reconnect in that order.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            BluetoothDialogs.getInstance().showFailAlert(activity, listener);
            idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.not_connect_reconnect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

            dialog.getButton(button).performClick();
            idleMainLooper();
            // Either button closes the alert on its own.
            assertFalse(dialog.isShowing());
        }
        assertEquals("[cancel, reconnect]", calls.toString());
        // closeFailAlert may reach an instance that was never shown
        new DialogNotConnect().dismiss();
    }
}
