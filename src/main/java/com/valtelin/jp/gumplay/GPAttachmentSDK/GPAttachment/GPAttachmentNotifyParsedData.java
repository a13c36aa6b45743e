/*
 * Plain holder that the notification parser fills with the command answered, its numeric result
 * and any payload bytes.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * One notification as GPAttachmentDeviceCommand.parseData reads it. success holds a
 * GPATTACHMENT_COMMAND_RESULT value, and resultData stays null when the packet carries no payload
 * of a known length.
 */
public class GPAttachmentNotifyParsedData {
    public GPATTACHMENT_DEVICE_COMMAND command;
    public int success;
    public byte[] resultData;
}
