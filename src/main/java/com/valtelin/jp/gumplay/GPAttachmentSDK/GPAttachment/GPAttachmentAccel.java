/*
 * Mutable three-axis sample. clone copies the fields one by one instead of calling super.clone, so
 * the class needs no Cloneable and the copy never throws.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * One acceleration sample in G, as GPAttachmentDeviceCommand.serializeAccelArray decodes it.
 */
public class GPAttachmentAccel {
    public float x;
    public float y;
    public float z;

    /**
     * A new sample with the same three values.
     */
    @Override
    public GPAttachmentAccel clone() {
        GPAttachmentAccel accel = new GPAttachmentAccel();
        accel.x = x;
        accel.y = y;
        accel.z = z;
        return accel;
    }
}
