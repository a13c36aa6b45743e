/*
 * Shows the account settings page in a WebView and connects it to native screens. onCreateView
 * wires a MyWebViewClient whose callbacks store the icon callback name, end loading, return to the
 * parent, or reset stored account values and restart at TopActivity, and ask for an icon change.
 * The WebChromeClient sends page file inputs to a system chooser. onActivityResult routes every
 * result back: a pending upload gets the chosen files, camera and album picks go through
 * IconChengeActivity, and that result, or any result carrying callback and data extras, reaches
 * the page as a javascript: URL. isLoading ties these together, so onResume reloads only when no
 * load or returned result is pending.
 */
package com.valtelin.jp.gum.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.IconChengeActivity;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

import java.io.File;

/**
 * アカウント設定: 通常 WebViewにする方針
 */
public class SettingsAccountFragment extends AbstractSettingFragment implements MyWebViewClient.OnIconChenge{

    /**
     * Request code passed with the storage permission request in requestStoragePermission.
     */
    private final int REQUEST_PERMISSION = 10;

    private static final String ARG_USER_AGENT = "arg_user_agent"; //パラメータ
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";   //パラメータ

    /**
     * Set to true before every loadUrl or reload and cleared by the page-finished callback.
     * onPause stops a load while it is true, and onResume reloads only while it is false.
     */
    private boolean isLoading; //ローディングが終わるまでは作業をしないようにするフラグ
    private WebView webView;
    /**
     * Request code for the page's file chooser; onActivityResult tells its answer apart by
     * uploadMessage being non-null.
     */
    private static final int FILECHOOSER_RESULTCODE   = 1;

    /**
     * Callback of the file input that is waiting for a chooser answer. It is non-null only between
     * onShowFileChooser and the matching result, and it is answered once, with null if a newer
     * chooser replaces it.
     */
    private ValueCallback<Uri[]> uploadMessage;

    private String mUserAgent;
    private String mSchemaName;
    /**
     * Name of the page's javascript function, set through MyWebViewClient; the 1997 result calls
     * it with the edited icon data.
     */
    private String iconCallbackString;  //コールバックされたときに値を保存

