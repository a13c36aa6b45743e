/*
 * Hosts the app's web pages in a WebView and bridges them to native screens. It picks a start URL
 * from the launching intent, maps custom-scheme links onto site URLs, and passes results from the
 * camera, album, file chooser and other screens back into the page as JavaScript calls. onCreate
 * resolves a target class from the intent or the manifest meta-data. It then either jumps straight
 * to that class or builds the WebView with a MyWebViewClient that reports page finish, a callback
 * name, close requests and icon-change requests back here. The isLoading flag is shared by the
 * load paths, the lifecycle methods and onActivityResult, so onResume reloads only an idle page
 * and onPause stops only a running load.
 */
package com.valtelin.jp.gum.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.DrsUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

import java.io.File;

/**
 * Implements MyWebViewClient's close and icon-change listeners, so the page can end this screen or
 * start the picture flow.
 */
public class WebViewActivity extends Activity implements MyWebViewClient.OnWebViewCloseListener, MyWebViewClient.OnIconChenge {

    /**
     * Shared by both file-chooser paths; onActivityResult tells an upload result apart by
     * uploadMessage being non-null.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    WebView webView;
    /**
     * The page's pending file input. At most one is held, and it is answered once and then
     * cleared.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * JavaScript function name the page supplies through MyWebViewClient; the result of request
     * 1997 is passed to it.
     */
    private String iconCallbackString;
    /**
     * Screen opened when the page closes itself, or when a stored parent_id lets onCreate skip the
     * WebView.
     */
    private Class mClass;
    private final int REQUEST_PERMISSION = 10;
    /**
     * True from the start of a load or JavaScript callback until the client reports a finished
     * page.
     */
    private boolean isLoading;
    /**
     * Custom URL scheme whose links are mapped onto URLs.BASE_URL; it is also handed to
     * MyWebViewClient.
     */
    private String schemaName;

    /**
     * Extra keys read by onCreate; onWebViewClose(String) writes INTENT_CLASS_NAME for
     * TopActivity.
     */
    public static final String INTENT_CLASS_NAME = "intent_class_name";
    public static final String INTENT_SCHEMA_NAME = "intent_schema_name";
    public static final String INTENT_USER_AGENT = "intent_user_agent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any of the three extras may be absent. A missing or unknown class name makes
        // Class.forName throw, which sends control to the manifest fallback below.
        String classStr = getIntent().getStringExtra(INTENT_CLASS_NAME);
        schemaName = getIntent().getStringExtra(INTENT_SCHEMA_NAME);
        String userAgent = getIntent().getStringExtra(INTENT_USER_AGENT);

        DrsUtils.newInstance().init(this);

        try {
            mClass = Class.forName(classStr);
        } catch (Exception e) {
            L.e(String.format("class Not found %s", classStr));
            try {
                // The fallback reads home_activity_name and url_schema from this activity's
                // meta-data and picks the user agent by schema. The band agent is kept when the
                // schema matches neither name.
                ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                Bundle bundle = activityInfo.metaData;
                classStr = bundle.getString("home_activity_name");
                userAgent = Utils.getBandUserAgent(this);
                schemaName = bundle.getString("url_schema");
                if (schemaName.equals("gumnews")) {
                    userAgent = Utils.getNewsUserAgent(this);
                } else if (schemaName.equals("gumtraining")) {
                    userAgent = Utils.getTrainingUserAgent(this);
                }

                mClass = Class.forName(classStr);
            } catch (Exception ee) {
                // If the fallback fails too, the first lookup error is rethrown, so onCreate never
                // continues without a class.
                throw new RuntimeException(e);
            }
        }

        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
        L.w(sharedPreferenceUtil.get("parent_id", "-1"));
        L.w(sharedPreferenceUtil.get("address", "-1"));
        L.w(sharedPreferenceUtil.get("device_name", "-1"));

        L.d("next class1:" + mClass.getSimpleName());
        L.d("next class2:" + mClass.getCanonicalName());

