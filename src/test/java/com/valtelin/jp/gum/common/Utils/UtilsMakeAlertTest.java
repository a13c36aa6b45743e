/*
 * Checks Utils.makeAlert for every alert id it handles. A table gives the expected title, message
 * and button texts for each id. For each id the test raises the alert once per visible button,
 * clicks that button, and checks that only the matching listener ran and that the dialog closed.
 * The shared clicked list is cleared before each alert, so each round sees only its own click.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import com.valtelin.jp.gum.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsMakeAlertTest {

    /**
     * Names of the listeners that fired, in order. Every alert the test raises shares this list,
     * so it is cleared before each one.
     */
    private final List<String> clicked = new ArrayList<>();

    /**
     * Builds a listener that only appends name to clicked, so the assertions can tell the first
     * listener from the second.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked.add(name);
            }
        };
    }

    @Test
    public void eachAlertIdShowsItsTextsAndButtonsAndCallsItsListeners() {
        // A fully set-up Activity gives the alert a window and resolves the expected strings from
        // the same resources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // id, title, message, first button, second button (0: none); 0 title/message: the id is the text
        int[][] texts = {
                {R.string.alert_0_title, R.string.alert_0_message, R.string.alert_btn_ok, 0},
                {R.string.alert_3_title, R.string.alert_3_message, R.string.alert_btn_settings, R.string.alert_btn_close},
                {R.string.alert_8_title, R.string.alert_8_message, R.string.alert_btn_update, R.string.alert_btn_later},
                {R.string.alert_9_title, R.string.alert_9_message, R.string.alert_btn_update, R.string.alert_btn_later},
                {R.string.alert_10_title, R.string.alert_10_message, R.string.alert_btn_ok, 0},
                {R.string.alert_11_title, R.string.alert_11_message, R.string.alert_btn_ok, 0},
                {R.string.alert_12_title, R.string.alert_12_message, R.string.alert_btn_ok, 0},
                {0, 0, R.string.alert_btn_ok, 0},
        };
        // Matches texts by index: ids[i] goes to makeAlert and texts[i] holds what it must show.
        // For the last row, E1024, the title must be empty and the message must be the id string
        // itself.
        String[] ids = {"0", "3", "8", "9", "10", "11", "12", "E1024"};

        for (int i = 0; i < ids.length; i++) {
            int[] t = texts[i];
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                // An alert with one button (t[3] == 0) only gets the positive round. Ids 3, 8 and
                // 9 run twice and the rest once, so 8 ids give 11 rounds.
                if (button == AlertDialog.BUTTON_NEGATIVE && t[3] == 0) continue;
                clicked.clear();
                // A new alert is made for each round and both listeners are passed every time;
                // only the clicked button decides which one fires.
                Utils.makeAlert(activity, ids[i], record("first"), record("second"));
                // getLatestDialog returns the most recently shown dialog, which is the one
                // makeAlert just raised.
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

                // The id is the assertion message, so a failure names the alert that broke.
                assertEquals(ids[i], t[0] == 0 ? "" : activity.getString(t[0]), shadowOf(dialog).getTitle().toString());
                assertEquals(ids[i], t[1] == 0 ? ids[i] : activity.getString(t[1]), shadowOf(dialog).getMessage().toString());
                assertEquals(activity.getString(t[2]), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
                if (t[3] == 0) {
                    // A one-button alert still has a negative button view, but that view must be
                    // hidden with GONE, not just left without text.
                    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
                } else {
                    assertEquals(activity.getString(t[3]), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
                }

                dialog.getButton(button).performClick();
                // AlertDialog delivers button clicks through a main-looper handler, so the looper
                // is run before clicked and isShowing are read.
                idleMainLooper();
                assertEquals(ids[i], button == AlertDialog.BUTTON_POSITIVE ? "first" : "second", clicked.get(0));
                // Exactly one entry shows that the other listener did not also fire.
                assertEquals(1, clicked.size());
                assertFalse(dialog.isShowing());
            }
        }
    }
}
