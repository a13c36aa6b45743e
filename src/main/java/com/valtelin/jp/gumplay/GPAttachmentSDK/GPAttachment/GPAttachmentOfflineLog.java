/*
 * Plain holder that pairs the start and end of one stored session as Date values.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.Date;

/**
 * One brushing session the attachment stored while no phone was connected.
 */
public class GPAttachmentOfflineLog {
    public Date startBrushingTime;
    public Date finishBrushingTime;
}
