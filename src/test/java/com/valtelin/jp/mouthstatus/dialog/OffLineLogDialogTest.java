/*
 * Checks that both buttons of the offline log dialog call the listener and close the dialog. Each
 * answer call shows a new dialog, taps one button, and checks that it is gone. The listener calls
 * are recorded in the shared answers field, so the test can check their order.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffLineLogDialogTest {

    /**
     * Shared by both answer calls, it records the listener calls in the order they happen, so OK
     * must come first.
     */
    private final StringBuilder answers = new StringBuilder();

    @Test
    public void okAndCancelTellTheListenerAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each assertion also checks that the button shows the label from its string resource.
        assertEquals(activity.getString(R.string.offline_log_dialog_ok), answer(activity, R.id.offline_log_ok));
        assertEquals(activity.getString(R.string.offline_log_dialog_cancel), answer(activity, R.id.offline_log_cancel));
        // The record must hold exactly one OK call and then one cancel call, in that order, with
        // nothing called twice.
        assertEquals("OK,Cansel,", answers.toString());
    }

    /** Shows the dialog, taps the button, checks it closed and returns the button's label. */
    private CharSequence answer(Activity activity, int buttonId) {
        // A new dialog for each call, so the listener set below is the only one and no state
        // carries over.
        OffLineLogDialog dialog = new OffLineLogDialog();
        dialog.SetOnOfflineLogListener(new OffLineLogDialog.OnOfflineLogListener() {
            @Override
            public void onOfflineLogSelectOK() {
                answers.append("OK,");
            }

            @Override
            public void onOfflineLogSelectCansel() {
                answers.append("Cansel,");
            }
        });
        dialog.show(activity.getFragmentManager(), OffLineLogDialog.class.getName());
        // Running the pending transactions shows the dialog at once, so getDialog returns it and
        // its buttons can be found.
        activity.getFragmentManager().executePendingTransactions();
        Button button = (Button) dialog.getDialog().findViewById(buttonId);
        button.performClick();
        // Idling runs anything the click posted, such as the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is no longer added to the fragment manager, so the button closed it.
        assertFalse(dialog.isAdded());
        // The label is read after the click; the view object outlives the dismissed dialog.
        return button.getText();
    }
}