        // The WebView is skipped only when a parent_id other than "-1" is stored, the target is
        // not a class named WebViewActivity, and no link was opened. For example, a stored
        // parent_id of "12" with a home activity and no data URI starts that activity and finishes
        // this one before any layout is set.
        if (!"-1".equals(sharedPreferenceUtil.get("parent_id", "-1")) && !mClass.getSimpleName().equals(WebViewActivity.class.getSimpleName()) && getIntent().getData() == null) {
            Intent intent = new Intent(this, mClass);
            startActivity(intent);
            finish();

        } else {
            setContentView(R.layout.activity_webview);
            webView = (WebView) findViewById(R.id.webview);

            // All client callbacks (callback name, page finished, close, icon change) are wired
            // before the client is attached.
            MyWebViewClient myWebViewClient = new MyWebViewClient(this, this, webView);
            myWebViewClient.setOnWebViewCloseListener(this);
            myWebViewClient.setSchemaName(schemaName);
            myWebViewClient.setOnSetCallbackString(new MyWebViewClient.OnSetCallbackString() {
                @Override
                public void onSetCallbackString(String callbackString) {
                    iconCallbackString = callbackString;
                }
            });

            myWebViewClient.setOnPageFinished(new MyWebViewClient.OnPageFinished() {
                @Override
                public void onPageFinished(String url) {
                    isLoading = false;
                }
            });
            myWebViewClient.setOnIconChenge(this);
            webView.setWebViewClient(myWebViewClient);

            String ua = webView.getSettings().getUserAgentString();
            // Appends the app's agent after the default one, separated by a space, so the site
            // still sees the standard browser string first.
            webView.getSettings().setUserAgentString(String.format("%s %s", ua, userAgent));
            L.d("useragent:" + webView.getSettings().getUserAgentString());

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // With the app cache off and LOAD_NO_CACHE set, every load, including onResume's
            // reload, fetches fresh content.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebChromeClient(new WebChromeClient() {

                // Hook used by older WebViews. It is not declared in the public WebChromeClient,
                // hence no @Override; it opens an image picker with the shared request code.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(i, "title"),
                            FILECHOOSER_RESULTCODE);
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    boolean chooserSelected = true;
                    // A request still waiting is answered with null first, so the page's previous
                    // input is released before the new callback replaces it.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    uploadMessage = filePathCallback;

