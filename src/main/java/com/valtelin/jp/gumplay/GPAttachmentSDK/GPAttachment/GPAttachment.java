/*
 * Drives one attachment over BLE. connectGatt links and discovers services, prepareToUse reads
 * device info and turns on notifications, and every later command is a write to the command
 * characteristic. The device's answers arrive as notifications, and receiveNotify dispatches them
 * to streaming, offline log or firmware handling. Callers must wait for didConnectAttachment
 * before any other call, because getCharacteristic needs the discovered services. Each feature's
 * starting method must also run before the device's replies arrive, because that method sets the
 * callback field the reply uses.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.Uri;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

/**
 * One attachment, reached over Android's BluetoothGatt. Reads and writes go through a queue, one
 * at a time: the next one starts when the GATT callback of the previous one has arrived. Every
 * callback of this class runs on the thread the GATT layer calls back on.
 */
public class GPAttachment {
    // Attachment Info
    public UUID uuid;
    public String name;
    public String macAddress;
    /**
     * Filled by onCharacteristicRead during prepareToUse; a field stays null or 0 until its read
     * succeeds, and a failed read leaves it unset.
     */
    public DeviceInfo deviceInfo = new DeviceInfo();

    // Brushing Values
    public boolean isBrushing = false;
    /**
     * isBrushing, brushingQuality, brushingUnsafely, defferenceAccel and feedbackComment are
     * rewritten together by updateAccel for every sample, so between samples they all describe the
     * same latest one; GPAttachmentLogger reads them there.
     */
    public int brushingQuality = 0;
    public int brushingUnsafely = 0;
    public GPAttachmentAccel defferenceAccel = new GPAttachmentAccel();
    public GPATTACHMENT_FEEDBACK_COMMENT feedbackComment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_NO_COMMENT;

    // Firmware
    public GPATTACHMENT_LOAD_FIRMWARE_STATUS firmwareStatus;

    // Offline Log
    public int offlineLogCount = 0;
    /**
     * Cleared by getOfflineLog and filled in arrival order; the log is complete when its size
     * equals offlineLogCount.
     */
    public ArrayList<GPAttachmentOfflineLog> offlineLogArray = new ArrayList<GPAttachmentOfflineLog>();

    /**
     * The area GPAttachmentLogger files the following samples under. Null until the first
     * startBrushingAt* call.
     */
    protected GPATTACHMENT_BRUSH_RESULT_POSITION brushingPosition = null;

    // Android Bluetooth
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * Becomes true only after service discovery succeeds; onConnectionStateChange uses it to tell
     * a failed connect from a dropped link.
     */
    private boolean isConnected = false;

    // GATT Operation Queue
    private static final int OPERATION_READ = 0;
    private static final int OPERATION_WRITE = 1;
    private static final int OPERATION_ENABLE_NOTIFICATION = 2;
    /**
     * FIFO of pending GATT operations. isOperating is true from the moment one starts until
     * nextOperation finds the queue empty, and addOperation starts work only when it is false.
     */
    private LinkedList<GattOperation> operationQueue = new LinkedList<GattOperation>();
    private boolean isOperating = false;

    // Brushing Check
    private GPAttachmentBrushChecker brushChecker = new GPAttachmentBrushChecker();
    private GPAttachmentBrushEvaluation brushEvaluation = new GPAttachmentBrushEvaluation();
    /**
     * Starts at zero, so the first sample's difference equals the sample itself.
     */
    private GPAttachmentAccel lastAccel = new GPAttachmentAccel();

    // Offline Log
    private int deviceTimeStamp; // 履歴応答時のデバイス時刻[sec]
    private Date deviceTimeStampDate; // 履歴応答を受けた時刻

    // Firmware
    private GPAttachmentFirmware firmware;
    /**
     * The index of the next packet to queue, which is also the number already queued;
     * uploadFirmwarePackets turns it into uploadedSize.
     */
    private int uploadPacketIndex;

    // Callback Variable
    private GattConnectedCallback gattConnectedCallback;
    /**
     * Each callback is set by the method that starts its feature and is called as it is when the
     * matching event arrives, so that method must run first.
     */
    private AttachmentPreparingCallback attachmentPreparingCallback;
    private CharacteristicChangedCallback characteristicChangedCallback;
    private OfflineLogCallback offlineLogCallback;
    private FirmwareCallback firmwareCallback;

