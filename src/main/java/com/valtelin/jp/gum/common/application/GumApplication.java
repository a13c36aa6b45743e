/*
 * Holds the app-wide link to one Bluetooth attachment and passes each SDK callback on to the
 * registered listeners. connect() tries the saved device name first, then each Bluetooth id in the
 * stored user record, then a scan with a ten-second timeout. Once connected, the attachment is
 * prepared, its versions and battery level are cached, and its firmware is checked with the
 * server. The server's answer leads to an update prompt, an offline-log download and upload, or a
 * plain onConnect. Volatile flags shared by all these callbacks record whether a connect is
 * running, preparing, connected or streaming, and whether a dropped link should reconnect.
 */
package com.valtelin.jp.gum.common.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.valtelin.jp.gum.common.Handler.CrashExceptionHandler;
import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Maps;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.pojo.info.VersionCheck;
import com.valtelin.jp.gum.common.pojo.user.info.Device;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_LOAD_FIRMWARE_STATUS;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentOfflineLog;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GumApplication extends Application implements
        GPAttachmentManager.AttachmentScanCallback,
        GPAttachmentManager.AttachmentConnectedCallback,
        GPAttachment.AttachmentPreparingCallback,
        GPAttachment.CharacteristicChangedCallback,
        GPAttachmentDBManager.ApiCallback,
        GPAttachment.FirmwareCallback,
        GPAttachment.OfflineLogCallback{

    private final String BLANK = "";
    private SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * Replaced by getGPAttachmentManager, set to null by disconnect and rebuilt on demand in
     * connect, so a reference taken earlier no longer matches this field after those calls.
     */
    private GPAttachmentManager mBluetoothManager;
    private GPAttachmentDBManager mAttachmentDBManager;

    /**
     * Created when the field is set up, so it is bound to the thread that builds the Application,
     * which is the main thread; the timeout runnable runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Name the current connect attempt aims for. "-1" means no name is saved, which makes
     * didDiscoverNewAttachment take the first attachment it finds. It is saved after preparation,
     * so the next connect() tries it first.
     */
    private String mDeviceName;
    private GPAttachment mAttachment;

    /**
     * Keyed by each listener's hashCode. A second listener with an equal hash code is not added,
     * and removal drops whichever listener holds that code.
     */
    protected final Map<Integer, OnBluetoothListener> mBluetoothListenerMap = Maps.newEmptyConcurrentHashMap();

    /**
     * Starts true. disconnect clears it and only setReconnect sets it again, so after any
     * disconnect() a lost link does not reconnect until a caller turns this back on.
     */
    private volatile boolean mIsReconnect = true;
    private volatile boolean mIsConnect = false;
    private volatile boolean mIsStreaming = false;
    private volatile boolean mIsConnecting = false;
    /**
     * True from didConnectAttachment until preparation ends; a disconnect while it is set is
     * reported as a connect failure, not as a reconnect.
     */
    private volatile boolean mIsPreparingToUse = false;
    /**
     * Read and cleared by IsFirmwareFail; while set, didGetFirmwareUploadResult does not pass on
     * intermediate progress.
     */
    private volatile boolean mIsFirmwareFail = false;
    /**
     * One-shot guard so that only the first matching discovery during a scan starts a connect;
     * connect() resets it before each scan.
     */
    private boolean mDiscoverDevice = false;

    public void addBluetoothListener(final OnBluetoothListener onListener) {
        L.d("add:"+onListener.hashCode());
        if (!mBluetoothListenerMap.containsKey(onListener.hashCode())) {
            mBluetoothListenerMap.put(onListener.hashCode(), onListener);
        }
    }

    public void removeBluetoothListener(final OnBluetoothListener onListener) {
        L.d("rem:"+onListener.hashCode());
        mBluetoothListenerMap.remove(onListener.hashCode());
    }

    public void setReconnect(boolean isReconnect) {
        L.d("isReconnect:" + isReconnect);
        this.mIsReconnect = isReconnect;
    }

    /**
     * Returns the flag and clears it, so only the first call after a failure sees true.
     */
    public boolean IsFirmwareFail() {
        boolean tmp = mIsFirmwareFail;
        mIsFirmwareFail = false;
        return tmp;
    }

    public GPAttachment getGPAttachment() {
        return mAttachment;
    }

    /**
     * Disconnects and drops the current manager before building a new one, so asking for the
     * manager ends any live link, cancels a pending scan timeout and turns reconnect off.
     */
    public GPAttachmentManager getGPAttachmentManager() {
        disconnect();
        mBluetoothManager = new GPAttachmentManager(this);
        return mBluetoothManager;
    }

    public GPAttachmentDBManager getAttachmentDBManager() {
        return mAttachmentDBManager;
    }

    /**
     * Firmware failure codes sent here are "0" for a failed version check and "11" for a lost link
     * or failed upload; didGetFirmwareUploadResult uses 0 for the start of an upload and -1 for
     * its end.
     */
    public interface OnBluetoothListener {
        void onUpdateValue(GPAttachment att);
        void onConnect(GPAttachment att);
        void onConnectTimeout();
        void onConnectFail();
        void onReConnect();
        void onDisableBluetooth();
        void didGetFirmwareUploadResult(float schedule);
        void onFirmwareUpdate(String url, int batteryLevel);
        void onFirmwareFail(String code);
        void startOfflineLog();
        void didGetOfflineLogArray(int count);
        void didPostOfflineLogSuccess();
        void didPostOfflineLogFaild();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Matryoshka-XS.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        mSharedPreferenceUtil = new SharedPreferenceUtil(this);
        mBluetoothManager = new GPAttachmentManager(this);
        mAttachmentDBManager = new GPAttachmentDBManager(this);
        // The DB manager's mode is set before its base URL is read, and URLs is then set up from
        // that base URL.
        mAttachmentDBManager.mode = URLs.mode;
        mBluetoothManager.setSDKLog(true);
        URLs.initURLs(mAttachmentDBManager.getBaseURL());
        // リスナーの設定
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // クラッシュハンドラの設定
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(getApplicationContext()));

        // アタッチメントバージョン情報の生成
        attachmentVersionInit();
    }

    /**
     * Returns true only when a default adapter exists and is enabled. A disabled adapter also
     * calls onDisableBluetooth on each listener, while a device with no adapter returns false
     * without telling anyone.
     */
    private boolean enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mBluetoothAdapter) {
            if (mBluetoothAdapter.isEnabled()) {
                //接続可
                L.w("enableBluetooth1:true");
                return true;
            } else {
                // 接続不可
                for (final int key : mBluetoothListenerMap.keySet()) {
                    mBluetoothListenerMap.get(key).onDisableBluetooth();
                }
                L.w("enableBluetooth2:false");
                return false;
            }
        } else {
            L.w("enableBluetooth3:false");
            return false;
        }
    }

    @Override
    public void onTerminate() {
        L.w("onTerminate");
        super.onTerminate();
        // 切断処理
        disconnect();
    }

    /**
     * Stops any running stream before starting again with this object as the callback, so
     * didUpdateValue receives the values. The flag is set even with no attachment, but isStreaming
     * also needs mIsConnect.
     */
    public void startStreaming() {
        L.w("startStreaming => " + mAttachment);
        if (mAttachment != null) {
            mAttachment.stopStreamingData();
            mAttachment.startStreamingData(this);
        }
        mIsStreaming = true;
    }

    public void stopStreaming() {
        L.w("stopStreaming");
        if (mAttachment != null) {
            mAttachment.stopStreamingData();
        }
        mIsStreaming = false;
    }

    public boolean isConnect() {
        return mIsConnect;
    }

    /**
     * Both flags are needed: startFirmwareUpdate and every disconnect path clear mIsConnect
     * without always clearing mIsStreaming first.
     */
    public boolean isStreaming() {
        return mIsConnect && mIsStreaming;
    }

    /**
     * Does nothing while a connect is running, while a link is up, or while Bluetooth is off; in
     * the background it disconnects instead. Otherwise it tries the saved name, then the user's
     * ids, then a scan.
     */
    public void connect() {
        // 設定されている端末名の読み込み
        mDeviceName = mSharedPreferenceUtil.get("device_name", "-1");
        L.w("mDeviceName:" + mDeviceName);
        L.w("mIsConnecting:" + mIsConnecting);
        L.w("mIsConnect:" + mIsConnect);

        if (MyLifecycleHandler.isBackGround()) {
            // 切断処理
            disconnect();
        } else if (enableBluetooth() && !mIsConnecting && !mIsConnect) {
            // Set before the attempts so that a second connect(), or a reconnect from
            // didDisconnectAttachment, is ignored until this one succeeds, fails or times out.
            mIsConnecting = true;

            if (mBluetoothManager == null) {
                mBluetoothManager = new GPAttachmentManager(this);
            }

            // 端末名の登録されていた場合
            if (!mDeviceName.equals("-1")) {
                L.w("mDeviceName:" + mDeviceName);
                if (mBluetoothManager.connectAttachmentByName(mDeviceName, this, this)) {
                    L.w("connect#connectAttachmentByName");
                    mIsConnecting = false;
                    // 成功した場合終了
                    return;
                }
            }

            // 端末名が登録されていない場合もしくは、名前を使った再接続に失敗
            String userString = mSharedPreferenceUtil.get("api_current_user", BLANK);
            // An empty string means no user record is stored, and the id step is skipped.
            if (!userString.equals(BLANK)) {
                L.w("userInfo:" + userString);
                User user = new User();
                user.parseJson(userString);
                List<Device> devices = user.devices;
                // Each non-empty bluetoothId is tried and written to mDeviceName. If all attempts
                // fail, the scan below looks for the last id tried: with ids "" and "A" and "A"
                // failing, mDeviceName ends as "A". With no usable ids, the saved name or "-1"
                // stays.
                for (Device device : devices) {
                    if (!device.bluetoothId.equals("")) {
                        L.w("bluetoothId:" + device.bluetoothId);
                        mDeviceName = device.bluetoothId;
                        if (mBluetoothManager.connectAttachmentByName(device.bluetoothId, this, this)) {
                            L.w("connect#connectAttachmentByName");
                            mIsConnecting = false;
                            // 成功した場合、終了
                            return;
                        }
                    }
                }
            }

            // 起動先端末のIDが登録されていない場合もしくは、IDの接続に失敗
            L.w("startScan");
            // Resets the discovery guard and drops any half-open link before scanning, so the
            // flags start from disconnected.
            mDiscoverDevice = false;
            mBluetoothManager.disconnectAttachment();
            mIsConnect = false;
            mIsStreaming = false;
            // The 10000 ms runnable posted next reports onConnectTimeout unless
            // didConnectAttachment, didFailToConnectAttachment or disconnect cancels it first.
            mBluetoothManager.startScan(this);

            // 10秒後に接続タイムアウト
            mHandler.postDelayed(mBluetoothDelayRunnable, 10000);
        }
    }

    /**
     * Nulls the manager, and connect() rebuilds it, and drops a pending scan timeout. Clearing
     * mIsReconnect keeps the resulting didDisconnectAttachment from starting a reconnect.
     */
    public void disconnect() {
        L.w("disconnect");
        mHandler.removeCallbacks(mBluetoothDelayRunnable);
        if (mBluetoothManager != null) {
            mBluetoothManager.disconnectAttachment();
            mBluetoothManager = null;
        }
        mIsReconnect = false;
        mIsConnect = false;
        mIsStreaming = false;
        mIsConnecting = false;
    }

    /**
     * Ends the connecting state after the scan timeout so connect() can run again, and tells each
     * listener. The scan itself is not stopped here.
     */
    private Runnable mBluetoothDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mBluetoothDelayRunnable);
            mIsConnecting = false;
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onConnectTimeout();
            }
        }
    };

    /******************************
     * GPAttachmentManager
     * begin
     ******************************/
    /**
     * コールバック: 接続成功
     *
     * @param attachment 接続成功したAttachmentインスタンス
     */
    @Override
    public void didConnectAttachment(GPAttachment attachment) {
        L.w("didConnectAttachment");
        // A null attachment is ignored. Otherwise the scan and the timeout stop and preparation
        // starts; didFinishPreparingToUse carries on, and a disconnect before then counts as a
        // failure.
        if (attachment != null) {
            mAttachment = attachment;
            if (mBluetoothManager != null) {
                mBluetoothManager.stopScan();
            }
            if (mHandler != null && mBluetoothDelayRunnable != null) {
                mHandler.removeCallbacks(mBluetoothDelayRunnable);
            }

            // Sensor接続完了後の準備
            mIsPreparingToUse = true;
            mAttachment.prepareToUse(this);
        }

    }

    @Override
    public void didFailToConnectAttachment(GPAttachment attachment) {
        // Clearing mIsConnecting lets the next connect() run; cancelling the timeout stops a later
        // onConnectTimeout, and retrying is left to the listeners through onConnectFail.
        L.w("didFailToConnectAttachment");
        // BluetoothManagerの接続されたデバイスリストを消去
        if (mBluetoothManager != null) {
            mBluetoothManager.clearAttachmentList();
        }
        mIsConnect = false;
        mIsConnecting = false;

        if (mHandler != null && mBluetoothDelayRunnable != null) {
            mHandler.removeCallbacks(mBluetoothDelayRunnable);
        }
        // IFに後の処理を行ってもらう
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onConnectFail();
        }
    }

    @Override
    public void didDisconnectAttachment(GPAttachment attachment) {
        L.w("didDisconnectAttachment mIsReconnect => " + mIsReconnect);
        mIsConnect = false;
        mIsStreaming = false;

        // When closing the firmware progress dialog returns true, the link dropped during a
        // firmware update and listeners get code "11"; mIsFirmwareFail is cleared again once a
        // listener has been told.
        if (FirmwareDialogs.getInstance().closeProgress()) {
            mIsFirmwareFail = true;
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
                mIsFirmwareFail = false;
            }
        }

        // 準備中に切断された場合は接続失敗として扱う
        if (mIsPreparingToUse) {
            mIsPreparingToUse = false;
            didFailToConnectAttachment(attachment);
        } else if (mIsReconnect && !mIsConnecting) {
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onReConnect();
            }
            connect();
        }
    }

    @Override
    public void didFinishPreparingToUse() {
        L.w("didFinishPreparingToUse");
        // If the app went to the background during preparation, the link is dropped. Otherwise the
        // link counts as connected, the name is saved for the next connect(), versions and battery
        // level are cached for the getters, and the firmware check's reply comes back to success
        // or failed.
        if (MyLifecycleHandler.isBackGround()) {
            // 切断処理
            disconnect();
        } else {
            mIsConnect = true;
            mIsPreparingToUse = false;

            mSharedPreferenceUtil.set("device_name", mDeviceName);

            hardwareVersion = mAttachment.deviceInfo.hardwareRevisionString;
            firmwareVersion = mAttachment.deviceInfo.firmwareRevisionString;
            batteryLevel = mAttachment.deviceInfo.batteryLevel;
            mAttachmentDBManager.getFirmware(hardwareVersion, firmwareVersion, this);
        }

    }

    /******************************
     * GPAttachmentManager
     * end
     ******************************/

    /******************************
     * CharacteristicChangedCallback
     * begin
     ******************************/
    @Override
    public void didDiscoverNewAttachment(GPAttachment attachment) {
        L.w(String.format("didDiscoverNewAttachment name = %s", attachment.name));
        // 設定されている端末と同じ場合は接続
        if (attachment.name.equals(mDeviceName) && !mDiscoverDevice) {
            // 一度だけ接続するためのフラグチェック
            mDiscoverDevice = true;
            if (mBluetoothManager != null) {
                mBluetoothManager.stopScan();
                mBluetoothManager.connectAttachmentByName(mDeviceName, this, this);
            }
        }
        // 端末名の登録されていない場合は最初に探知した端末に接続
        if ("-1".equals(mDeviceName) && !mDiscoverDevice) {
            // 一度だけ接続するためのフラグチェック
            mDiscoverDevice = true;
            mDeviceName = attachment.name;
            if (mBluetoothManager != null) {
                mBluetoothManager.stopScan();
                mBluetoothManager.connectAttachmentByName(mDeviceName, this, this);
            }
        }
    }

    @Override
    public void didUpdateValue() {
        L.d("didUpdateValue");
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onUpdateValue(mAttachment);
        }
    }

    /******************************
     * CharacteristicChangedCallback
     * end
     ******************************/

    /******************************
     * ApiCallback
     * begin
     ******************************/
    /**
     * バージョン情報による処理分岐
     *
     * @param result バージョン情報
     */

    @Override
    public void success(String result) {
        L.d(result);
        VersionCheck vc = new VersionCheck();
        vc.parseJson(result);

        // Any is_newest other than 1 asks listeners to offer an update with the download url and
        // current battery level; mIsConnect stays true, which startFirmwareUpdate needs.
        if (1 != vc.is_newest) {
            mIsStreaming = false;
            mIsConnecting = false;
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareUpdate(vc.url, mAttachment.deviceInfo.batteryLevel);
            }
        } else {
            // Up to date: listeners get onConnect at once, or, when Utils.isGetOfflineLog is true,
            // offline logs are read first and onConnect comes later from notPostOfflineLog or a
            // successful post.
            if(!Utils.isGetOfflineLog(this)) {
                // IFに後の処理を行ってもらう
                for (final int key : mBluetoothListenerMap.keySet()) {
                    mBluetoothListenerMap.get(key).onConnect(mAttachment);
                }
                mIsConnecting = false;
            } else {
                // 治具を利用した歯磨きログの取得
                offlineLog();
            }
        }
    }

    /**
     * 接続成功
     */
    public void debugFirmwareConecct() {
        // Marks the link connected and sends onConnect without the firmware check.
        mIsConnect = true;
        L.d("debug");
        // IFに後の処理を行ってもらう
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onConnect(mAttachment);
        }
    }

    /**
     * ソフトウェア情報チェックAPI失敗.
     *
     * @param result 失敗結果
     */
    @Override
    public void failed(String result) {

        // A failed version check sends code "0" to listeners and then tears the link down, which
        // also turns reconnect off.
        BluetoothDialogs.getInstance().closeProgress();

        // IFに後の処理を行ってもらう
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onFirmwareFail("0");
        }

        disconnect();
    }

    /******************************
     * ApiCallback
     * end
     ******************************/

    /******************************
     * FirmwareCallback
     * begin
     ******************************/

    /**
     *  ファームウェアアップデート
     */
    public void startFirmwareUpdate(String filePath) {

        try {
            // 指定パスのファイルを開く
            FileInputStream stream = new FileInputStream(filePath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
            bufferedInputStream.close();
        } catch (IOException e) {
        }

        // Needs a prepared link. Progress 0 is sent first, then mIsConnect is cleared, so
        // isConnect and isStreaming read false while the upload runs; without a link, each
        // listener gets "11".
        if (isConnect()) {
            // IFに接続履歴の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(0);
            }
            mIsConnect = false;
            // ファームウェアアップデートの開始
            mAttachment.uploadFirmware(this);
        } else {
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
            }
        }
    }

    /**
     *  ファームウェアアップデート開始
     */
    public void startFirmwareUpdate() {

        // Same flow as the overload that takes a path, without the file step.
        if (isConnect()) {
            // IFに接続履歴の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(0);
            }
            mIsConnect = false;
            // ファームウェアアップデートの開始
            mAttachment.uploadFirmware(this);
        } else {
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
            }
        }
    }

    /**
     * ファームウェアアップロード進捗結果
     *
     * @param proccess 進捗
     */
    @Override
    public void didGetFirmwareUploadResult(float proccess) {
        L.d("didGetFirmwareUploadResult:" + mAttachment.firmwareStatus);
        // A successful upload reaches listeners as progress -1 rather than the SDK value, and a
        // failed one as code "11". Any other status passes the value on unless a failure is
        // already flagged.
        if (mAttachment.firmwareStatus.equals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING)) {
            proccess = -1;
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(proccess);
            }
            L.d("didGetFirmwareUploadResult finish");
        } else if (mAttachment.firmwareStatus.equals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING)) {
            // IFに後の処理を行ってもらう
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
            }
        } else {
            // すでに失敗している場合は送信しない
            if (!mIsFirmwareFail) {
                // IFに後の処理を行ってもらう
                for (final int key : mBluetoothListenerMap.keySet()) {
                    mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(proccess);
                }
            }
        }
    }

    /**
     * GumApplication Task
     */

    private   String hardwareVersion;
    /**
     * Filled in by didFinishPreparingToUse; until then they hold the placeholders from
     * attachmentVersionInit.
     */
    private   String firmwareVersion;
    private   int batteryLevel;

    /* アタッチメントのバージョン情報を初期化する */
    public void attachmentVersionInit() {
        // The placeholder doubles as a string resource name that the getters turn into display
        // text; a battery level of -1 means no reading.
        hardwareVersion = "fragment_settings_version_noconnect";
        firmwareVersion = "fragment_settings_version_noconnect";
        batteryLevel = -1;
    }

    public String getHardwareVersion() {
        String version;
        if (hardwareVersion.equals("fragment_settings_version_noconnect")) {
            // Looked up by name at runtime: if no resource has this name, getIdentifier returns 0
            // and getString throws.
            int resid = getResources().getIdentifier(hardwareVersion, "string", getPackageName());
            version = getString(resid);
        } else {
            version = hardwareVersion;
        }

        return version;
    }

    public String getFirmwareVersion() {
        String version;
        if (firmwareVersion.equals("fragment_settings_version_noconnect")) {
            int resid = getResources().getIdentifier(firmwareVersion, "string", getPackageName());
            version = getString(resid);
        } else {
            version = firmwareVersion;
        }

        return version;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * ログ取得処理開始＆オフラインログの処理(治具対応)
     */

    // 治具ログファイルの取得
    private void offlineLog() {
        // IFに接続履歴の処理を行ってもらう
        for (final int key : mBluetoothListenerMap.keySet()) {
            // Listeners are told first; then the SDK reads the logs and calls
            // didGetOfflineLogArray.
            mBluetoothListenerMap.get(key).startOfflineLog();
        }

        mAttachment.getOfflineLog(this);
    }

    @Override
    public void didGetOfflineLogArray() {
        // The count goes to listeners, which answer with postOfflineLog or notPostOfflineLog.
        // mIsConnecting is cleared here, before that answer.
        L.d("didGetOfflineLogArray " + mAttachment.offlineLogCount);
        // IFに接続履歴の処理を行ってもらう
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).didGetOfflineLogArray(mAttachment.offlineLogCount);
        }

        // 接続処理の完了
        mIsConnecting = false;
    }

    /**
     * Skips the upload and finishes the connection with onConnect; deleteOfflineLog is not called,
     * so the logs stay on the attachment.
     */
    public void notPostOfflineLog() {
        L.d("notPostOfflineLog");
        // IFに後の処理を行ってもらう
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onConnect(mAttachment);
        }
        mIsConnecting = false;
    }

    public void postOfflineLog() {
        L.d("postOfflineLog");
        // Parent id and token fall back to "-1" when they are not stored.
        String pId = mSharedPreferenceUtil.get("parent_id", "-1");
        String pToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");

        String userString = mSharedPreferenceUtil.get("api_current_user", BLANK);
        User user = new User();
        user.parseJson(userString);

        L.d("OfflineLogDate s " + System.currentTimeMillis());
        // Sends the array that getOfflineLog filled in, so this call belongs after
        // didGetOfflineLogArray.
        mAttachmentDBManager.postOfflinelog(mAttachment.offlineLogArray, pId, pToken, 4, new GPAttachmentDBManager.ApiCallback() {
            // API成功
            @Override
            public void success(String result) {
                L.d("OfflineLogDate e " + System.currentTimeMillis());
                L.d("postOfflinelog " + result);
                // Logs on the attachment are deleted only after the server accepts them. On
                // failure they stay, and didPostOfflineLogFaild lets the listener go on.
                mAttachment.deleteOfflineLog();

                // IFに接続履歴の処理を行ってもらう
                for (final int key : mBluetoothListenerMap.keySet()) {
                    // On success, onConnect goes out before mIsConnecting is cleared and before
                    // didPostOfflineLogSuccess.
                    mBluetoothListenerMap.get(key).onConnect(mAttachment);
                }
                mIsConnecting = false;

                // IFに接続履歴の処理を行ってもらう
                for (final int key : mBluetoothListenerMap.keySet()) {
                    mBluetoothListenerMap.get(key).didPostOfflineLogSuccess();
                }

            }

            @Override
            public void failed(String result) {
                // IFに接続履歴の処理を行ってもらう
                for (final int key : mBluetoothListenerMap.keySet()) {
                    // Failure sends no onConnect; mIsConnecting was already cleared in
                    // didGetOfflineLogArray.
                    mBluetoothListenerMap.get(key).didPostOfflineLogFaild();
                }
            }
        });

    }

    private ArrayList<GPAttachmentOfflineLog> dummy() {
        ArrayList<GPAttachmentOfflineLog> offlineLogArray = new ArrayList<>(); //オフラインログを30日分追加
        //test offlineLog dummy add
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 30; i++) {
            GPAttachmentOfflineLog temp = new GPAttachmentOfflineLog();
            temp.startBrushingTime = cal.getTime();
            cal.add(Calendar.MINUTE, 10);
            temp.finishBrushingTime = cal.getTime();
            cal.add(Calendar.DAY_OF_MONTH, 1);

            offlineLogArray.add(temp);
        }
        return offlineLogArray;
    }
}
