package com.valtelin.jp.gum.common;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gum.common.fragment.SettingsAccountFragment;
import com.valtelin.jp.gum.common.fragment.SettingsFragment;
import com.valtelin.jp.gum.common.fragment.SettingsVersionFragment;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialOfflineFragment;
import com.valtelin.jp.mouthstatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.util.Arrays;
import java.io.PrintStream;

import app.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the side menu, the sibling-app buttons and the web pages' gumplay:// bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeAndSettingsTest {

    /**
     * The application context, used for string resources, the package manager and the version name
     * the settings screen must show.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The driver's PrintStream writes to a stream that drops everything.
        app = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void tearDown() {
        // Stops the driver's server so it does not outlive the test.
        app.server.stop();
    }

    /**
     * The fragment now in main_container of the current activity, meaning the screen the last menu
     * step or click opened.
     */
    private Fragment shown() {
        return app.current.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private String page() {
        // The last URL that the current window's WebView loaded. A javascript: callback counts as
        // a load, which is how the bridge replies below are read.
        return shadowOf(AppDriver.find(app.current.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowsItsTutorialOnceThenVersionAndAccountGoBack() {
        app.signedInHome();
        app.menu(R.id.main_menu_button_settings);
        // The first visit to settings shows the offline tutorial; four tuto_next clicks page
        // through it to SettingsFragment.
        assertTrue(shown() instanceof TutorialOfflineFragment);
        for (int i = 0; i < 4; i++) app.click(R.id.tuto_next);
        assertTrue(shown() instanceof SettingsFragment);

        app.click(R.id.settings_version);
        assertTrue(shown() instanceof SettingsVersionFragment);
        // The version screen must show the same version name that Utils reports for the app.
        assertEquals(Utils.getVersionName(context), ((TextView) app.current.findViewById(R.id.settings_application_version)).getText().toString());
        app.click(R.id.version_back_button);
        assertTrue(shown() instanceof SettingsFragment);

        app.click(R.id.settings_account);
        assertTrue(shown() instanceof SettingsAccountFragment);
        assertEquals(URLs.SETTINGS_ACCOUNT, page());
        // The page's close command returns from the account page to SettingsFragment.
        app.webCommand("gumplay:///close");
        assertTrue(shown() instanceof SettingsFragment);

        app.menu(R.id.main_menu_button_home);
        // Leaving settings and opening it again goes straight to SettingsFragment, so the tutorial
        // is shown only once.
        app.menu(R.id.main_menu_button_settings);
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void siblingAppButtonsOpenTheAppOrItsStorePage() {
        ComponentName band = new ComponentName("com.valtelin.jp.gumband", "com.valtelin.jp.gumband.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(band);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(band, launcher);
        app.signedInHome();
        app.menu(R.id.main_menu_button_app_news);
        Intent news = shadowOf(app.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals(Uri.parse("market://details?id=com.valtelin.jp.gumnews"), news.getData());

        app.click(R.id.main_menu_button_app_band);
        // For an installed app, the started intent names its component instead of a store URI.
        assertEquals(band, shadowOf(app.current).getNextStartedActivity().getComponent());
        app.click(R.id.main_menu_button_app_monster);
        assertEquals(Uri.parse("market://details?id=com.valtelin.jp.gummonster"), shadowOf(app.current).getNextStartedActivity().getData());
    }

    @Test
    public void webBridgeAnswersAlertBluetoothProgressAndFirst() {
        // Adds a family member whose name later appears in the sign-in label after the account
        // switch.
        app.server.addFamily(app.parentId, "たろう");
        // Bluetooth is turned on so that bluetooth/enabled answers 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.signedInHome();
        app.menu(R.id.main_menu_button_log);

        // alert?message=3 raises the alert for id 3, the same one Utils.makeAlert shows. The
        // answer goes to the JavaScript function named by callback.
        app.webCommand("gumplay:///alert?message=3&callback=alertCb");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.alert_3_title), shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.idle(100);
        // The negative button reports which 1. It is wrapped in result with errorCode 0 and an
        // empty errorMessage, the shape every bridge reply here has.
        assertEquals("javascript:alertCb({\"result\":{\"errorCode\":0,\"errorMessage\":\"\",\"which\":1}})", page());

        app.webCommand("gumplay:///bluetooth/enabled?callback=btCb");
        assertEquals("javascript:btCb({\"result\":{\"errorCode\":0,\"errorMessage\":\"\",\"enabled\":1}})", page());

        app.webCommand("gumplay:///progress/show");
        GumProgressFragment progress = (GumProgressFragment) app.current.getFragmentManager().findFragmentByTag(GumProgressFragment.class.getName());
        // progress/show adds a GumProgressFragment under its class-name tag. progress/hide both
        // dismisses it and removes the fragment, so the tag lookup then gives null.
        assertTrue(progress.getDialog().isShowing());
        app.webCommand("gumplay:///progress/hide");
        assertFalse(progress.isShowing());
        assertNull(app.current.getFragmentManager().findFragmentByTag(GumProgressFragment.class.getName()));

        String first = "javascript:firstCb({\"result\":{\"errorCode\":0,\"errorMessage\":\"\",\"first\":%d}})";
        // first answers 1 on its first call and 0 on the next, for the same signed-in user.
        app.webCommand("gumplay:///first?callback=firstCb");
        assertEquals(String.format(first, 1), page());
        app.webCommand("gumplay:///first?callback=firstCb");
        assertEquals(String.format(first, 0), page());

        app.webCommand("gumplay:///close");
        // Switches to the family member's account through the account list and reopens home.
        app.menu(R.id.main_menu_account_chenge);
        app.follow();
        ((ListView) app.current.findViewById(R.id.listview_activity)).performItemClick(null, 1, 1);
        app.start(new Intent(context, HomeActivity.class));
        // Waits until home shows the family member's name in its sign-in label.
        app.waitUntil("the new name", () -> app.texts().contains("ログイン:たろう"));
        app.menu(R.id.main_menu_button_info);
        app.webCommand("gumplay:///first?callback=firstCb");
        // After the switch, first answers 1 again, so what it remembers is tied to the signed-in
        // user.
        assertEquals(String.format(first, 1), page());

        // Saved sign-in cookies are put back one by one when the page's cookies lack them.
        CookieManager cookies = CookieManager.getInstance();
        // Clearing every cookie and setting only sid=1 leaves the page without parent_id, so the
        // client has to put it back.
        cookies.removeAllCookies(null);
        cookies.setCookie(URLs.BASE_URL, "sid=1");
        WebView webView = app.webView();
        // The client's page-start and page-finish callbacks are called directly for a page under
        // BASE_URL, with the restore expected between them.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, URLs.BASE_URL + "/system/webview/menu/", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URLs.BASE_URL + "/system/webview/menu/");
        // Splitting on "; " means parent_id must appear as a whole entry. The full cookie string
        // is the failure message.
        assertTrue(cookies.getCookie(URLs.BASE_URL), Arrays.asList(cookies.getCookie(URLs.BASE_URL).split("; ")).contains("parent_id=" + app.parentId));
    }
}
