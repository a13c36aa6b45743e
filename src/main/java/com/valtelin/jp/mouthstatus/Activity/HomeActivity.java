/*
 * Hosts the app's main screen: a menu strip built by MenuService and a main container where the
 * home, training, tutorial and other fragments are swapped. It also relays Bluetooth attachment
 * events from GumApplication to registered OnDeviceListener objects, mostly by posting them to the
 * UI thread. It drives the firmware update dialogs and the offline log upload choice as well.
 * bluetoothConnect registers this activity with the application and starts a connection, after
 * which the connect, fail, timeout, firmware and offline log callbacks arrive. onPause disconnects
 * and unregisters again, so each foreground stay needs its own connect call. The static mActivity
 * is set in onCreate, and the static setIdleTimerDisable needs it, so onCreate must run before any
 * screen change.
 */
package com.valtelin.jp.mouthstatus.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.Utils.AsyncFileLoader;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Maps;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.BrushChengeFragment;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gum.common.fragment.MouthCheckFragment;
import com.valtelin.jp.gum.common.fragment.MouthLogFragment;
import com.valtelin.jp.gum.common.fragment.NewsInfoFragment;
import com.valtelin.jp.gum.common.fragment.SettingsFragment;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthstatus.Fragment.DentalChartFragment;
import com.valtelin.jp.mouthstatus.Fragment.DrsFragment;
import com.valtelin.jp.mouthstatus.Fragment.DrsWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.HomeFragment;
import com.valtelin.jp.mouthstatus.Fragment.TimerSettingFragment;
import com.valtelin.jp.mouthstatus.Fragment.Training.TrainingFragment;
import com.valtelin.jp.mouthstatus.Fragment.Training.TrainingWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialHomeFragment;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.PushUtils;
import com.valtelin.jp.mouthstatus.dialog.OffLineLogDialog;
import com.valtelin.jp.mouthstatus.dialog.PoppuDrsDialog;
import com.valtelin.jp.mouthstatus.dialog.PopupWebviewDialog;
import com.valtelin.jp.mouthstatus.service.MenuService;

import java.util.Map;

