/*
 * UPLOADING accompanies each progress report, while SUCCESS and FAILD end an upload and come with
 * its final progress value.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * GPAttachment.firmwareStatus while and after uploadFirmware runs. It is set before each
 * FirmwareCallback.didGetFirmwareUploadResult call.
 */
public enum GPATTACHMENT_LOAD_FIRMWARE_STATUS {
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_UPLOADING, // アップロード中
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING, // アップロード成功
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING // アップロード失敗
}
