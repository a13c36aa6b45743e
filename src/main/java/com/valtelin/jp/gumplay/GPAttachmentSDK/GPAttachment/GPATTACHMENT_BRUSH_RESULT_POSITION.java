/*
 * GPAttachmentLogger uses getValue directly as an array index and COUNT's value as the size of
 * those arrays, so the area values must stay dense from 0 in this order, with COUNT one past the
 * last.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * One area per GPAttachment.startBrushingAt* method, in the order of the device's brushing area
 * bytes (right up 0 to left down 5). COUNT is the number of areas, and of the per-area entries in
 * GPAttachmentLogger.
 */
public enum GPATTACHMENT_BRUSH_RESULT_POSITION {
    GPATTACHMENT_BRUSH_RESULT_POSITION_UPPER_RIGHT(0), // 右上
    GPATTACHMENT_BRUSH_RESULT_POSITION_UPPER_FRONT(1), // 上前歯
    GPATTACHMENT_BRUSH_RESULT_POSITION_UPPER_LEFT(2), // 左上
    GPATTACHMENT_BRUSH_RESULT_POSITION_LOWER_RIGHT(3), // 右下
    GPATTACHMENT_BRUSH_RESULT_POSITION_LOWER_FRONT(4), // 下前歯
    GPATTACHMENT_BRUSH_RESULT_POSITION_LOWER_LEFT(5), // 左下
    GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT(6); // エリア数

    private int value;

    GPATTACHMENT_BRUSH_RESULT_POSITION(final int newValue) {
        value = newValue;
    }
    public int getValue() { return value; }
}