    private int containerWidth; //画面幅を保存

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        this.mOnSettingBackClickListener = onSettingBackClickListener;
    }

    private OnSettingBackClickListener mOnSettingBackClickListener; //親に呼び返し

    /**
     * Static, so every instance shares it: newInstance sets it before attach, and onAttach
     * replaces it with the activity actually attached.
     */
    private static Activity mParentActivity;    //親Activity

    /**
     * Only the user agent suffix and the schema name go into the arguments, which survive
     * recreation; the activity goes into the static field.
     */
    public static SettingsAccountFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        SettingsAccountFragment fragment = new SettingsAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Width of the container when the view is built, returned later by getContainerWidth.
        containerWidth = container.getWidth();

        View rootView = inflater.inflate(R.layout.fragment_settings_account, container, false);
        if(rootView != null) {


            webView = (WebView) rootView.findViewById(R.id.settings_account_webview);

            // The client gets the parent activity, its application context and this WebView; the
            // listeners set below are its only way back into this fragment.
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            myWebViewClient.setSchemaName(mSchemaName);
            myWebViewClient.setOnSetCallbackString(new MyWebViewClient.OnSetCallbackString() {
                @Override
                public void onSetCallbackString(String callbackString) {
                    // Kept until the 1997 result arrives, when it becomes the function name in the
                    // javascript: URL.
                    iconCallbackString = callbackString;
                }
            });

            myWebViewClient.setOnWebViewCloseListener(new MyWebViewClient.OnWebViewCloseListener() {
                @Override
                public void onWebViewClose() {
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
                @Override
                public void onWebViewClose(String nextClass) {
                    // Overwrites the stored account values with the placeholders "-1" and an empty
                    // current user, then starts TopActivity with the class to open and finishes
                    // the parent, so the whole activity is left, not just this fragment.
                    SharedPreferenceUtil spu = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
                    spu.set("parent_id", "-1");
                    spu.set("address", "-1");
                    spu.set("device_name", "-1");
                    spu.set("api_current_user", "");
                    spu.set("parent_userAccessToken", "-1");

                    Intent intent = new Intent(mParentActivity, TopActivity.class);
                    intent.putExtra("intent_class_name", nextClass);
                    startActivity(intent);
                    mParentActivity.finish();
                }
            });

            myWebViewClient.setOnPageFinished(new MyWebViewClient.OnPageFinished() {
                @Override
                public void onPageFinished(String url) {
                    // Clearing the flag here lets the next onResume reload the page.
                    isLoading = false;
                }
            });

            myWebViewClient.setOnIconChenge(this);
            webView.setWebViewClient(myWebViewClient);
            webView.setWebChromeClient(new WebChromeClient(){
                // Not an override; it opens an image-only chooser under the same request code as
                // onShowFileChooser.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "title"), FILECHOOSER_RESULTCODE);
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                    // Double check that we don't have any existing callbacks
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }

                    uploadMessage = filePathCallback;
                    // createIntent builds the chooser from the page's input attributes, such as
                    // the accepted types.
                    Intent intent = fileChooserParams.createIntent();

                    try {
                        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        // Without an app to handle the intent, the callback is dropped and false
                        // is returned, which tells WebView this callback will not be invoked.
                        uploadMessage = null;
                        return false;
                    }

                    return true;
                }
            });

            //UserAgentの設定
            String ua =webView.getSettings().getUserAgentString();
            // The suffix is appended with no separator, so it must bring its own leading space;
            // for example, default "X" plus " App" gives "X App".
            webView.getSettings().setUserAgentString(ua + mUserAgent);

            //スクリプトの有効化
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            // With app cache off and LOAD_NO_CACHE, every load and every reload in onResume
            // fetches the page fresh.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            L.d(String.format("Load settings account URL = %s", URLs.SETTINGS_ACCOUNT));
            // Set before loading so that onResume, which runs right after view creation, does not
            // reload on top of this first load.
            isLoading = true;
            webView.loadUrl(URLs.SETTINGS_ACCOUNT);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onDetach(){
        super.onDetach();

        // Clients are detached before destroy so that no late callback reaches this fragment; the
        // field is then nulled.
        if(webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // The application's connection is dropped on every pause; onActivityResult reconnects only
        // for a result whose device_connect extra is true.
        gap.disconnect();

        // Stopping an unfinished load and clearing the flag makes onResume load the page again
        // from the start.
        if(isLoading) {
            webView.stopLoading();
            isLoading = false;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // onActivityResult runs before onResume and sets isLoading, so a page that has just
        // received a result is not reloaded over it.
        if(!isLoading){

            isLoading = true;
            webView.reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        L.d(""+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The device list shares the request code; a pending upload tells the chooser's answer,
        // which may be a cancel.
        if(requestCode== FILECHOOSER_RESULTCODE && uploadMessage != null){
            // The page stays as it is, with its form, when this fragment resumes.
            isLoading = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult returns null for a cancel or an empty result, and that null tells
                // the input nothing was chosen.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else {
                Uri[] result = {data.getData()};
                uploadMessage.onReceiveValue(result);
            }
            uploadMessage = null;
        }else {
            if(resultCode == Activity.RESULT_OK) {
                // 1998 is the album pick started in iconChenge: the Uri becomes a file path for
                // IconChengeActivity under 1997, and a null or empty path shows a toast instead.
                if (requestCode == 1998) {

                    String filepath = Utils.getUriFomtIntentData(mParentActivity.getApplicationContext(), data.getData());
                    if(filepath == null || filepath.equals("")){
                        Toast.makeText(mParentActivity.getApplicationContext(), getString(R.string.dialog_no_image_path), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(mParentActivity, IconChengeActivity.class);
                        intent.putExtra("path", filepath);
                        startActivityForResult(intent, 1997);
                    }
                } else if (requestCode == 1999) {
                    // 1999 is the camera shot, which was written to camera_mp.jpg; the same
                    // FileProvider Uri is rebuilt here, so the file name must match iconChenge.
                    File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");
                    Uri uri = FileProvider.getUriForFile(mParentActivity,
                        mParentActivity.getApplicationContext().getPackageName() + ".provider", picFile);

                    Intent intent = new Intent(mParentActivity, IconChengeActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, 1997);

                } else if (requestCode == 1997) {
                    // The data goes into the call unchanged, so it must already be a javascript
                    // expression: callback "f" with data "'a'" gives javascript:f('a').
                    String resultData = data.getStringExtra("data");

                    L.d("url => javascript:" + iconCallbackString + "(" + resultData + ")");
                    isLoading = true;
                    webView.loadUrl("javascript:" + iconCallbackString + "(" + resultData + ")");
                }
            }

            // Runs for every request and result code that did not answer an upload, including
            // after the branches above.
            if (data != null) {
                if (data.hasExtra("callback") && data.hasExtra("data")) {

                    // Only an explicit true in device_connect reconnects the application.
                    if(data.hasExtra("device_connect") && data.getBooleanExtra("device_connect", false)){
                        GumApplication gap = (GumApplication)mParentActivity.getApplication();
                        gap.connect();
                    }

                    String callback = data.getStringExtra("callback");
                    String resultData = data.getStringExtra("data");

                    L.d("url => javascript:" + callback + "(" + resultData + ")");
                    isLoading = true;
                    webView.loadUrl("javascript:" + callback + "(" + resultData + ")");
                }
            }
        }

    }

    @Override
    public void onIconChenge() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((mParentActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                (mParentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestStoragePermission();
            }else {
                iconChenge();
            }
        } else {
            iconChenge();
        }
    }


    /**
     * Two-button alert: the camera saves to camera_mp.jpg through the package's ".provider"
     * FileProvider and uses 1999, and the album opens image documents with 1998. Both are started
     * on the parent activity.
     */
    private void iconChenge() {
        final Context context = mParentActivity.getApplicationContext();
        Utils.makeAlert(mParentActivity,
            context.getString(R.string.select_app),
            "",
            context.getString(R.string.select_camera),
            context.getString(R.string.select_albam),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");

                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = FileProvider.getUriForFile(mParentActivity,
                        mParentActivity.getApplicationContext().getPackageName() + ".provider", picFile);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    mParentActivity.startActivityForResult(i, 1999);
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    mParentActivity.startActivityForResult(Intent.createChooser(intent,context.getString(R.string.select_albam_title)),
                        1998);

                }
            }
        );
    }

    //アクセス許可
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // If a rationale is due for read, only read is requested; otherwise only write is.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

}
