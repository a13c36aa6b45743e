/*
 * Acts as the launch screen: it picks the home activity and user agent from manifest meta-data,
 * then checks the network, location services and the app version before sign-in. onCreate resolves
 * the target class and stores an application id. Each onResume checks connectivity and, from API
 * 23 on, that a location provider is on. It then asks the attachment DB manager for the version,
 * which answers through success or failed. After a current version, or a declined update, a
 * sign-in helper is created; if the user is not signed in, a 2000 ms splash delay opens
 * WebViewActivity.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.info.VersionCheck;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

public class TopActivity extends Activity implements GumSigninUtils.OnSignin, GPAttachmentDBManager.ApiCallback {

    private Activity mActivity;

    /**
     * Created anew each time debugSingin runs, with this activity as both sign-in listener and API
     * callback.
     */
    private GumSigninUtils mGumSigninUtils;

    private final int REQUEST_PERMISSION = 10;

    /**
     * hdl and shdl are made at construction, set to null by stopSplash and by the splash run
     * itself, and made again in startSplash when needed.
     */
    Handler hdl = new Handler();
    SplashHandler shdl = new SplashHandler();

    private Class mHomeActivityClass = null;

    private String mUserAgent = null;
    private String mUrlSchema = null;

    /**
     * True only while a splash run is posted and has neither run nor been cancelled.
     */
    private boolean isStarted;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);

        mActivity = this;

        L.d("next class:" + getIntent().getStringExtra("intent_class_name"));

        try {
            // Any failure here, such as missing meta-data or an unknown class, is rethrown below
            // and stops the app at launch.
            ActivityInfo appInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

            Bundle bundle = appInfo.metaData;
            // The default target comes from home_activity_name; an intent_class_name extra instead
            // names another meta-data key, whose value is the class to open.
            String className = bundle.getString("home_activity_name");
            if(getIntent().getStringExtra("intent_class_name") != null) className = bundle.getString(getIntent().getStringExtra("intent_class_name"));
            mUserAgent = Utils.getBandUserAgent(this);
            mUrlSchema = bundle.getString("url_schema");
            mHomeActivityClass = Class.forName(className);
            // The id is kept as a String; onResume reads it back with a String default and parses
            // it, so an int stored under this key would make that read throw.
            String applicationId = "1";
            if(mUrlSchema.equals("gumnews")) {
                applicationId = "2";
                mUserAgent = Utils.getNewsUserAgent(this);
            }
            else if(mUrlSchema.equals("gumtraining")) {
                applicationId = "4";
                mUserAgent = Utils.getTrainingUserAgent(this);
            }
            SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
            sharedPreferenceUtil.set(SharedPreferenceUtil.PREF_APPLICATION_ID, applicationId);

        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestart(){
        super.onRestart();
    }
    @Override
    public void onResume(){
        super.onResume();
        // With no connection, the alert's button starts a fresh TopActivity and finishes this one,
        // which repeats the whole check.
        if(!Utils.isConnected(this)) {
            Utils.makeAlert(TopActivity.this, "0", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(mActivity.getApplicationContext(), TopActivity.class);
                    mActivity.startActivity(i);
                    mActivity.finish();
                }
            }, null);
        }
        else {
            // From API 23 on, if both GPS and network location are off, the alert leads to the
            // location settings and the version check is skipped; returning here runs onResume and
            // checks again.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                boolean gpsFlg = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean ntwFlg = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if(!gpsFlg && !ntwFlg) {
                    Utils.makeAlert(this, "", this.getString(R.string.alert_dialog_bluetooth_location_message), this.getString(R.string.alert_dialog_bluetooth_location_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    return;
                }
            }
            GumApplication gumApplication = (GumApplication)getApplication();
            GPAttachmentDBManager dbMgr = gumApplication.getAttachmentDBManager();

            SharedPreferenceUtil spu = new SharedPreferenceUtil(this);
            // Stored as a String in onCreate, so it is read with a String default and parsed: a
            // stored "2" gives 2, and with nothing stored the default "1" gives 1.
            int applicationId = Integer.parseInt(spu.get(SharedPreferenceUtil.PREF_APPLICATION_ID, "1"));
            dbMgr.getApplicationVersion(Utils.getVersionName(this), applicationId, "android", this);
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        // 他のActivityが手前に行ったときに実行する処理
    }
    /**
     * Stopping cancels a pending splash; if the user comes back, onResume repeats the version
     * check and a new splash can be posted.
     */
    @Override
    public void onStop(){
        super.onStop();
        // Activityが見えなくなったときに実行する処理

        stopSplash();
    }
    /**
     * stopSplash does nothing here if onStop has already cancelled the run, since isStarted is
     * then false.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Activityが破棄されたときに実行する処理

        stopSplash();
    }

    @Override
    public void onSignIn(boolean isSuccess) {
        // Both branches start the next activity on the UI thread and finish this one, whichever
        // thread calls back.
        if(isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(getApplication(), mHomeActivityClass);
                    if(getIntent() != null) {
                        i.putExtra("pushOpen", getIntent().getBooleanExtra("pushOpen", false));
                    }
                    startActivity(i);
                    finish();
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The web view gets this activity's schema and user agent, and its own class
                    // name as intent_class_name.
                    Intent i = new Intent(getApplication(), WebViewActivity.class);
                    i.putExtra("intent_class_name", WebViewActivity.class.getName());
                    i.putExtra("intent_schema_name", mUrlSchema);
                    i.putExtra("intent_user_agent", mUserAgent);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    @Override
    public void onSignOut(boolean isSuccess) {

    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
        finish();
    }

    @Override
    public void success(String result) {
        L.d(result);
	    VersionCheck versionCheck = new VersionCheck();
	    versionCheck.parseJson(result);
		// Only resultCode 0 leads on to sign-in; any other code shows the alert chosen by errorId
		// and goes no further.
		if(versionCheck.resultCode == 0) {
			// Any is_newest other than 1 offers an update: the first button opens the market
			// details page for this package and finishes, the second goes on to sign-in with the
			// current version.
			if(1 != versionCheck.is_newest) {
			    Utils.makeAlert(this, "8", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	Uri uri = Uri.parse("market://details?id=" + mActivity.getApplicationContext().getPackageName());
					    Intent i = new Intent(Intent.ACTION_VIEW, uri);
					    startActivity(i);
					    finish();
				    }
			    }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        debugSingin();
                    }
                });
			}
			else {
			    debugSingin();
			}
		}
		else {
			Utils.makeAlert(this, versionCheck.errorId, null, null);
		}
    }

    private void debugSingin() {
        mGumSigninUtils = new GumSigninUtils(TopActivity.this, this);
        mGumSigninUtils.onGumApiCallBack(this);

        // Only a user who is not signed in gets the splash; for a signed-in user this method
        // starts nothing itself.
        if(!mGumSigninUtils.isSignin()) {
            startSplash();
        }
    }

    @Override
    public void failed(String result) {
        // The message embeds the raw result text; the OK button only closes the alert and starts
        // no retry.
        Utils.makeAlert(mActivity, this.getString(R.string.api_error_title),
                this.getString(R.string.api_error_message, result), this.getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
    }

    private void startSplash() {
        // isStarted keeps repeat calls from posting a second run while one is pending.
        if (!this.isStarted) {
            // The handler and runnable are rebuilt here because stopSplash and a finished run set
            // them to null.
            if (this.hdl == null) {
                this.hdl = new Handler();
            }
            if (this.shdl == null) {
                this.shdl = new SplashHandler();
            }
            this.hdl.postDelayed(this.shdl, 2000);
            this.isStarted = true;
        }
    }

    private void stopSplash() {
        if ((this.hdl != null) && (this.shdl != null) && (isStarted)) {
            this.hdl.removeCallbacks(this.shdl);
            this.hdl = null;
            this.shdl = null;
            this.isStarted = false;
        }
    }

    class SplashHandler implements Runnable {
        public void run() {
            // State is reset first, so the guard in startSplash allows a new run.
            TopActivity.this.hdl = null;
            TopActivity.this.shdl = null;
            TopActivity.this.isStarted = false;

            Intent intent = new Intent(getApplication(), WebViewActivity.class);
            // Unlike the failed sign-in path, this passes TopActivity's name as intent_class_name.
            intent.putExtra("intent_class_name", TopActivity.class.getName());
            intent.putExtra("intent_schema_name", mUrlSchema);
            intent.putExtra("intent_user_agent", mUserAgent);
            startActivity(intent);
            finish();
        }
    }
}
