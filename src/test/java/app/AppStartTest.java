/*
 * Robolectric tests that launch the app through AppDriver against its local server and walk the
 * start-up paths: web sign-in through to home, the menu and logout; no network at launch; and a
 * newer app version on the server. Each test gets a fresh driver whose output is discarded, and
 * the server is stopped after every test.
 */
package app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.activity.WebViewActivity;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.PrintStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A PrintStream over nullOutputStream throws away everything the driver prints.
        app = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void tearDown() {
        // Because this runs in @After, the server is stopped even when a test fails.
        app.server.stop();
    }

    @Test
    public void signsInOnTheWebReachesHomeWithMenuAndLogsOut() {
        app.server.addNotice("お知らせ");
        app.launch();
        // Before any sign-in, the launch is expected to show WebViewActivity loaded with IN_URL.
        assertEquals(WebViewActivity.class, app.follow().getClass());
        assertEquals(URLs.IN_URL, shadowOf(AppDriver.find(app.current.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());

        app.signInOnTheWeb();
        assertEquals(TopActivity.class, app.follow().getClass());
        assertEquals(HomeActivity.class, app.follow().getClass());
        // The name is polled for rather than asserted at once, so the check allows it to appear
        // after home has started.
        app.waitUntil("the name on the home screen", () -> app.texts().contains("ログイン:はなこ"));

        app.click(R.id.home_menu_button);
        assertTrue(app.current.findViewById(R.id.main_menu_button_new_info).isShown());
        assertEquals("はなこ", ((android.widget.TextView) app.current.findViewById(R.id.main_menu_account_name)).getText().toString());

        // The token is read before logout, because logout clears the stored sign-in values, as the
        // parent_id check below shows.
        String token = new SharedPreferenceUtil(app.current).get("parent_gpToken", "-1");
        app.click(R.id.main_menu_button_logout);
        // Logout asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TopActivity.class, app.follow().getClass());
        assertEquals("-1", new SharedPreferenceUtil(app.current).get("parent_id", "-1"));
        // the server let the token go: signing in again gives a new one
        assertFalse(app.server.signInCookies(app.parentId).contains("parent_gpToken=" + token));
    }

    @Test
    public void offlineStartShowsAlert0() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection at launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.current.getString(R.string.alert_0_title), shadowOf(alert).getTitle().toString());
    }

    @Test
    public void newerAppVersionShowsAlert8WhoseSecondButtonGoesOnToSignIn() {
        // A server version above the app's own brings up alert 8.
        app.server.setAppVersion("9.0.0");
        app.launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.current.getString(R.string.alert_8_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button goes on to sign-in, and idling 2.5 s lets the delayed start of the
        // next activity run.
        app.idle(2500);
        assertEquals(WebViewActivity.class, app.follow().getClass());
    }
}
