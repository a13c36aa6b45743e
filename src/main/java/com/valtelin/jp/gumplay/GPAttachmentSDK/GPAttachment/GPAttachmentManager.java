/*
 * Finds Bluetooth LE attachments that advertise the attachment service UUID, keeps them in a list
 * without duplicates, and connects to or disconnects one chosen by id or name. startScan installs
 * the caller's scan listener and runs the prebuilt ScanCallback. Its results feed
 * addAttachmentList, which notifies the listener only for ids not seen before. A connect call
 * stops the scan, stores the match in connectedAttachment and hands GPAttachment a GATT callback.
 * That callback forwards connect, failure and disconnect events to the caller's listener. The scan
 * and connect listeners are single fields, so each new call replaces the previous one.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GPAttachmentManager {
    // Main Variables
    private ArrayList<GPAttachment> attachmentList = new ArrayList<GPAttachment>();

    /**
     * Set by the connect methods and read by the GATT callback when an event arrives. It is
     * cleared only when a disconnect is reported.
     */
    private GPAttachment connectedAttachment = null;

    // Android Bluetooth
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned only in startScan, so stopScan needs startScan to have run first.
     */
    private BluetoothLeScanner bluetoothLeScanner;

    // BLE Scan Callback
    private ScanCallback bluetoothScanCallback;

    // Callback Variable
    private AttachmentConnectedCallback attachmentConnectedCallback;
    private AttachmentScanCallback attachmentScanCallback;
    private GPAttachment.GattConnectedCallback gattConnectedCallback;

    /**
     * Construct Methods
     */
    public GPAttachmentManager(Context context) {
        //================================
        // Setting BLE
        //================================
        bluetoothManager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        //================================
        // Setting Callback
        //================================
        setBleScanCallBack();
    }

    //***********************//
    // Scan Methods
    //***********************//

    /**
     *
     * Start Scan
     */
    public void startScan(AttachmentScanCallback callback) {
        GPAttachmentUtility.log("Manager", "startScan");

        //================================
        // Set Callback
        //================================
        attachmentScanCallback = callback;

        //================================
        // Set UUID filter
        //================================
        UUID scanTargetUUID = UUID.fromString(GPAttachmentStatic.UUID_SERVICE_GUM_PLAY_ATTACHMENT);

        List<ScanFilter> scanFilters = new ArrayList<>();

        // Only advertisements carrying the attachment service UUID reach the callback. The default
        // ScanSettings set no report delay, so results arrive one at a time through onScanResult.
        ScanFilter scanFilter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(scanTargetUUID))
                .build();

        scanFilters.add(scanFilter);

        //================================
        // Scan Start
        //================================
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        bluetoothLeScanner.startScan(scanFilters, new ScanSettings.Builder().build(), bluetoothScanCallback);
    }

    /**
     * StopScan
     */
    public void stopScan() {
        GPAttachmentUtility.log("Manager", "stopScan");
        GPAttachmentUtility.log("Manager", "bluetoothLeScanner.stopScan");

        if (bluetoothScanCallback != null) {
            bluetoothLeScanner.stopScan(bluetoothScanCallback);
        }
    }

    /**
     * Set BLE Scan Callback
     */
    private void setBleScanCallBack() {
        bluetoothScanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> resuls) {

            }

            @Override
            public void onScanFailed(int errorCode) {
                GPAttachmentUtility.log("Manager", "onScanFailed -> errorCode:" + errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Make GPAttachment
                GPAttachment attachment =  new GPAttachment(result.getDevice());
                // The id is a name-based (MD5, version 3) UUID of the full raw advertisement
                // bytes. It is stable only while the device advertises identical bytes, so a
                // different payload from the same device yields a new id and a new list entry.
                attachment.uuid = UUID.nameUUIDFromBytes(result.getScanRecord().getBytes());

                // Add Attachment List
                addAttachmentList(attachment);
            }
        };
    }

    /**
     * Compares id strings one entry at a time and drops a duplicate silently, so the listener
     * fires only on the first sighting. Example: two results with identical scan records give one
     * entry and one callback.
     */
    private void addAttachmentList(GPAttachment attachment) {
        boolean isNew = true;
        for (GPAttachment targetAttachemnt : attachmentList) {
            if (attachment.uuid.toString().equals(targetAttachemnt.uuid.toString())) {
                isNew = false;
                break;
            }
        }

        if (isNew) {
            attachmentList.add(attachment);

            // Add callback
            attachmentScanCallback.didDiscoverNewAttachment(attachment);
        }
    }

    /**
     * Lets previously seen devices be reported again by the next scan; connectedAttachment is left
     * as it is.
     */
    public void clearAttachmentList() {
        attachmentList.clear();
    }

    //***********************//
    // Connect Methods
    //***********************//

    /**
     * Connect Attachment By ID String
     * @param id GPAttachment.uuid
     * @param context AndroidContext
     * @param callback Attachment Connect Callback
     */
    public void connectAttachmentByID(String id, Context context, AttachmentConnectedCallback callback) {
        // The listener is replaced even when no id matches; in that case nothing else happens and
        // no callback fires.
        attachmentConnectedCallback = callback;

        // UUIDで指定した要素を連結に設定
        GPAttachment found = null;
        if (attachmentList != null) {
            for (GPAttachment targetAttachment : attachmentList) {

                // UUIDで比較を行う
                if (id.equals(targetAttachment.uuid.toString())) {
                    found = targetAttachment;
                    break;
                }
            }
        }

        if (found != null) {
            // The match must become connectedAttachment before connecting, because the GATT
            // callback reads that field.
            connectedAttachment = found;
            stopScan();
            connectAttachmentToGatt(context);
        }
    }

    /**
     * Connect Attachment By Name String
     * @param name name
     * @param context AndroidContext
     * @param callback Attachment Connect Callback
     */
    public boolean connectAttachmentByName(String name, Context context, AttachmentConnectedCallback callback) {
        // Returns true only when a listed attachment has exactly this name. False leaves the scan
        // and connection untouched, though the listener has still been replaced.
        boolean result = false;

        attachmentConnectedCallback = callback;

        // 名前で指定した要素を連結に設定
        GPAttachment found = null;
        if (attachmentList != null) {
            for (GPAttachment targetAttachment : attachmentList) {
                // 名前で比較を行う
                if (name.equals(targetAttachment.name.toString())) {
                    found = targetAttachment;
                    break;
                }
            }
        }

        if (found != null) {
            connectedAttachment = found;
            stopScan();
            connectAttachmentToGatt(context);
            result = true;
        }

        return result;
    }

    /**
     * Attachmentに対してConnectionを実行
     * @param context AndroidContext
     */
    private void connectAttachmentToGatt(Context context) {
        GPAttachmentUtility.log("Manager", "connectAttachmentToGatt");

        // A new callback is created for each connection. It reads connectedAttachment and
        // attachmentConnectedCallback when an event arrives, not when it is created.
        gattConnectedCallback = new GPAttachment.GattConnectedCallback() {
            @Override
            public void didConnectAttachment() {
                GPAttachmentUtility.log("Manager", "gattConnectedCallback.didConnectAttachment");

                attachmentConnectedCallback.didConnectAttachment(connectedAttachment);
            }

            @Override
            public void didFailToConnectAttachment() {
                attachmentConnectedCallback.didFailToConnectAttachment(connectedAttachment);
            }

            @Override
            public void didDisconnectAttachment() {
                // Cleared before the listener is called, which still receives the attachment.
                GPAttachment disconnected = connectedAttachment;
                connectedAttachment = null;
                attachmentConnectedCallback.didDisconnectAttachment(disconnected);
            }
        };

        // connectedAttachment is non-null here because both callers set it just before calling.
        connectedAttachment.connectGatt(context, gattConnectedCallback);
    }

    //***********************//
    // Disconnect / Reset Methods
    //***********************//

    /**
     * 通信の切断
     */
    public void disconnectAttachment() {
        GPAttachmentUtility.log("Manager", "disconnectAttachment");

        // Only asks the attachment to disconnect; connectedAttachment is cleared later, in the
        // didDisconnectAttachment handler.
        if (connectedAttachment != null) {
            connectedAttachment.disconnect();
        }
    }

    /**
     * 通信の切断をStringで指定したUUIDで行う
     */
    public void disconnectAttachmentByID(String id) {
        GPAttachmentUtility.log("Manager", "disconnectAttachmentByID:" + id);

        if (attachmentList != null) {

            // Disconnects only the first entry whose id matches; connectedAttachment is not
            // changed here.
            for (GPAttachment targetAttachemnt : attachmentList) {

                if (id.equals(targetAttachemnt.uuid.toString())) {
                    targetAttachemnt.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * 通信の切断をStringで指定した名前で行う
     */
    public void disconnectAttachmentByName(String name) {
        GPAttachmentUtility.log("Manager", "disconnectAttachmentByName:" + name);

        if (attachmentList != null) {

            for (GPAttachment targetAttachemnt : attachmentList) {

                // Case-sensitive name match; only the first match is disconnected.
                if (name.equals(targetAttachemnt.name.toString())) {
                    targetAttachemnt.disconnect();
                    break;
                }
            }
        }
    }

    // Interface for Scan Callback
    public interface AttachmentScanCallback {
        /**
         * Called once per new id from addAttachmentList, on the same thread as the scan result
         * that produced it.
         */
        void didDiscoverNewAttachment(GPAttachment attachment);
    }

    // Interface for Connect Callback
    public interface AttachmentConnectedCallback {
        /**
         * didConnect and didFail receive the attachment current at that moment; didDisconnect
         * receives the one just cleared.
         */
        void didConnectAttachment(GPAttachment attachment);

        void didDisconnectAttachment(GPAttachment attachment);

        void didFailToConnectAttachment(GPAttachment attachment);
    }

    //***********************//
    // SDK Setting
    //***********************//

    /**
     * Set SDK Log
     * @param chk
     *            Boolean
     */
    public void setSDKLog(boolean chk){
        // Sets a static flag on GPAttachmentUtility, so the setting is shared by every manager
        // instance.
        GPAttachmentUtility.isShowLog = chk;
    }
}
