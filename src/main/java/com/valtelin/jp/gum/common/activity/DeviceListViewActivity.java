/*
 * Lists nearby attachments found by a Bluetooth scan and returns the one the user taps to the
 * activity that started it. onResume takes the scan manager from the application and calls
 * startScan. On API 23 and up, startScan first needs a location permission; it then starts the
 * scan with this activity as callback and arms a 5000 ms timeout. Each discovery clears
 * isViewDialog and adds a row on the UI thread. If the timeout fires while isViewDialog is still
 * set, the scan is stopped and a failure dialog offers a retry.
 */
package com.valtelin.jp.gum.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.adapter.DeviceListAdapter;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListViewActivity extends Activity implements GPAttachmentManager.AttachmentScanCallback {

    private Activity mActivty;
    private ListView lv;

    private DeviceListAdapter deviceListAdapter;
    /**
     * Read from the launching intent's "callback" extra and handed back unchanged in the result
     * intent.
     */
    private String callbackFunction;

    private GPAttachment mAttachment;
    private GPAttachmentManager mBluetoothManager;

    private final int REQUEST_PERMISSION = 10;

    private Handler mHandler = new Handler();

    /**
     * True from each scan start until the first discovery; the timeout shows the failure dialog
     * only while it stays true.
     */
    private boolean isViewDialog = false;

    /**
     * Set only when startScan actually starts a scan, so onPause stops and disconnects only in
     * that case and not after the permission dialog was shown instead.
     */
    private boolean isConnectStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelistview);
        mActivty = this;
        deviceListAdapter = new DeviceListAdapter(DeviceListViewActivity.this);

        TextView back = (TextView)findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv = (ListView) findViewById(R.id.listview_activity);
        lv.setAdapter(deviceListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result has the shape
                // {"result":{"errorCode":0,"errorMessage":"","selected":name}} and is sent as a
                // string in the "data" extra, next to "callback" and a true "device_connect".
                String deviceName = deviceListAdapter.getName(position);
                JSONObject jobj = new JSONObject();
                JSONObject resolut = new JSONObject();
                try {
                    jobj.put("errorCode", 0);
                    jobj.put("errorMessage", "");
                    jobj.put("selected", deviceName);
                    resolut.put("result", jobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The chosen name is also saved under the device-name key, so it outlives this
                // activity.
                SharedPreferenceUtil sph = new SharedPreferenceUtil(mActivty.getApplicationContext());
                sph.set(SharedPreferenceUtil.spKeyDeviseName, deviceName);
                Intent data = new Intent();
                data.putExtra("callback", callbackFunction);
                data.putExtra("data", resolut.toString());
                data.putExtra("device_connect", true);

                setResult(0, data);

                finish();
            }
        });

        // Read at the end of onCreate; no tap is handled before onCreate returns, so the click
        // handler sees this value.
        callbackFunction = getIntent().getStringExtra("callback");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GumApplication gap = (GumApplication) getApplication();
        // Fetched again on each resume because onPause sets it to null.
        mBluetoothManager = gap.getGPAttachmentManager();

        // The scan starts on each resume; the failure dialog shows only when its timeout finds
        // nothing.
        isConnectStart = false;

        startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan is stopped and the attachment disconnected only if startScan ran since the last
        // resume, and its timeout is dropped. The manager is fetched again in onResume.
        mHandler.removeCallbacks(mBluetoothDelayRunnable);
        if (mBluetoothManager != null) {
            if (isConnectStart) {
                mBluetoothManager.stopScan();
                mBluetoothManager.disconnectAttachment();
            }
            mBluetoothManager = null;
        }

        deviceListAdapter.resetList();
        deviceListAdapter.notifyDataSetChanged();
    }

    private void startScan() {
        // Below API 23, permissions are granted at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The scan starts if either location permission is held. With neither, a dialog is
            // shown, and its button leads to the permission request.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utils.makeLocatinoAlert(DeviceListViewActivity.this, new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestLocationPermission();
                    }
                });
            } else {
                isViewDialog = true;
                isConnectStart = true;
                mBluetoothManager.startScan(DeviceListViewActivity.this);
                // The handler was created on the main thread, so the timeout and its failure
                // dialog run on the UI thread.
                mHandler.postDelayed(mBluetoothDelayRunnable, 5000);
            }
        } else {
            isViewDialog = true;
            isConnectStart = true;
            mBluetoothManager.startScan(DeviceListViewActivity.this);
            mHandler.postDelayed(mBluetoothDelayRunnable, 5000);
        }
    }

    @Override
	public void didDiscoverNewAttachment(final GPAttachment attachment){
        // Cleared before the row is posted, so a timeout that fires after any discovery shows no
        // dialog.
        isViewDialog = false;
        // The adapter and ListView are changed only on the UI thread, whichever thread delivers
        // this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceListAdapter.updateList(attachment.name, attachment.uuid.toString(), attachment.macAddress);
                if (lv != null) lv.invalidateViews();
            }
        });
    }

    // Scan timeout: shows the failure dialog when no device was found
    private Runnable mBluetoothDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mActivty.isFinishing()) {

                // Drops any other pending copy, so two startScan calls before the first timeout
                // give at most one dialog.
                mHandler.removeCallbacks(mBluetoothDelayRunnable);
                L.d("time out");

                if (isViewDialog) {
                    mBluetoothManager.stopScan();

                    BluetoothDialogs.getInstance().showFailAlert(mActivty, new BluetoothDialogs.OnBluetoothDialogListener() {
                        @Override
                        public void onReconnect() {
                            // Retry goes through startScan, so it rechecks permission, sets both
                            // flags again and arms a new timeout.
                            startScan();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestLocationPermission() {

        // If a rationale should be shown for fine location, fine location is requested; otherwise
        // coarse location is requested. Both requests use REQUEST_PERMISSION.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode  == REQUEST_PERMISSION) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }
}