                    // If no app can handle the chooser intent, the callback is cleared and false
                    // is returned, which tells the WebView that no chooser was shown.
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        uploadMessage = null;
                        chooserSelected = false;
                    }
                    return chooserSelected;
                }
            });

            if (getIntent().getData() != null) {
                L.d(String.format("Load URL = %s", getIntent().getData().toString()));
                Uri uri = Uri.parse(getIntent().getData().toString());
                if (uri.getScheme().equals(schemaName)) {
                    String path = "";
                    for (int i = 1; i < uri.getPathSegments().size(); i++) {
                        path += "/";
                        path += uri.getPathSegments().get(i);
                    }
                    String schemeUrl = URLs.BASE_URL + path + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
                    L.d(String.format("Load URL = %s", schemeUrl));
                    webView.loadUrl(schemeUrl);
                } else {
                    isLoading = true;
                    // Only the app's own site is opened; any other link starts at the sign-in page.
                    String dataUrl = getIntent().getData().toString();
                    webView.loadUrl(dataUrl.startsWith(URLs.BASE_URL + "/") ? dataUrl : URLs.IN_URL);
                }
            } else {
                L.d(String.format("Load URL = %s", URLs.IN_URL));
                isLoading = true;
                webView.loadUrl(URLs.IN_URL);
            }

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            String schemeUrl = intent.getData().toString();
            L.d("naga:" + intent.getData());
            isLoading = true;
            Uri uri = intent.getData();
            if (uri.getScheme().equals(schemaName)) {
                String path = "";
                for (int i = 1; i < uri.getPathSegments().size(); i++) {
                    path += "/";
                    path += uri.getPathSegments().get(i);
                }
                schemeUrl = URLs.BASE_URL + path + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
            } else if (!schemeUrl.startsWith(URLs.BASE_URL + "/")) {
                schemeUrl = URLs.IN_URL;
            }

            webView.loadUrl(schemeUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only a load still running, and clears the flag so the next onResume reloads the
        // interrupted page.
        if (isLoading) {
            webView.stopLoading();
            isLoading = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An idle page is reloaded on every return. Paths that set isLoading before the activity
        // resumes keep the current page and its JavaScript state.
        if (!isLoading) {
            isLoading = true;
            webView.reload();
        }

        DrsUtils.newInstance().resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handed to the page's App.handleBackKey script. super is not called for
                // it, so the activity does not go back by itself; the page decides.
                webView.loadUrl("javascript:App.handleBackKey()");
                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The device list shares the request code; a pending upload tells the chooser's answer,
        // which may be a cancel.
        if (requestCode == FILECHOOSER_RESULTCODE && uploadMessage != null) {
            // The page stays as it is, with its form, when this screen resumes.
            isLoading = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult yields the chosen URIs, or null on cancel, which the page input
                // takes as no file.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else {
                Uri result[] = new Uri[]{data.getData()};
                uploadMessage.onReceiveValue(result);
            }

            uploadMessage = null;

        } else {
            // Only successful results enter the picture flow. Requests 1998 (album) and 1999
            // (camera) both lead to IconChengeActivity with request 1997, whose result goes to the
            // page callback.
            if (resultCode == RESULT_OK) {

                if (requestCode == 1998) {

                    String filepath = Utils.getUriFomtIntentData(getApplicationContext(), data.getData());
                    // A null or empty path from Utils.getUriFomtIntentData ends the flow with a
                    // toast instead of opening IconChengeActivity.
                    if ((filepath == null) || (filepath.equals(""))) {
                        Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_image_path), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, IconChengeActivity.class);
                        intent.putExtra("path", filepath);
                        startActivityForResult(intent, 1997);
                    }
                } else if (requestCode == 1999) {

                    // Uses the same file and provider authority the camera intent in onIconChenge
                    // wrote to, so the photo just taken is found; the path part of the provider
                    // URI is passed on.
                    File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");

                    Uri uri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider",
                            picFile);

                    Intent intent = new Intent(this, IconChengeActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, 1997);

                } else if (requestCode == 1997) {
                    String res = data.getStringExtra("data");
                    L.d("url => javascript:" + iconCallbackString + "(" + res + ")");

                    isLoading = true;
                    // The result text is inserted raw between the parentheses, so it must already
                    // be a JavaScript expression. For example, callback "setIcon" with data
                    // "'a.png'" gives javascript:setIcon('a.png').
                    webView.loadUrl("javascript:" + iconCallbackString + "(" + res + ")");
                }

            }

            // Checked for every request and result code. Any returned intent with callback and
            // data extras is passed to that page function, after a device connect when
            // device_connect is true.
            if (data != null && data.hasExtra("callback") && data.hasExtra("data")) {

                if (data.hasExtra("device_connect")) {
                    if (data.getBooleanExtra("device_connect", false)) {
                        GumApplication gap = (GumApplication) this.getApplication();
                        gap.connect();
                    }
                }

                String callback = data.getStringExtra("callback");
                String res = data.getStringExtra("data");

                isLoading = true;
                webView.loadUrl("javascript:" + callback + "(" + res + ")");
                L.d("naga:javascript:" + callback + "(" + res + ")");
            }
        }
    }

    @Override
    public void onWebViewClose() {
        // The page asked to close, so the class resolved in onCreate is opened and this screen
        // ends.
        Intent intent = new Intent(this, mClass);
        startActivity(intent);
        finish();
    }

    @Override
    public void onWebViewClose(String nextClass) {
        // Hands the class name to TopActivity under the same key onCreate reads, then ends this
        // screen.
        Intent intent = new Intent(this, TopActivity.class);
        intent.putExtra(INTENT_CLASS_NAME, nextClass);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // webView is still null when onCreate went straight to mClass. Otherwise the clients are
        // detached before destroy and the reference is dropped.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onIconChenge() {

        // ダイアログ

        Context context = getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestStoragePermission();
            } else {

                Utils.makeAlert(this, context.getString(R.string.select_app), "", context.getString(R.string.select_camera), context.getString(R.string.select_albam),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");
                                Uri uri = FileProvider.getUriForFile(WebViewActivity.this,
                                        getApplicationContext().getPackageName() + ".provider",
                                        picFile);

                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(i, 1999);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.setType("image/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(Intent.createChooser(intent, context.getString(R.string.select_albam_title)), 1998);
                            }
                        });
            }
        } else {
            // Before Android M, permissions are granted at install, so the same dialog opens at
            // once.
            Utils.makeAlert(this, context.getString(R.string.select_app), "", context.getString(R.string.select_camera), context.getString(R.string.select_albam),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");
                            Uri uri = FileProvider.getUriForFile(WebViewActivity.this,
                                    getApplicationContext().getPackageName() + ".provider",
                                    picFile);

                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(i, 1999);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(Intent.createChooser(intent, context.getString(R.string.select_albam_title)), 1998);
                        }
                    });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);

        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
