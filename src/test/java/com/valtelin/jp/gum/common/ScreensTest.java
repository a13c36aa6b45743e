package com.valtelin.jp.gum.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.WebViewActivity;
import com.valtelin.jp.gum.common.adapter.DeviceListAdapter;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.MouthCheckFragment;
import com.valtelin.jp.gum.common.fragment.SettingsFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Fragment.DrsWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.HomeFragment;
import com.valtelin.jp.mouthstatus.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import app.AppDriver;
import standin.StandInAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu and settings screens, driven through the app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Field initialisers run once per test instance, so the context handle and the preference
     * wrapper the screens write are fresh for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtil prefs = new SharedPreferenceUtil(context);
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Unlike TrainingTest, no sign-in happens here; each test calls signedInHome itself when
        // it needs the home screen.
        app = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void tearDown() {
        app.server.stop();
    }

    private boolean showing(Class<?> fragment) {
        // Compares the exact class, so a subclass of the fragment does not match.
        return app.current.getFragmentManager().findFragmentById(R.id.main_container).getClass() == fragment;
    }

    private String page() {
        // Tests strip the javascript:name( ) wrapper from this URL to read the JSON a callback
        // received.
        return shadowOf(AppDriver.find(app.current.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** A web page outside the home screen, as the app opens before sign-in. */
    private Activity webPage() {
        // INTENT_CLASS_NAME is set to HomeActivity, and the page opens with no one signed in.
        return app.start(new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.INTENT_CLASS_NAME, HomeActivity.class.getName()));
    }

    /** As MenuService.showMouseCheck does on its own connect, which no menu button starts. */
    private void openMouthCheck() {
        // Replaces the main container directly. The 500 ms idle lets the commit and the first
        // frames run.
        app.current.getFragmentManager().beginTransaction()
                .replace(R.id.main_container, MouthCheckFragment.newInstance(app.current)).commit();
        app.idle(500);
    }

    @Test
    public void settingsSubScreensOpenAndGoBack() {
        app.signedInHome();
        Utils.isTutorialOfflineLog(context);
        app.menu(R.id.main_menu_button_settings);

        app.click(R.id.settings_stop_too_hard);
        Switch warning = (Switch) app.current.findViewById(R.id.settings_stop_too_hard_switch);
        // The warning switch starts checked.
        assertTrue(warning.isChecked());
        warning.performClick();
        // The read uses true as its default, so this passes only if false was actually written.
        assertFalse(prefs.get(SharedPreferenceUtil.PREF_STOP_TOO_HARD, true));
        app.click(R.id.settings_stop_too_hard_header);
        assertTrue(showing(SettingsFragment.class));

        app.click(R.id.settings_terms);
        assertEquals(URLs.SETTINGS_TERMS_OF_USE, page());
        // The close command returns from the terms page to the settings screen.
        app.webCommand("gumplay:///close");
        assertTrue(showing(SettingsFragment.class));
    }

    @Test
    public void newsAndLogPagesLoadTheirUrls() {
        app.signedInHome();
        app.menu(R.id.main_menu_button_log);
        assertEquals(URLs.MOUTH_LOG_URL, page());
        app.webCommand("gumplay:///close");
        assertTrue(showing(HomeFragment.class));

        app.menu(R.id.main_menu_button_info);
        assertEquals(URLs.NEWS_INFO_URL, page());
        // The drs/tutorial command opens DrsWebviewFragment in place of the news page.
        app.webCommand("gumplay:///drs/tutorial");
        assertTrue(showing(DrsWebviewFragment.class));
    }

    @Test
    public void accountChangeSwitchesTheCurrentUser() {
        // The family member is added on the server before sign-in, so the account list shows it at
        // position 1.
        app.server.addFamily(app.parentId, "たろう");
        app.signedInHome();
        app.menu(R.id.main_menu_account_chenge);
        app.follow();
        ListView list = (ListView) app.current.findViewById(R.id.listview_activity);
        assertEquals("たろう", list.getAdapter().getItem(1));
        // Picking the row finishes the list. The stored api_current_user JSON then names the
        // chosen member, and a restarted home screen shows that name.
        list.performItemClick(null, 1, 1);
        assertTrue(app.current.isFinishing());

        User current = new User();
        current.parseJson(prefs.get("api_current_user", ""));
        assertEquals("たろう", current.name);
        app.start(new Intent(context, HomeActivity.class));
        app.waitUntil("the new name", () -> app.texts().contains("ログイン:たろう"));
    }

    /** The account page asks for the attachment list; 再接続 on the list's first dialog scans. */
    private ListView selectDevice() {
        // callback=fn names the page function that receives the answer. The 6 s idle outlasts the
        // list's 5 s scan.
        app.webCommand("gumplay:///device/select?callback=fn");
        app.follow();
        app.idle(6000);
        return (ListView) app.current.findViewById(R.id.listview_activity);
    }

    /**
     * The page's file input: the chooser (a plain activity stands in for the picker) gives this
     * file, or is cancelled when it is null. Returns what the page's callback got.
     */
    private Uri[] chooseFile(Uri picked) {
        WebView webView = app.webView();
        // Starts as Uri.EMPTY, so a null result proves the callback ran with null rather than
        // never running.
        Uri[][] answer = {{Uri.EMPTY}};
        int reloads = shadowOf(webView).getReloadInvocations();
        // The app starts whatever createIntent returns; here that is a plain Activity, which
        // follow then returns.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> answer[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(context, Activity.class); }
        });
        Activity picker = app.follow();
        // A result is set only when a file is given. Finishing without one acts as a cancel.
        if (picked != null) picker.setResult(Activity.RESULT_OK, new Intent().setData(picked));
        picker.finish();
        app.idle(300);
        // An unchanged reload count shows that the page kept its form.
        assertEquals("the page is not reloaded", reloads, shadowOf(webView).getReloadInvocations());
        return answer[0];
    }

    /** The system WebView's reading of a chooser's answer, which Robolectric's WebView lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with a data URI gives a one-element array. Anything else gives null, as a
            // cancel expects.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void theFileChooserAnswersThePageWhichKeepsItsForm() {
        Uri picked = Uri.parse("content://media/picked.png");
        // Checked twice: once on a page opened before sign-in, and once on the settings account
        // page.
        webPage();
        assertEquals(null, chooseFile(null));
        assertEquals(picked, chooseFile(picked)[0]);

        app.signedInHome();
        Utils.isTutorialOfflineLog(context);
        app.menu(R.id.main_menu_button_settings);
        app.click(R.id.settings_account);
        assertEquals(null, chooseFile(null));
        assertEquals(picked, chooseFile(picked)[0]);
    }

    @Test
    public void linksOpenOnlyTheAppsOwnPages() {
        // An outside https link is not loaded; IN_URL is loaded in its place, and the same happens
        // for a later outside link.
        WebViewActivity web = (WebViewActivity) app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"), context, WebViewActivity.class));
        assertEquals(URLs.IN_URL, page());
        web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/other")));
        assertEquals(URLs.IN_URL, page());
        web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gumtraining:///app/system/webview/menu/?id=1")));
        assertEquals(URLs.BASE_URL + "/system/webview/menu?id=1", page());
        // Links already on BASE_URL load unchanged.
        web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.BASE_URL + "/system/webview/menu/log/")));
        assertEquals(URLs.BASE_URL + "/system/webview/menu/log/", page());
        // message=3 shows alert 3's text.
        app.webCommand("gumplay:///alert?message=3&callback");
        assertEquals(context.getString(R.string.alert_3_message), app.alert());
    }

    @Test
    public void deviceSelectOnTheAccountPageConnectsTheChosenAttachment() throws Exception {
        // Bluetooth is turned on and location is granted before any scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.signedInHome();
        Utils.isTutorialOfflineLog(context);
        app.menu(R.id.main_menu_button_settings);
        app.click(R.id.settings_account);
        app.webCommand("gumplay:///device/select?callback=fn");
        app.follow();
        // Another screen covers the list before its scan's 5 s are up; the scan starts again on return.
        app.start(new Intent(context, Activity.class));
        app.idle(6000);
        app.current.finish();
        app.idle(6000);
        // No attachment is installed yet, so the list comes back empty after the restarted scan.
        assertEquals(0, ((ListView) app.current.findViewById(R.id.listview_activity)).getCount());
        app.click(R.id.back_button);

        Map<String, StandInAttachment> near = new HashMap<>();
        // Two attachments are installed by name, so the next scan lists both.
        for (String name : new String[]{"GP-0001", "GP-0002"}) near.put(name, StandInAttachment.install(context, name));
        ListView list = selectDevice();
        assertEquals(2, list.getCount());
        String chosen = ((DeviceListAdapter) list.getAdapter()).getName(1);
        list.performItemClick(null, 1, 1);
        app.idle(500);
        // The default "-1" makes this fail if no device_name was stored.
        assertEquals(chosen, prefs.get("device_name", "-1"));
        // Removing "javascript:fn(" and the closing ")" leaves the JSON whose result.selected
        // names the pick.
        JSONObject answer = new JSONObject(page().replaceFirst("^javascript:fn\\((.*)\\)$", "$1"));
        assertEquals(chosen, answer.getJSONObject("result").getString("selected"));
        // Only the chosen attachment connects; the one left in the map must stay disconnected.
        app.waitUntil("the chosen attachment's connection", near.get(chosen)::isConnected);
        near.remove(chosen);
        assertFalse(near.values().iterator().next().isConnected());
    }

    @Test
    public void iconSelectEndsWithThePageCallbackGettingTheIcon() throws Exception {
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            // A 600 × 400 PNG in the cache directory serves as the album's pick.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity web = webPage();
        app.webCommand("gumplay:///icon/select?callback=iconCb");
        // The dialog's negative button leads to the album request read next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.idle(100);
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        // Returning the file URI as the album result makes the app ask for the icon screen with
        // request code 1997.
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult iconChenge = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1997, iconChenge.requestCode);
        Activity icon = app.start(iconChenge.intent);
        // Confirming on the icon screen gives RESULT_OK and brings the web page back to the front.
        app.click(R.id.icon_chenge_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(icon).getResultCode());
        assertEquals(web, app.current);
        JSONObject answer = new JSONObject(page().replaceFirst("^javascript:iconCb\\((.*)\\)$", "$1")).getJSONObject("result");
        assertEquals(0, answer.getInt("errorCode"));
        // The icon string must be longer than 100 characters, which rules out an empty or stub
        // value.
        assertTrue(answer.getString("icon").length() > 100);
    }

    @Test
    public void mouthCheckShowsTheTutorialOnceThenLiveQuality() {
        // The attachment is installed before connect so that the connection can find it.
        StandInAttachment attachment = StandInAttachment.install(context, "GP-A1");
        app.signedInHome();
        GumApplication gap = (GumApplication) context;
        gap.connect();
        app.waitUntil("the attachment", gap::isConnect);
        openMouthCheck();
        // Each of the three tutorial pages is advanced by clicking the last child of the first
        // view in the container.
        for (int step : new int[]{R.string.mouthcheck_tutorial_normal, R.string.mouthcheck_tutorial_best, R.string.mouthcheck_tutorial_letsstart}) {
            assertTrue(app.texts().contains(context.getString(step)));
            ViewGroup view = (ViewGroup) ((ViewGroup) app.current.findViewById(R.id.mouthcheck_container)).getChildAt(0);
            view.getChildAt(view.getChildCount() - 1).performClick();
            app.idle(100);
        }

        // Three seconds of brushing must give a brushingQuality above zero, shown as-is in
        // check_score.
        attachment.brush(4f, 1f);
        app.idle(3000);
        TextView score = (TextView) app.current.findViewById(R.id.check_score);
        assertTrue(gap.getGPAttachment().brushingQuality > 0);
        assertEquals(String.valueOf(gap.getGPAttachment().brushingQuality), score.getText().toString());

        // Opening the check a second time skips the tutorial.
        openMouthCheck();
        assertFalse(app.texts().contains(context.getString(R.string.mouthcheck_tutorial_normal)));
    }
}