public class HomeActivity extends  Activity
        implements GumApplication.OnBluetoothListener,AsyncFileLoader.AsyncTaskCallback,OffLineLogDialog.OnOfflineLogListener,GPAttachment.GetFirmwareCallback{
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 10;

    /**
     * Static, so setIdleTimerDisable and the alert callbacks can reach the activity; it holds
     * whichever instance ran onCreate last.
     */
    private static Activity mActivity = null;
    private boolean isTutorialPlay = false;
    private MenuService mMenuService;
    /**
     * Set when the activity was opened from a push with the pushOpen extra. It makes
     * didGetOfflineLogArray ask the user every time, and didPostOfflineLogSuccess open the mouth
     * log screen once before clearing it.
     */
    private boolean isPushOpen = false;
    /**
     * Only dismissed and cleared in onPause here, together with any pending messages on
     * apiProgressHandler.
     */
    private GumProgressFragment mApiProgress = null;
    private Handler apiProgressHandler = null;
    private AsyncFileLoader afl;
    /**
     * Current training and home fragments: startHomeFragment removes tf, startTrainingFragment
     * drops hf, and the back key disconnects and unregisters tf.
     */
    private TrainingFragment tf = null;
    private HomeFragment hf = null;
    /**
     * Keyed by each listener's hashCode, so re-adding a listener replaces it and two listeners
     * with equal hash codes would share one slot. The concurrent map lets the Bluetooth callbacks
     * iterate while the UI thread adds or removes entries.
     */
    protected final Map<Integer, OnDeviceListener> mDeviceListenerMap = Maps.newEmptyConcurrentHashMap();
    /**
     * Created in every onResume and released in onPause, so playTapSound works only while the
     * activity is resumed.
     */
    private SoundPool menuTapSoundPool;
    private int menuTapSoundId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before startHomeFragment, which calls setIdleTimerDisable and so dereferences
        // mActivity.
        mActivity = this;
        setContentView(R.layout.activity_home);
        RelativeLayout mainContent = (RelativeLayout) findViewById(R.id.main_content);

        LinearLayout menuArea = (LinearLayout)findViewById(R.id.menu_container);
        // MenuService gets the training user agent, the "training" key, the main container id and
        // the main content layout, and its view fills menu_container.
        mMenuService = new MenuService(this, Utils.getTrainingUserAgent(this),"training",R.id.main_container,mainContent);
        menuArea.addView(mMenuService.createView(menuArea));

        startHomeFragment();

        // Cached user info JSON; an empty string (no cached info) skips all the DRS popups.
        String infoString = new SharedPreferenceUtil(this).get("api_user_info","");
        if(!infoString.isEmpty()){
            Info info = new Info();
            info.parseJson(infoString);
            // Unlinked users get PoppuDrsDialog. Linked users get the exchange popup only when the
            // exchange flag is set, with the DRS alarm cancelled first; linked users without the
            // flag see nothing.
            if(!info.result.users.isDrsCooperation){
                // 未連携画面
                L.d("drsに連携していない");
                PoppuDrsDialog dialog = new PoppuDrsDialog();
                dialog.show(getFragmentManager(), PoppuDrsDialog.class.getName());
            }else{
                // 連携ずみ
                L.d("drsに連携しいる");
                if(info.result.users.isDrsPopupToothbrushExchange){
                    // 歯ブラシ交換時期
                    L.d("歯ブラシ交換");
                    PushUtils.cancelDrsAlarm(HomeActivity.this);
                    PopupWebviewDialog dialog = PopupWebviewDialog.newInstance(URLs.DRS_POPUP_EXCHANGE);
                    dialog.show(getFragmentManager(), PopupWebviewDialog.class.getName());
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is intercepted; every other key event, and Back on an unlisted
        // screen, goes to the default dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            // From any of these sub-screens Back returns to home instead of popping the back
            // stack. Leaving training also disconnects and unregisters tf so it gets no more
            // device events.
            if(isShowing(TrainingFragment.class.getName()) || isShowing(TrainingWebviewFragment.class.getName()) ||
               isShowing(TimerSettingFragment.class.getName()) || isShowing(DentalChartFragment.class.getName())||
               isShowing(MouthLogFragment.class.getName()) || isShowing(MouthCheckFragment.class.getName())||
               isShowing(NewsInfoFragment.class.getName()) || isShowing(BrushChengeFragment.class.getName())||
               isShowing(SettingsFragment.class.getName()) || isShowing(DrsFragment.class.getName())||isShowing(DrsWebviewFragment.class.getName())){
                if(isShowing(TrainingFragment.class.getName())){
                    if(tf!=null){
                        disconnect();
                        removeDeviceListener(tf);
                    }
                }
                startHomeFragment();
                return true;
            }else if(isShowing(HomeFragment.class.getName())){
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new single-stream pool is needed on each resume because onPause released the previous
        // one.
        menuTapSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        menuTapSoundId = menuTapSoundPool.load(this, R.raw.mouth_tap,0);
        if(getIntent()!=null && getIntent().getBooleanExtra("pushOpen",false)){
            // Family accounts only get an alert and no connection. Otherwise the connection starts
            // with isPushOpen set, which changes how the offline log callbacks respond.
            if(Utils.isUseFamily(this)){
                Utils.makeAlert(mActivity, "ファミリーアカウントご登録時にはアタッチメント・ログはご利用いただけません。", null);
            }else {
                isPushOpen = true;
                // Taken once: a later resume does not run the push flow again.
                getIntent().removeExtra("pushOpen");
                bluetoothConnect();
            }
        }

    }

    @Override
    public void onStart(){
        super.onStart();
        // Refreshes the menu's current user on every start.
        mMenuService.setCurrentUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // All activity results go to MenuService as well.
        mMenuService.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Leaving the foreground tears the link down: the device is disconnected, this activity
        // stops receiving callbacks and the attachment version is reset. Any Bluetooth progress
        // dialog is closed too.
        GumApplication app = (GumApplication)getApplication();
        app.disconnect();
        app.removeBluetoothListener(this);
        app.attachmentVersionInit();
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        // Pairs with the pool creation in onResume.
        menuTapSoundPool.release();
        if(mApiProgress != null){
            mApiProgress.dismiss();
            mApiProgress = null;
        }

        if(apiProgressHandler != null){
            apiProgressHandler.removeCallbacksAndMessages(null);
            apiProgressHandler = null;
        }

        if(mMenuService!=null){
            mMenuService.stopApiDialogs();
        }

    }

    @Override
    public void onStop(){
        super.onStop();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Fragments are committed with their class name as tag, so a class name finds them. The result
     * is true only when such a fragment exists and is visible.
     */
    private boolean isShowing(String fragmentName){
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentName);
        if(fragment != null && fragment.isVisible()) {
            return true;
        }
        return false;
    }

    public void playTapSound(){
        // Plays at 0.3 volume on both channels, priority 0, no loop, normal rate.
        menuTapSoundPool.play(menuTapSoundId,0.3f,0.3f,0,0,1.0f);
    }

    public void startHomeFragment(){
        // The training fragment is removed explicitly before home replaces the container.
        if(tf != null){
            getFragmentManager().beginTransaction().remove(tf).commit();
            tf = null;
        }
        // Keeps the screen on while home is shown.
        setIdleTimerDisable(true);
        hf = HomeFragment.newInstance(HomeActivity.this);
        // Menu taps on the home fragment go to MenuService.
        hf.setOnMenuClickListener(mMenuService);

        // Unlike training, home is pushed onto the back stack, so each call adds another entry.
        getFragmentManager().beginTransaction().replace(R.id.main_container, hf, hf.getClass().getName()).addToBackStack(HomeFragment.class.getName()).commit();
    }

    public void startTrainingFragment(){
        if(hf != null){
            hf = null;
        }
        // Not added to the back stack; Back from training is handled in dispatchKeyEvent.
        tf = TrainingFragment.newInstance(HomeActivity.this);
        getFragmentManager().beginTransaction().replace(R.id.main_container , tf, tf.getClass().getName()).commit();
        setIdleTimerDisable(true);
    }

    public void startTutorialFragment(){
        // The local tf shadows the field, so the training fragment reference is left untouched.
        TutorialHomeFragment tf = TutorialHomeFragment.newInstance(HomeActivity.this);
        getFragmentManager().beginTransaction().replace(R.id.main_container , tf, tf.getClass().getName()).commit();
    }

    public void startSettingFragment(){
        mMenuService.startSettingFragment();
    }

    public void startDentalChartFragment(){
        mMenuService.startDentalChartFragment();
    }

    /**
     * Both branches post the window flag change to mActivity's UI thread, so callers may be on any
     * thread: true adds FLAG_KEEP_SCREEN_ON and false clears it.
     */
    public static void setIdleTimerDisable(boolean isDisable){
        L.d(isDisable ? "setIdleTimerDisable true" : "setIdleTimerDisable false");
        if(isDisable){

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });

        }else{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    @Override
    public void onDisableBluetooth() {
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        BluetoothDialogs.getInstance().showDisableBluetoothDialog(this);
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.removeBluetoothListener(this);
    }

    @Override
    public void onConnectFail() {
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.removeBluetoothListener(this);
        BluetoothDialogs.getInstance().showFailAlert(HomeActivity.this, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {

                bluetoothConnect();
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(int key : mDeviceListenerMap.keySet()){
                            mDeviceListenerMap.get(key).onDialogCancel();
                        }
                    }
                });
            }
        });
        // Listeners hear of the failure right away, and of the cancel only if the user picks
        // cancel in the alert.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int key : mDeviceListenerMap.keySet()){
                    mDeviceListenerMap.get(key).onConnectFail();
                }
            }
        });
    }

    @Override
    public void onConnectTimeout() {
        // Same flow as onConnectFail, with listeners told about a timeout.
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.removeBluetoothListener(this);
        BluetoothDialogs.getInstance().showFailAlert(HomeActivity.this, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(int key : mDeviceListenerMap.keySet()){
                            mDeviceListenerMap.get(key).onDialogCancel();
                        }
                    }
                });
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int key : mDeviceListenerMap.keySet()){
                    mDeviceListenerMap.get(key).onConnectTimeout();
                }
            }
        });
    }

    @Override
    public void onConnect(final GPAttachment gpAttachment) {
        L.d("onConnect");
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);

        // Listener calls are posted because this callback may arrive off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int key : mDeviceListenerMap.keySet()){
                    mDeviceListenerMap.get(key).onConnect(gpAttachment);
                }
            }
        });

        // With offline log upload turned on and no family account, PushUtils.makeAlarm is called
        // on every connect.
        if(Utils.isUploadOfflineLog(HomeActivity.this) && !Utils.isUseFamily(this)) {
            PushUtils.makeAlarm(this);
        }
        L.d("onConnect " + Utils.isUploadOfflineLog(HomeActivity.this));
    }

    @Override
    public void onUpdateValue(final GPAttachment gpAttachment) {
        // The values, not a get per key: a listener removed meanwhile on the UI thread is skipped.
        for(OnDeviceListener listener : mDeviceListenerMap.values()){
            listener.onUpdateValue(gpAttachment);
        }
    }

    @Override
    public void onReConnect() {
        L.w("HomeActivity#onReConnect");
        // The progress dialog stays up until the reconnect ends in onConnect, a failure or a
        // timeout, which all close it.
        BluetoothDialogs.getInstance().showProgress(HomeActivity.this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int key : mDeviceListenerMap.keySet()){
                    mDeviceListenerMap.get(key).onReConnect();
                }
            }
        });
    }

    @Override
    public void onFirmwareUpdate(final String url, final int vattery) {
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        // Alert "9" has two handlers. The first checks the battery value: 21 or more starts the
        // download, 20 or less shows alert "10", whose button finishes the activity. The second
        // handler asks the application for debugFirmwareConecct.
        Utils.makeAlert(HomeActivity.this, "9", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(vattery>20){
                    startFM(url);
                }else{
                    Utils.makeAlert(mActivity, "10", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    }, null);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GumApplication app = (GumApplication)mActivity.getApplication();
                app.debugFirmwareConecct();
            }
        });
    }

    public void startFM(String url){
        // The attachment checks the firmware at url and answers through didGetFirmwareResult on
        // this activity.
        FirmwareDialogs.getInstance().showDLProgress(mActivity);
        GumApplication app = (GumApplication)getApplication();
        app.getGPAttachment().checkFirmware(url,this);
    }

    @Override
    public void didGetFirmwareResult(boolean b) {
        // True starts the update in the application. False closes the progress and shows alert
        // "0", whose button marks the firmware as failed and sends onDialogCancel to the
        // listeners.
        if(b){
            GumApplication app = (GumApplication)getApplication();
            app.startFirmwareUpdate();
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FirmwareDialogs.getInstance().closeProgress();
                    Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GumApplication gap = (GumApplication) getApplication();
                                    gap.IsFirmwareFail();
                                    for (int key : mDeviceListenerMap.keySet()) {
                                        mDeviceListenerMap.get(key).onDialogCancel();
                                    }
                                }
                            });
                        }
                    }, null);
                }
            });
        }
    }

    @Override
    public void didGetFirmwareUploadResult(float v) {
        // Any value other than -1 is upload progress shown in the dialog. -1 closes it, deletes
        // tmp.bin and shows alert "12", followed by the Bluetooth failure alert offering a
        // reconnect.
        if(v != -1){
            FirmwareDialogs.getInstance().showUPProgress(HomeActivity.this,v);
        }else{
            FirmwareDialogs.getInstance().closeProgress();
            deleteFile("tmp.bin");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.makeAlert(mActivity, "12", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
                                @Override
                                public void onReconnect() {
                                    bluetoothConnect();
                                }

                                @Override
                                public void onCancel() {

                                    // Already on the UI thread, since this runs from a dialog
                                    // click.
                                    for(int key : mDeviceListenerMap.keySet()){
                                        mDeviceListenerMap.get(key).onDialogCancel();
                                    }
                                }
                            });

                        }
                    }, null);
                }
            });
        }
    }

    @Override
    public void onFirmwareFail(final String errorId) {
        L.d("onFirmwareFail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mActivity, errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread( new Runnable(){
                            @Override
                            public void run() {
                                GumApplication gap = (GumApplication)getApplication();
                                gap.IsFirmwareFail();
                                for(int key : mDeviceListenerMap.keySet()){
                                    mDeviceListenerMap.get(key).onDialogCancel();
                                }
                            }
                        });

                    }
                }, null);
            }
        });

    }

    @Override
    public void startOfflineLog() {
        L.d("startOfflineLog");
        // Swaps the connection progress for the offline log progress.
        BluetoothDialogs.getInstance().closeProgress(this);
        BluetoothDialogs.getInstance().showOfflineProgress(this);
    }

    @Override
    public void didGetOfflineLogArray(final int count) {
        L.d("didGetOfflineLogArray");

        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        // A push-opened session always involves the user: count 0 shows a no-logs message and
        // declines the upload, any other count opens the choice dialog.
        if(isPushOpen){
            if(count == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.makeAlert(mActivity, "アタッチメント・ログはありませんでした", null);
                    }
                });
                getGumApplication().notPostOfflineLog();
            }else{
                OffLineLogDialog dialog = new OffLineLogDialog();
                dialog.SetOnOfflineLogListener(this);
                dialog.show(getFragmentManager(), OffLineLogDialog.class.getName());
            }
        }else{
            L.d("didGetOfflineLogArray 1");
            // Otherwise the saved settings decide. Auto upload posts when count is over 0 and
            // declines at 0. The dialog setting asks only when count is over 0, and every other
            // case declines. Example: count 3 with auto upload off and the dialog on opens
            // OffLineLogDialog, and the answer comes back to onOfflineLogSelectOK or
            // onOfflineLogSelectCansel.
            if(Utils.isUploadOfflineLog(this)){
                if(count>0){
                    L.d("didGetOfflineLogArray 2");
                    getGumApplication().postOfflineLog();
                }else{

                    getGumApplication().notPostOfflineLog();
                }

            }else if(Utils.isViewOfflineLogDialog(this) && count>0){
                if(count>0){
                    OffLineLogDialog dialog = new OffLineLogDialog();
                    dialog.SetOnOfflineLogListener(this);
                    dialog.show(getFragmentManager(), OffLineLogDialog.class.getName());
                }
            }else{
                getGumApplication().notPostOfflineLog();
            }
        }
    }

    @Override
    public void didPostOfflineLogSuccess() {
        L.d("didPostOfflineLogSuccess");
        // Clearing the flag first means the mouth log screen opens only once per push.
        if(isPushOpen) {
            isPushOpen = false;
            mMenuService.startMouthLogFragment();
        }
    }

    @Override
    public void didPostOfflineLogFaild() {
        L.d("didPostOfflineLogFaild");
        getGumApplication().notPostOfflineLog();
    }

    @Override
    public void onOfflineLogSelectOK() {
        L.d("onOfflineLogSelectOK");
        // Turns on automatic upload, so later connections post without asking through the
        // auto-upload branch of didGetOfflineLogArray.
        Utils.setUploadOfflineLog(HomeActivity.this, true);
        getGumApplication().postOfflineLog();
    }

    @Override
    public void onOfflineLogSelectCansel() {
        L.d("onOfflineLogSelectCansel");
        getGumApplication().notPostOfflineLog();
    }


    @Override
    public void preExecute() {

    }

    @Override
    public void postExecute(boolean result) {
        // Ends the file download started for the firmware, closing its progress whatever the
        // result.
        FirmwareDialogs.getInstance().closeProgress();
        GumApplication app = (GumApplication)getApplication();
        // The firmware image is read from tmp.bin in the app's files directory; a failed download
        // is the communication error "0", with no update.
        if (result) {
            app.startFirmwareUpdate(getFilesDir().getPath()+"/tmp.bin");
        } else {
            onFirmwareFail("0");
        }
    }

    @Override
    public void cancel() {

    }


    public void addDeviceListener(final OnDeviceListener onDeviceListener){
        // Keyed by hashCode, so removeDeviceListener finds the entry only while the listener's
        // hashCode stays the same.
        mDeviceListenerMap.put(onDeviceListener.hashCode(), onDeviceListener);
    }

    public void removeDeviceListener(final OnDeviceListener onDeviceListener){
        mDeviceListenerMap.remove(onDeviceListener.hashCode());
    }

    public void bluetoothConnect(){
        // On Android 6.0 and later, with neither location permission granted, only the location
        // alert is shown and no connection starts. Its button requests the permission, and
        // connecting needs a later call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                && checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {

            Utils.makeLocatinoAlert(this, new DialogInterface.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {
                    requestLocationPermission();
                }
            });
            return;
        }


        GumApplication gumApplication = (GumApplication)getApplication();
        // Registered before connect so no callback is missed.
        gumApplication.addBluetoothListener(this);

        if(!gumApplication.isConnect()){
            BluetoothDialogs.getInstance().showProgress(HomeActivity.this);
            gumApplication.connect();

        }else{
            // When already connected, listeners get onConnect with the existing attachment right
            // away, on the calling thread rather than posted.
            for(int key : mDeviceListenerMap.keySet()){
                mDeviceListenerMap.get(key).onConnect(gumApplication.getGPAttachment());
            }
        }
    }

    public boolean isConnect(){
        GumApplication gumApplication = (GumApplication)getApplication();
        return gumApplication.isConnect();
    }

    public boolean isStreaming(){
        GumApplication gumApplication = (GumApplication)getApplication();
        return gumApplication.isStreaming();
    }

    public void startStreaming(){
        // Any Bluetooth progress dialog is closed before streaming starts.
        BluetoothDialogs.getInstance().closeProgress(HomeActivity.this);
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.startStreaming();
    }

    public void stopStreaming(){
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.stopStreaming();
    }

    public void setReconnect(boolean isReconnect){
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.setReconnect(isReconnect);
    }

    public void disconnect(){
        GumApplication gumApplication = (GumApplication)getApplication();
        gumApplication.disconnect();
    }

    public GumApplication getGumApplication(){
        return (GumApplication)getApplication();
    }

    /**
     * Receives attachment events relayed by this activity. Apart from onUpdateValue and the direct
     * onConnect call in bluetoothConnect, they arrive on the UI thread. onDialogCancel follows a
     * cancelled failure alert or a dismissed firmware failure.
     */
    public interface OnDeviceListener {
        void onConnect(GPAttachment gpAttachment);
        void onUpdateValue(GPAttachment gpAttachment);
        void onReConnect();
        void onDialogCancel();
        void onConnectFail();
        void onConnectTimeout();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        // Fine location is requested when the system says a rationale should be shown for it;
        // otherwise coarse location is requested.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_PERMISSION);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code from requestLocationPermission is examined, and the connection is not
        // retried here.
        if(requestCode == REQUEST_PERMISSION){
            // an interrupted request delivers an empty result array
            if(grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED){
            }
        }
    }

}
