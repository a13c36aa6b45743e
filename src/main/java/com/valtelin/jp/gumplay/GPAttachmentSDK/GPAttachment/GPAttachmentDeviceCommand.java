/*
 * Builds the byte frames sent to the attachment and decodes the frames it sends back. Every frame
 * is laid out as [length, opcode, ...], where the length byte counts the bytes that follow it. The
 * static builders return ready-to-send arrays. parseData turns an incoming frame into a
 * GPAttachmentNotifyParsedData holding a command, a result and an optional payload slice. The
 * serialize* helpers then decode that slice into timestamps, counts, acceleration samples, history
 * logs or the opcode that failed. Multi-byte integers are little-endian both ways.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class GPAttachmentDeviceCommand {
    /**
     * Opcodes 0x01 to 0x0b name commands; 0xff marks an error reply. The 0x8x codes are frames
     * whose payload starts right after the opcode, with no result byte.
     */
    private static final byte OPCODE_START_ACCEL = 0x01;
    private static final byte OPCODE_STOP_ACCEL = 0x02;
    private static final byte OPCODE_START_BRUSHING = 0x03;
    private static final byte OPCODE_FINISH_BRUSHING = 0x04;
    private static final byte OPCODE_GET_BRUSHING_HISTORY = 0x05;
    private static final byte OPCODE_DELETE_BRUSHING_HISTORY = 0x06;
    private static final byte OPCODE_SET_BRUSHING_SEQUENCE = 0x07;
    private static final byte OPCODE_SET_BRUSHING_TIME = 0x08;
    private static final byte OPCODE_START_UPLOAD_FIRMWARE = 0x09;
    private static final byte OPCODE_FINISH_UPLOAD_FIRMWARE = 0x0a;
    private static final byte OPCODE_CANCEL_UPLOAD_FIRMWARE = 0x0b;
    private static final byte OPCODE_ERROR = (byte) 0xff;
    private static final byte OPCODE_GET_BRUSHING_HISTORY_INFORMATION = (byte) 0x83;
    private static final byte OPCODE_GET_BRUSHING_RESULT = (byte) 0x82;
    private static final byte OPCODE_GET_ACCEL = (byte) 0x81;
    private static final byte OPCODE_5PACKET_UPLOAD_FIRMWARE = (byte) 0x84;

    /**
     * Third byte of a start-accel frame, giving how many x,y,z samples each notification carries.
     * parseData expects frame length 7 for two samples and 10 for three.
     */
    private static final byte START_ACCEL_DATA_COUNT_2_PACKS = 0x02;
    private static final byte START_ACCEL_DATA_COUNT_3_PACKS = 0x03;

    private static final byte START_ACCEL_NEED_BRUSH_RESULT_FALSE = 0x00;
    private static final byte START_ACCEL_NEED_BRUSH_RESULT_TRUE = 0x01;

    /**
     * Result byte at index 2 of ordinary replies. parseData maps 0x01, 0x02 and 0x04 to their own
     * results and sends every other value, including 0x03, to status error.
     */
    private static final byte RESULT_CODE_SUCCESS = 0x01;
    private static final byte RESULT_CODE_FAIL = 0x02;
    private static final byte RESULT_CODE_STATUS_ERROR = 0x03;
    private static final byte RESULT_CODE_PARAMETER_ERROR = 0x04;

    private static final byte START_BRUSHING_BRUSHING_AREA_RIGHT_UP = 0x00;
    private static final byte START_BRUSHING_BRUSHING_AREA_CENTER_UP = 0x01;
    private static final byte START_BRUSHING_BRUSHING_AREA_LEFT_UP = 0x02;
    private static final byte START_BRUSHING_BRUSHING_AREA_RIGHT_DOWN = 0x03;
    private static final byte START_BRUSHING_BRUSHING_AREA_CENTER_DOWN = 0x04;
    private static final byte START_BRUSHING_BRUSHING_AREA_LEFT_DOWN = 0x05;


    /**
     * Values for the leading length byte, for example 1 for {length, opcode} and 3 for {length,
     * opcode, count, flag}.
     */
    private static final byte LENGTH_1_OCTET = 1;
    private static final byte LENGTH_2_OCTET = 2;
    private static final byte LENGTH_3_OCTET = 3;
    private static final byte LENGTH_4_OCTET = 4;
    private static final byte LENGTH_5_OCTET = 5;
    private static final byte LENGTH_6_OCTET = 6;
    private static final byte LENGTH_7_OCTET = 7;
    private static final byte LENGTH_8_OCTET = 8;
    private static final byte LENGTH_9_OCTET = 9;
    private static final byte LENGTH_10_OCTET = 10;
    private static final byte LENGTH_11_OCTET = 11;
    private static final byte LENGTH_12_OCTET = 12;
    private static final byte LENGTH_13_OCTET = 13;
    private static final byte LENGTH_14_OCTET = 14;
    private static final byte LENGTH_15_OCTET = 15;
    private static final byte LENGTH_16_OCTET = 16;
    private static final byte LENGTH_17_OCTET = 17;
    private static final byte LENGTH_18_OCTET = 18;
    private static final byte LENGTH_19_OCTET = 19;
    private static final byte LENGTH_20_OCTET = 20;



    /**
     * Returns {3, 0x01, 0x02, flag}, where flag is 0x01 when needBrushResult is true and 0x00
     * otherwise.
     */
    protected static byte[] startAccelStreaming2Packs(boolean needBrushResult) {

        byte[] command;
        if (needBrushResult) {
            command = new byte[]{
                    LENGTH_3_OCTET,
                    OPCODE_START_ACCEL,
                    START_ACCEL_DATA_COUNT_2_PACKS,
                    START_ACCEL_NEED_BRUSH_RESULT_TRUE
            };
        } else {
            command = new byte[]{
                    LENGTH_3_OCTET,
                    OPCODE_START_ACCEL,
                    START_ACCEL_DATA_COUNT_2_PACKS,
                    START_ACCEL_NEED_BRUSH_RESULT_FALSE
            };
        }
        return command;
    }

    /**
     * Same frame as the two-sample version but with count 0x03; only the false branch logs the
     * bytes.
     */
    protected static byte[] startAccelStreaming3Packs(boolean needBrushResult) {

        byte[] command;
        if (needBrushResult) {
            command = new byte[]{
                    LENGTH_3_OCTET,
                    OPCODE_START_ACCEL,
                    START_ACCEL_DATA_COUNT_3_PACKS,
                    START_ACCEL_NEED_BRUSH_RESULT_TRUE
            };
        } else {
            command = new byte[]{
                    LENGTH_3_OCTET,
                    OPCODE_START_ACCEL,
                    START_ACCEL_DATA_COUNT_3_PACKS,
                    START_ACCEL_NEED_BRUSH_RESULT_FALSE
            };
            GPAttachmentUtility.byteLog("DeviceCommand_startAccelStreaming3Packs", command);
        }
        return command;
    }
    protected static byte[] stopAccelStreaming() {
        return new byte[]{LENGTH_1_OCTET, OPCODE_STOP_ACCEL};
    }

    /**
     * Encodes filesize as four little-endian bytes after the opcode, so 0x00012345 gives {5, 0x09,
     * 0x45, 0x23, 0x01, 0x00}.
     */
    protected static byte[] startFirmwareUploading(int filesize) {
        byte[] fileSize = intoToBytes(filesize);
        byte[] command = new byte[]{LENGTH_5_OCTET, OPCODE_START_UPLOAD_FIRMWARE, fileSize[0], fileSize[1], fileSize[2],fileSize[3]};
        GPAttachmentUtility.byteLog("DeviceCommand_FW_HEADER", fileSize);
        GPAttachmentUtility.byteLog("DeviceCommand_FW_COMMAND", command);

        return command;
    }
    protected static byte[] cancelFirmwareUploading() {
        return new byte[]{LENGTH_1_OCTET, OPCODE_CANCEL_UPLOAD_FIRMWARE};
    }
    /**
     * The byte is widened to int with sign extension before encoding, but the least significant
     * byte at index 0 is always the checksum's own bits, so (byte)0xA5 is sent as 0xA5.
     */
    protected static byte[] finishFirmwareUploading(byte checksum) {
        byte[] checksumByte = intoToBytes(checksum);
        return new byte[]{LENGTH_2_OCTET, OPCODE_FINISH_UPLOAD_FIRMWARE, checksumByte[0] };
    }

    protected static byte[] getBrushingHistory() {
        return new byte[]{LENGTH_1_OCTET, OPCODE_GET_BRUSHING_HISTORY};
    }
    protected static byte[] deleteBrushingHistory() {
        return new byte[]{LENGTH_1_OCTET, OPCODE_DELETE_BRUSHING_HISTORY};
    }

    /**
     * Assumes at least two bytes, and three for opcodes outside the payload group. Because data[0]
     * is a signed byte, a length of 0 or any length of 128 or more reads as below 1 and is
     * reported as a packet size error.
     */
    protected static GPAttachmentNotifyParsedData parseData(byte[] data) {
        GPAttachmentNotifyParsedData parseResult = new GPAttachmentNotifyParsedData();
        if(data[0] < LENGTH_1_OCTET) {
            parseResult.command = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_PACKET_SIZE_ERROR;
            parseResult.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_FAIL.getValue();
        }
        else {
            parseResult.command = byteToComand(data[1]);

            // These three reply types put data at index 2 instead of a result code, so they count
            // as success as soon as they arrive.
            if ( (parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_5PACKET_UPLOAD_FIRMWARE)
                    || (parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL)
                    || (parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION)) {
                parseResult.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue();
            } else {
                if (data[2] == RESULT_CODE_SUCCESS) {
                    parseResult.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue();
                } else  if (data[2] == RESULT_CODE_FAIL) {
                    parseResult.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_FAIL.getValue();
                } else  if (data[2] == RESULT_CODE_PARAMETER_ERROR) {
                    parseResult.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_PARAMETER_ERROR.getValue();
                } else {
                    parseResult.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_STATUS_ERROR.getValue();
                }
            }

            // For a length-7 history reply this copies indexes 3 to 7: four timestamp bytes and
            // then the count byte read by serializeOfflineLogCount. Arrays.copyOfRange pads with
            // zeros if the array is shorter than the end index.
            if ((parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY)
                    && (data[0] == LENGTH_7_OCTET)) {
                parseResult.resultData = Arrays.copyOfRange(data, 3, 8);
            }
            if ((parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION)
                    && data[0] == LENGTH_19_OCTET) {
                // Length 19 gives the 18 bytes from index 2 to 19. That is the exact size
                // serializeBrushingHistory accepts.
                parseResult.resultData = Arrays.copyOfRange(data, 2, 20);
            }
            if ((parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL)) {
                // Length 7 yields 6 bytes (two x,y,z samples) and length 10 yields 9 (three
                // samples). Any other length leaves resultData null.
                if (data[0] == LENGTH_7_OCTET) {
                    parseResult.resultData = Arrays.copyOfRange(data, 2, 8);
                } else if (data[0] == LENGTH_10_OCTET) {
                    parseResult.resultData = Arrays.copyOfRange(data, 2, 11);
                }
            }
            // An error frame carries one byte at index 2, the opcode that failed, which
            // serializeErrorCommand converts to a command value.
            if ((parseResult.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_ERROR)
                    && (data[0] >= LENGTH_2_OCTET)) {
                parseResult.resultData = Arrays.copyOfRange(data, 2, 3);
            }
        }
        return parseResult;

    }

    /**
     * Reads the first four bytes as a little-endian int, so {0x10, 0x00, 0x00, 0x00} gives 16.
     */
    protected static int serializeTimeStamp(byte[] data) {
        return bytesToInt(data[0], data[1], data[2], data[3]);
    }

    /**
     * Returns the byte after the timestamp, unsigned (0 to 255).
     */
    protected static int serializeOfflineLogCount(byte[] data) {
        return data[4] & 0xff;
    }

    /**
     * Maps the failed opcode from the one-byte slice built by parseData. Unknown values give the
     * unknown-error command.
     */
    protected static GPATTACHMENT_DEVICE_COMMAND serializeErrorCommand(byte[] data) {
        GPAttachmentUtility.byteLog("DeviceCommand_ERROR_BYTE", data);

        return byteToComand(data[0]);
    }

    /**
     * Each axis is one signed byte, in x,y,z order per sample. Fewer than 6 bytes gives an empty
     * list, 6 to 8 bytes give two samples and 9 or more give three. Bytes past index 8 are
     * ignored.
     */
    protected static ArrayList<GPAttachmentAccel> serializeAccelArray(byte[] data) {
        ArrayList<GPAttachmentAccel> accels = new ArrayList<GPAttachmentAccel>();
        GPAttachmentAccel accel1 = new GPAttachmentAccel();
        GPAttachmentAccel accel2 = new GPAttachmentAccel();
        GPAttachmentAccel accel3 = new GPAttachmentAccel();
        if (data.length >= 6) {
            accel1.x = valueToGravity(data[0]);
            accel1.y = valueToGravity(data[1]);
            accel1.z = valueToGravity(data[2]);

            accel2.x = valueToGravity(data[3]);
            accel2.y = valueToGravity(data[4]);
            accel2.z = valueToGravity(data[5]);

            accels.add(accel1);
            accels.add(accel2);

            if (data.length >= 9) {
                accel3.x = valueToGravity(data[6]);
                accel3.y = valueToGravity(data[7]);
                accel3.z = valueToGravity(data[8]);

                accels.add(accel3);
            }
        }
        return accels;
    }

    /**
     * Scales a signed byte so that 127 maps to 8.0 g. For example, 64 becomes 64/127*8 ≈ 4.03 and
     * -128 becomes about -8.06.
     */
    private static float valueToGravity(int value) {
        return (float)value/127.0f*8.0f; //[Gravity]
    }

    /**
     * Case constants are bytes, so the negative 0x8x and 0xff values match the signed data
     * directly. Any opcode not listed becomes the unknown-error command instead of throwing.
     */
    private static GPATTACHMENT_DEVICE_COMMAND byteToComand(byte data) {
        switch (data) {
            case OPCODE_START_ACCEL:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_START_ACCEL;
            case OPCODE_STOP_ACCEL:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_STOP_ACCEL;
            case  OPCODE_START_BRUSHING:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_START_BRUSHING;
            case OPCODE_FINISH_BRUSHING:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_FINISH_BRUSHING;
            case OPCODE_GET_BRUSHING_HISTORY:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY;
            case OPCODE_DELETE_BRUSHING_HISTORY:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_DELETE_BRUSHING_HISTORY;
            case OPCODE_SET_BRUSHING_SEQUENCE:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_SET_BRUSHING_SEQUENCE;
            case OPCODE_SET_BRUSHING_TIME:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_SET_BRUSHING_TIME;
            case OPCODE_START_UPLOAD_FIRMWARE:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE;
            case OPCODE_FINISH_UPLOAD_FIRMWARE:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_FINISH_UPLOAD_FIRMWARE;
            case OPCODE_CANCEL_UPLOAD_FIRMWARE:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_CANCEL_UPLOAD_FIRMWARE;
            case OPCODE_ERROR:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_ERROR;
            case OPCODE_GET_BRUSHING_HISTORY_INFORMATION:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION;
            case OPCODE_GET_BRUSHING_RESULT:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_RESULT;
            case OPCODE_GET_ACCEL:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL;
            case OPCODE_5PACKET_UPLOAD_FIRMWARE:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_5PACKET_UPLOAD_FIRMWARE;
            default:
                return GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_UNKNOWN_ERROR;
        }
    }

    /**
     * Accepts exactly the 18-byte slice that parseData cuts from a length-19 history-information
     * frame and returns null for any other size. dataCount and dataIndex are read as signed bytes,
     * so 0x80 to 0xff come out negative. Bytes 10 to 17 are not read.
     */
    public static GPAttachmentOfflineDeviceLog serializeBrushingHistory(byte[] data) {
        GPAttachmentOfflineDeviceLog log = new GPAttachmentOfflineDeviceLog();
        GPAttachmentUtility.byteLog("DeviceCommand_serializeBrushingHistory", data);

        if ( data.length != 18 ){
            return null;
        }

        log.dataCount = data[0] ;
        log.dataIndex = data[1] ;
        log.timeStamp = bytesToInt(data[2], data[3], data[4], data[5]) ;
        log.totalBrushTime = bytesToInt(data[6], data[7], data[8], data[9]) ;
        return log;
    }

    /**
     * Assembles a little-endian int, so bytes 0x01, 0x02, 0x03, 0x04 give 0x04030201. When the
     * fourth byte has its top bit set the result is negative.
     */
    private static int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
        return byteToInt(byte1)
                + (byteToInt(byte2) << 8)
                + (byteToInt(byte3) << 16)
                + (byteToInt(byte4) << 24);
    }

    /**
     * Masks off sign extension so that (byte)0xff becomes 255 and not -1.
     */
    private static int byteToInt(byte value) {
        return ((int)value) & 0x000000ff;
    }

    /**
     * Returns the four little-endian bytes of x. The lowest byte is at index 0, which
     * finishFirmwareUploading depends on.
     */
    public static byte[] intoToBytes(int x) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.putInt(x).array();
    }



}