    /**
     * Construct Methods
     */
    public GPAttachment(BluetoothDevice device) {
        bluetoothDevice = device;
        // getName can return null when the system has no cached name for the device.
        name = device.getName();
        macAddress = device.getAddress();
    }

    //***********************//
    // Connect Methods
    //***********************//

    /**
     * Connect, then discover services. didConnectAttachment comes once the services are known. A
     * link lost before that gives didFailToConnectAttachment, and one lost later
     * didDisconnectAttachment.
     */
    protected void connectGatt(Context context, GattConnectedCallback callback) {
        GPAttachmentUtility.log("Attachment", "connectGatt:" + name);
        gattConnectedCallback = callback;
        // With autoConnect false, the system makes one direct attempt instead of waiting for the
        // device to appear; the returned handle is used for every later operation.
        bluetoothGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
    }

    /**
     * Returns at once. didDisconnectAttachment follows through the GATT callback.
     */
    protected void disconnect() {
        GPAttachmentUtility.log("Attachment", "disconnect:" + name);
        // Needs connectGatt to have run first, since bluetoothGatt is null until then.
        bluetoothGatt.disconnect();
    }

    //***********************//
    // Prepare Methods
    //***********************//

    /**
     * Reads the hardware and firmware revisions and the battery level into deviceInfo, then
     * enables notifications. didFinishPreparingToUse comes after the last of these.
     */
    public void prepareToUse(AttachmentPreparingCallback callback) {
        attachmentPreparingCallback = callback;

        // The three reads are queued ahead of the notification switch, so onDescriptorWrite, which
        // reports completion, fires only after every read has finished or been skipped.
        addOperation(OPERATION_READ, getCharacteristic(GPAttachmentStatic.UUID_SERVICE_DEVICE_INFROMATION, GPAttachmentStatic.UUID_CHARACTERSTICS_HARDWARE_REVISION_STRING), null);
        addOperation(OPERATION_READ, getCharacteristic(GPAttachmentStatic.UUID_SERVICE_DEVICE_INFROMATION, GPAttachmentStatic.UUID_CHARACTERSTICS_FIRMWARE_REVISION_STRING), null);
        addOperation(OPERATION_READ, getCharacteristic(GPAttachmentStatic.UUID_SERVICE_BATTERY_INFORMATION, GPAttachmentStatic.UUID_CHARACTERSTICS_BATTERY_LEVEL), null);
        addOperation(OPERATION_ENABLE_NOTIFICATION, getCharacteristic(GPAttachmentStatic.UUID_SERVICE_GUM_PLAY_ATTACHMENT, GPAttachmentStatic.UUID_CHARACTERSTICS_SMARTPHONE_NOTIFY), null);
    }

    //***********************//
    // Streaming Methods
    //***********************//

    /**
     * Three samples come in each notification (60 per second). Each one updates the brushing
     * values and then calls didUpdateValue. A second call replaces the callback.
     */
    public void startStreamingData(CharacteristicChangedCallback callback) {
        // Set before the start command is queued, so the first notification finds a callback.
        characteristicChangedCallback = callback;
        writeCommand(GPAttachmentDeviceCommand.startAccelStreaming3Packs(false));
    }

    public void stopStreamingData() {
        // Queued like any other command; samples already on their way still reach updateAccel and
        // the callback.
        writeCommand(GPAttachmentDeviceCommand.stopAccelStreaming());
    }

    /**
     * Sets only the area field that GPAttachmentLogger.appendLogging reads; nothing is sent to the
     * device.
     */
    public void startBrushingAtUpperRight() {
        brushingPosition = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_UPPER_RIGHT;
    }

    public void startBrushingAtUpperFront() {
        brushingPosition = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_UPPER_FRONT;
    }

    public void startBrushingAtUpperLeft() {
        brushingPosition = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_UPPER_LEFT;
    }

    public void startBrushingAtLowerLeft() {
        brushingPosition = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LOWER_LEFT;
    }

    public void startBrushingAtLowerFront() {
        brushingPosition = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LOWER_FRONT;
    }

