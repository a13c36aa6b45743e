/*
 * GPAttachment.receiveNotify treats a reply as successful only when its status equals SUCCESS's
 * value; any other status, including one outside 1 to 4, counts as a failure.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * getValue() mirrors the device's result byte (1 success, 2 fail, 3 status error, 4 parameter
 * error).
 */
public enum GPATTACHMENT_COMMAND_RESULT {
    COMMAND_RESULT_SUCCESS(1), // 成功
    COMMAND_RESULT_FAIL(2), // 失敗
    COMMAND_RESULT_STATUS_ERROR(3), // 状態エラー
    COMMAND_RESULT_PARAMETER_ERROR(4); // パラメータエラー

    private int value;

    GPATTACHMENT_COMMAND_RESULT(final int newValue) {
        value = newValue;
    }
    public int getValue() { return value; }
}
