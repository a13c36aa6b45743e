/*
 * Static helpers behind one global switch: log and byteLog write to the Android debug log only
 * while isShowLog is true, and the date helpers format a Date with the SDK's shared pattern.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging and date helpers shared by the SDK. Nothing is logged unless isShowLog is set
 * (GPAttachmentManager.setSDKLog).
 */
public class GPAttachmentUtility {
    /**
     * Public and unsynchronized; each helper reads it on every call, so a change takes effect at
     * the next log call.
     */
    public static boolean isShowLog = false;

    public static void log(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    /**
     * Logs the bytes in hex, e.g. {03, 01} as "03 01".
     */
    public static void byteLog(String tag, byte[] data) {
        if (isShowLog) {
            StringBuilder builder = new StringBuilder();
            for (byte b : data) {
                builder.append(String.format("%02X ", b));
            }
            // trim drops the space after the last byte, and an empty array logs an empty string.
            Log.d(tag, builder.toString().trim());
        }
    }

    public static String getDateStringNow() {
        return getDateString(new Date());
    }

    /**
     * Formats with GPATTACHMENT_DATE_FORMAT, e.g. "2016-04-01 09:30:00".
     */
    public static String getDateString(Date date) {
        // A new formatter is built on each call, so threads never share one SimpleDateFormat,
        // which is not thread-safe.
        return new SimpleDateFormat(GPAttachmentStatic.GPATTACHMENT_DATE_FORMAT).format(date);
    }
}