    public void startBrushingAtLowerRight() {
        brushingPosition = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LOWER_RIGHT;
    }

    //***********************//
    // Offline Log Methods
    //***********************//

    /**
     * The device answers with its clock and the number of stored sessions, then sends each
     * session. didGetOfflineLogArray comes when offlineLogArray holds them all, at once when
     * there are none.
     */
    public void getOfflineLog(OfflineLogCallback callback) {
        offlineLogCallback = callback;
        // Cleared before the request, so the completion check counts only the sessions of this
        // request.
        offlineLogArray.clear();
        writeCommand(GPAttachmentDeviceCommand.getBrushingHistory());
    }

    public void deleteOfflineLog() {
        // Writes the delete command only; offlineLogArray in memory is left untouched.
        writeCommand(GPAttachmentDeviceCommand.deleteBrushingHistory());
    }

    //***********************//
    // Firmware Methods
    //***********************//

    /**
     * Downloads the image and keeps it for uploadFirmware. The answer is whether its checksum
     * matches the one in the file's name; a failed download answers false.
     */
    public void checkFirmware(final String url, final GetFirmwareCallback callback) {
        GPAttachmentDBManager.getFirmwareData(url, new GPAttachmentDBManager.FirmwareCallback() {
            @Override
            public void success(InputStream binary) {
                // The last path segment of the URL is the file name that GPAttachmentFirmware
                // takes the checksum from. firmware is kept whatever available says, because
                // uploadFirmware checks only that it is not null.
                firmware = new GPAttachmentFirmware(binary, Uri.parse(url).getLastPathSegment());
                try {
                    binary.close();
                } catch (IOException e) {
                    /* do nothing */
                }
                callback.didGetFirmwareResult(firmware.available);
            }

            @Override
            public void failed(String msg) {
                GPAttachmentUtility.log("Attachment", "checkFirmware failed:" + msg);
                // A failed download leaves any earlier firmware in place.
                callback.didGetFirmwareResult(false);
            }
        });
    }

    /**
     * Sends the image from checkFirmware: the size, then five packets after the reply and after
     * each 0x84, then the checksum. Progress is given in percent; firmwareStatus is set before
     * each call. Without an image the upload fails at once.
     */
    public void uploadFirmware(FirmwareCallback callback) {
        firmwareCallback = callback;
        if (firmware == null) {
            firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING;
            firmwareCallback.didGetFirmwareUploadResult(0);
            return;
        }

        // Reset so that a repeated upload restarts from the first packet and reports from 0%.
        firmware.uploadedSize = 0;
        uploadPacketIndex = 0;
        firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_UPLOADING;
        // The start command carries the total size; packets are queued only once the device's
        // success reply reaches receiveNotify.
        writeCommand(GPAttachmentDeviceCommand.startFirmwareUploading(firmware.dataSize));
    }

    /**
     * Called on the start reply and on each 0x84: reports what the device has taken so far and
     * queues the next five packets. The checksum follows the last packet.
     */
    private void uploadFirmwarePackets() {
        // Progress counts BLE_MAX_PACKET_SIZE - 2 image bytes per packet queued so far, capped at
        // dataSize. If that constant were 20, 10 packets would give 180 bytes, and a 150-byte
        // image would show 150. The first call reports 0, since uploadPacketIndex is still 0.
        firmware.uploadedSize = Math.min(uploadPacketIndex * (GPAttachmentStatic.BLE_MAX_PACKET_SIZE - 2), firmware.dataSize);
        // Progress is reported before the next batch is queued, so it reflects only batches the
        // device has already answered.
        setFirmwareStatus(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_UPLOADING);

        BluetoothGattCharacteristic characteristic = getCharacteristic(GPAttachmentStatic.UUID_SERVICE_GUM_PLAY_ATTACHMENT, GPAttachmentStatic.UUID_CHARACTERSTICS_UPDATE_SOFTWARE);
        int sendCount = 0;
        // The loop also stops at the last packet, so the final batch may be smaller: 12 packets go
        // out as 5, 5 and 2.
        while (sendCount < 5 && uploadPacketIndex < firmware.packetSize) {
            addOperation(OPERATION_WRITE, characteristic, firmware.firmwarePacketsArray.get(uploadPacketIndex));
            uploadPacketIndex++;
            sendCount++;
        }

        // sendCount > 0 keeps a 0x84 that arrives after the last batch from sending the checksum
        // twice. The checksum is queued behind the last packets, so it is written after them.
        if (sendCount > 0 && uploadPacketIndex == firmware.packetSize) {
            writeCommand(GPAttachmentDeviceCommand.finishFirmwareUploading(firmware.checksum));
        }
    }

