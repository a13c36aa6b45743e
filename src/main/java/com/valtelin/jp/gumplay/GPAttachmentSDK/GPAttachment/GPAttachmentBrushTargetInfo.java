/*
 * Plain holder for one brushing target's id, tooth number, side and per-section seconds, all set
 * to zero by init.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public class GPAttachmentBrushTargetInfo {
    public int uuid;
    public int toothNo; // 歯
    public int side;
    public int brushingTimeSec; // 1区画にかける時間

    public GPAttachmentBrushTargetInfo(){
        init();
    }

    public void init() {
        uuid = 0;
        toothNo = 0; // 歯
        side = 0;
        brushingTimeSec = 0; // 1区画にかける時間
    }


}
