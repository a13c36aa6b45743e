/*
 * Plain mutable holder for one stored session's raw integers as the device reports them; nothing
 * here turns them into dates.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * One stored session as the device sends it: the number of entries, this entry's index, the
 * start on the device clock and the brushing time, both in seconds.
 */
public class GPAttachmentOfflineDeviceLog {
    public int dataCount;
    public int dataIndex;
    public int timeStamp;
    public int totalBrushTime;
}