    private void setFirmwareStatus(GPATTACHMENT_LOAD_FIRMWARE_STATUS status) {
        firmwareStatus = status;
        // Percent of dataSize: 180 of 600 bytes gives 30.0. The float cast keeps integer division
        // from truncating every value below 100 to 0.
        firmwareCallback.didGetFirmwareUploadResult((float) firmware.uploadedSize / firmware.dataSize * 100);
    }

    //***********************//
    // Notify Methods
    //***********************//

    private void receiveNotify(byte[] data) {
        GPAttachmentNotifyParsedData parsedData = GPAttachmentDeviceCommand.parseData(data);
        // Only the firmware start and finish replies read isSuccess; accel and history replies are
        // handled by whether a payload is present.
        boolean isSuccess = (parsedData.success == GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue());

        switch (parsedData.command) {
            case GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL:
                if (parsedData.resultData != null) {
                    // One notification holds several samples, and each goes through updateAccel in
                    // order, so the callback fires once per sample.
                    for (GPAttachmentAccel accel : GPAttachmentDeviceCommand.serializeAccelArray(parsedData.resultData)) {
                        updateAccel(accel);
                    }
                }
                break;

            case GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY:
                // A reply without payload counts as no stored sessions.
                offlineLogCount = 0;
                if (parsedData.resultData != null) {
                    deviceTimeStamp = GPAttachmentDeviceCommand.serializeTimeStamp(parsedData.resultData);
                    deviceTimeStampDate = new Date();
                    offlineLogCount = GPAttachmentDeviceCommand.serializeOfflineLogCount(parsedData.resultData);
                }
                // Checked here so that a count of 0 completes at once; otherwise completion waits
                // for the session replies.
                checkOfflineLogFinished();
                break;

            case GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION:
                if (parsedData.resultData != null) {
                    addOfflineLog(GPAttachmentDeviceCommand.serializeBrushingHistory(parsedData.resultData));
                    // Checked after every session, so the callback fires once, at the moment the
                    // array size reaches the count.
                    checkOfflineLogFinished();
                }
                break;

            case GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE:
                if (isSuccess) {
                    uploadFirmwarePackets();
                } else {
                    setFirmwareStatus(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING);
                }
                break;

            case GPATTACHMENT_DEVICE_COMMAND_5PACKET_UPLOAD_FIRMWARE:
                // Each 0x84 notification triggers the next batch whatever its status byte.
                uploadFirmwarePackets();
                break;

            case GPATTACHMENT_DEVICE_COMMAND_FINISH_UPLOAD_FIRMWARE:
                // The device answers whether the checksum matches what it received.
                if (isSuccess) {
                    // Set to the full size so that the success report shows exactly 100.
                    firmware.uploadedSize = firmware.dataSize;
                    setFirmwareStatus(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING);
                } else {
                    setFirmwareStatus(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING);
                }
                break;

            default:
                GPAttachmentUtility.log("Attachment", "notify:" + parsedData.command + " success:" + parsedData.success);
                break;
        }
    }

    /**
     * Runs one sample through the checker and the evaluation, sets the public brushing values and
     * calls didUpdateValue. defferenceAccel is this sample minus the one before.
     */
    private void updateAccel(GPAttachmentAccel accel) {
        // Both evaluation calls read the brushingData the checker has just refreshed from this
        // sample, so the checker must run first.
        brushChecker.updateAccel(accel);
        brushEvaluation.calSafeBrushingValue(brushChecker.brushingData);
        brushEvaluation.calEvaluateValue(brushChecker.brushingData);

        GPAttachmentAccel difference = new GPAttachmentAccel();
        difference.x = accel.x - lastAccel.x;
        difference.y = accel.y - lastAccel.y;
        difference.z = accel.z - lastAccel.z;
        // The sample object itself is kept, not a copy, and becomes the base of the next
        // difference.
        lastAccel = accel;

        isBrushing = brushChecker.brushingData.isBrushing;
        brushingQuality = brushEvaluation.totalBrushingEvaluateValue;
        brushingUnsafely = brushEvaluation.safeBrushingValue;
        feedbackComment = brushEvaluation.comment;
        // All public fields are assigned before the callback, so a listener reading them sees one
        // consistent sample.
        defferenceAccel = difference;

        characteristicChangedCallback.didUpdateValue();
    }

