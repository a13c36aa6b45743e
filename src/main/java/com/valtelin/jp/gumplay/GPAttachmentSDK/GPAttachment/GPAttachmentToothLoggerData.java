/*
 * One tooth-and-side record: raw quality samples in array, and their mean in avarage.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.List;

public class GPAttachmentToothLoggerData {
    public int no;
    public int area;
    public float avarage;

    public List<Integer> array;
}
