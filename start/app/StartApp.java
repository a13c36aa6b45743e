package app;

import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The app's start here: Robolectric is its host. Launches the app against the back-end stand-in,
 * signs in through the web view's part, opens the side menu, then logs out. README: "Start".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver(System.out);
        // Added before launch, so info/get lists this notice and info/get/unread counts it from
        // the app's first request.
        app.server.addNotice("はじめてのお知らせ");
        app.launch();
        app.follow();
        app.signInOnTheWeb();
        app.follow();
        app.follow();
        app.waitUntil("the home screen's name", () -> app.texts().contains("ログイン:はなこ"));
        app.print();

        app.click(R.id.home_menu_button);
        System.out.println("   (menu opened; unread badge "
                + (app.current.findViewById(R.id.main_menu_button_new_info).isShown() ? "shown)" : "hidden)"));
        app.print();

        app.click(R.id.main_menu_button_logout);
        // Taken straight after the logout click, so the latest dialog shown is the confirmation
        // whose positive button is pressed below.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("   (logout asked: " + app.texts() + ")");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        app.server.stop();
    }
}