    /**
     * The device counts seconds on its own clock, and its reply to the history request told the
     * clock at that moment. A session's start is that many seconds before the reply arrived.
     */
    private void addOfflineLog(GPAttachmentOfflineDeviceLog deviceLog) {
        GPAttachmentOfflineLog log = new GPAttachmentOfflineLog();
        // Suppose the reply arrived at time T with device clock 5000, and a session is stamped
        // 3200 and lasted 150 s. It then starts at T minus 1800 s and finishes at T minus 1650 s.
        // Casting to long before multiplying by 1000 keeps gaps longer than about 24 days from
        // overflowing int.
        long startTime = deviceTimeStampDate.getTime() - (long) (deviceTimeStamp - deviceLog.timeStamp) * 1000;
        log.startBrushingTime = new Date(startTime);
        log.finishBrushingTime = new Date(startTime + (long) deviceLog.totalBrushTime * 1000);
        offlineLogArray.add(log);
    }

    private void checkOfflineLogFinished() {
        if (offlineLogArray.size() == offlineLogCount) {
            offlineLogCallback.didGetOfflineLogArray();
        }
    }

    //***********************//
    // GATT Methods
    //***********************//

    private BluetoothGattCharacteristic getCharacteristic(String serviceUUID, String characteristicUUID) {
        // Requires discovered services: getService returns null before discovery or for an absent
        // service, and the chained call would then throw.
        return bluetoothGatt.getService(UUID.fromString(serviceUUID)).getCharacteristic(UUID.fromString(characteristicUUID));
    }

    private void writeCommand(byte[] command) {
        // All commands share one command characteristic, so they go out in queue order, one per
        // write completion.
        addOperation(OPERATION_WRITE, getCharacteristic(GPAttachmentStatic.UUID_SERVICE_GUM_PLAY_ATTACHMENT, GPAttachmentStatic.UUID_CHARACTERSTICS_SMARTPHONE_COMMAND), command);
    }

    /**
     * Synchronized with nextOperation and clearOperation because both caller threads and the GATT
     * callback thread touch the queue. Starting work only when idle keeps a single operation
     * outstanding.
     */
    private synchronized void addOperation(int type, BluetoothGattCharacteristic characteristic, byte[] value) {
        operationQueue.add(new GattOperation(type, characteristic, value));
        if (!isOperating) {
            nextOperation();
        }
    }

    /**
     * Starts the next queued operation. One the GATT layer refuses is skipped, since no callback
     * will come for it.
     */
    private synchronized void nextOperation() {
        GattOperation operation = operationQueue.poll();
        if (operation == null) {
            // Marks the queue idle, so the next addOperation starts work itself.
            isOperating = false;
            return;
        }

        isOperating = true;
        boolean isStarted;
        if (operation.type == OPERATION_READ) {
            isStarted = bluetoothGatt.readCharacteristic(operation.characteristic);
        } else if (operation.type == OPERATION_WRITE) {
            // The value is set only now, since queued writes share one characteristic object.
            operation.characteristic.setValue(operation.value);
            isStarted = bluetoothGatt.writeCharacteristic(operation.characteristic);
        } else {
            // Notification is first switched on locally, then a write of the descriptor named by
            // UUID_ANDROID enables it on the device. onDescriptorWrite is the completion that
            // advances the queue.
            bluetoothGatt.setCharacteristicNotification(operation.characteristic, true);
            BluetoothGattDescriptor descriptor = operation.characteristic.getDescriptor(UUID.fromString(GPAttachmentStatic.UUID_ANDROID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            isStarted = bluetoothGatt.writeDescriptor(descriptor);
        }

        if (!isStarted) {
            GPAttachmentUtility.log("Attachment", "operation not started:" + operation.characteristic.getUuid());
            // Moves straight on to the next item; if every remaining item is refused, the queue
            // drains and isOperating ends false.
            nextOperation();
        }
    }

    /**
     * Drops queued work on disconnect, so a later connection starts with an empty, idle queue.
     */
    private synchronized void clearOperation() {
        operationQueue.clear();
        isOperating = false;
    }

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            GPAttachmentUtility.log("Attachment", "onConnectionStateChange status:" + status + " newState:" + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered before didConnectAttachment, since every operation looks
                // up its characteristic in them.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                // No completion callback will arrive for a pending operation after the link is
                // gone, so the queue is emptied and marked idle.
                clearOperation();
                if (isConnected) {
                    // Reset here so that a later connectGatt on this object starts from the
                    // not-connected state.
                    isConnected = false;
                    gattConnectedCallback.didDisconnectAttachment();
                } else {
                    gattConnectedCallback.didFailToConnectAttachment();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            GPAttachmentUtility.log("Attachment", "onServicesDiscovered status:" + status);

            // Without services the link is of no use; the disconnect reports the failure.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isConnected = true;
                gattConnectedCallback.didConnectAttachment();
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read still advances the queue and leaves its deviceInfo field unset.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID characteristicUUID = characteristic.getUuid();
                // The UUID decides which deviceInfo field is filled; a read of any other
                // characteristic is ignored.
                if (characteristicUUID.equals(UUID.fromString(GPAttachmentStatic.UUID_CHARACTERSTICS_HARDWARE_REVISION_STRING))) {
                    deviceInfo.hardwareRevisionString = characteristic.getStringValue(0);
                } else if (characteristicUUID.equals(UUID.fromString(GPAttachmentStatic.UUID_CHARACTERSTICS_FIRMWARE_REVISION_STRING))) {
                    deviceInfo.firmwareRevisionString = characteristic.getStringValue(0);
                } else if (characteristicUUID.equals(UUID.fromString(GPAttachmentStatic.UUID_CHARACTERSTICS_BATTERY_LEVEL))) {
                    // One unsigned byte at offset 0, so the value lies from 0 to 255.
                    deviceInfo.batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                }
            }
            nextOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is ignored: every write completion, failed or not, starts the next queued
            // operation.
            nextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Enabling notifications is the last step of prepareToUse.
            attachmentPreparingCallback.didFinishPreparingToUse();
            nextOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the notify characteristic carries command replies and accel samples; other
            // notifications are dropped.
            if (characteristic.getUuid().equals(UUID.fromString(GPAttachmentStatic.UUID_CHARACTERSTICS_SMARTPHONE_NOTIFY))) {
                receiveNotify(characteristic.getValue());
            }
        }
    };

    /**
     * One queued read, write or notification switch.
     */
    private static class GattOperation {
        int type;
        BluetoothGattCharacteristic characteristic;
        byte[] value;

        GattOperation(int type, BluetoothGattCharacteristic characteristic, byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    /**
     * What prepareToUse reads from the Device Information and Battery services.
     */
    public static class DeviceInfo {
        public String hardwareRevisionString;
        public String firmwareRevisionString;
        public int batteryLevel;
    }

    // Interface for GATT Connect Callback
    public interface GattConnectedCallback {
        void didConnectAttachment();

        void didFailToConnectAttachment();

        void didDisconnectAttachment();
    }

    // Interface for Prepare Callback
    public interface AttachmentPreparingCallback {
        void didFinishPreparingToUse();
    }

    // Interface for Streaming Callback
    public interface CharacteristicChangedCallback {
        void didUpdateValue();
    }

    // Interface for Offline Log Callback
    public interface OfflineLogCallback {
        void didGetOfflineLogArray();
    }

    // Interface for Firmware Download Callback
    public interface GetFirmwareCallback {
        /**
         * false covers both a checksum mismatch and a failed download.
         */
        void didGetFirmwareResult(boolean available);
    }

    // Interface for Firmware Upload Callback
    public interface FirmwareCallback {
        /**
         * progress is a percent from 0 to 100 of the image size; firmwareStatus tells success from
         * failure.
         */
        void didGetFirmwareUploadResult(float progress);
    }
}
