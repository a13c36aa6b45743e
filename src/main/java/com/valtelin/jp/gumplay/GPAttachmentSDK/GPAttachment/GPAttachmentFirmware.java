/*
 * Loads a firmware image from a stream and prepares it for upload in BLE-sized packets. The
 * constructor reads the whole stream, splits it into numbered packets of
 * GPAttachmentStatic.BLE_MAX_PACKET_SIZE bytes and computes an XOR checksum over the image. It
 * marks the image available only when that checksum, in two-digit uppercase hex, matches the two
 * characters just before the last four characters of fileName, as in "fw_3C.bin" → "3C". The
 * stream must yield at least one byte and fileName must have at least six characters, or the
 * constructor throws.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class GPAttachmentFirmware {
    private int uploadPacket = 0;
    protected int uploadedSize = 0;
    /**
     * Size of the image in bytes, while packetSize holds the number of packets.
     */
    protected int dataSize;
    protected int packetSize;
    protected byte[] firmwareData;
    protected ArrayList<byte[]> firmwarePacketsArray;
    protected byte checksum;
    protected boolean available;
    public GPAttachmentFirmware(InputStream in, String fileName) {
        //InputStreamからbyte配列に変換
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until read returns -1. An IOException ends the loop and keeps
        // the bytes read so far.
        final byte[] buffer = new byte[1024];

        int len;
        try {
            while ((len = in.read(buffer)) >= 0) {
                bout.write(buffer, 0, len);
            }
        } catch (IOException e) {
            /* do nothing */
        }

        firmwareData = bout.toByteArray();
        dataSize = firmwareData.length;
        firmwarePacketsArray = splitDataWithData(firmwareData, GPAttachmentStatic.BLE_MAX_PACKET_SIZE);
        packetSize = this.firmwarePacketsArray.size();
        checksum = makeChecksum();
        available = false;
        GPAttachmentUtility.log("FIRMWARE","filePath:" + fileName);

        int fileNameLength = fileName.length();
        // Takes the two characters before a four-character suffix such as ".bin". For a Byte
        // argument, %02X prints the unsigned value, so (byte)0xA5 formats as "A5" and matches an
        // uppercase name.
        String checksumString = fileName.substring(fileNameLength-6, fileNameLength-4);
        if(checksumString.equals( String.format("%02X", checksum))){
            this.available = true;
        } else {
            GPAttachmentUtility.log("FIRMWARE","not available!!! " + checksumString + "," + String.format("%02X", checksum));
        }
    }

    /**
     * XORs every byte into the first one. A one-byte image returns that byte, and an empty image
     * throws at index 0.
     */
    private byte makeChecksum() {
        byte firstAdd = firmwareData[0];
        for (int byteIndex = 1; byteIndex < firmwareData.length; byteIndex++) {
            byte secondAdd = firmwareData[byteIndex];
            firstAdd = (byte)(firstAdd ^ secondAdd);
        }

        return firstAdd;
    }
    /**
     * Each packet is packetLength bytes: a two-byte little-endian index followed by up to
     * packetLength-2 data bytes. For example, with packetLength 20 and 45 bytes of data, packets 0
     * and 1 carry 18 bytes each and packet 2 carries the last 9 bytes followed by 9 zero bytes.
     */
    private ArrayList<byte[]> splitDataWithData(byte[] data, int packetLength) {
        ArrayList<byte[]> _outArray = new ArrayList<>();

        int dataSize = data.length;
        //分割回数

        int dataDivideCount = 0;
        int dataDivideLength = packetLength-2;
        // Integer division already truncates, so this is the number of full packets.
        int dataSplitCount = (int)Math.floor(dataSize/dataDivideLength);
        int dataRangeLength = dataDivideLength;
        int dataRangeLocation = 0;
        int index=0;
        GPAttachmentUtility.log("Firmware", "dataSplitCount:"+dataSplitCount);

        for (int cnt = 0; cnt < dataSplitCount; cnt++ ) {
            ByteBuffer divideIndexByteBuffer = ByteBuffer.allocate(packetLength);
            divideIndexByteBuffer.put(shortToBytes((short) cnt));
            divideIndexByteBuffer.put(Arrays.copyOfRange(data, dataRangeLocation , dataRangeLocation + dataRangeLength));
            _outArray.add(divideIndexByteBuffer.array());

            dataDivideCount++ ;
            dataRangeLocation = dataDivideCount * dataDivideLength;
        }

        // Any remainder goes into one last packet. ByteBuffer.allocate zero-fills the unused tail.
        if (dataSize % dataDivideLength != 0) {
            dataRangeLength = dataSize % dataDivideLength;
            index = dataDivideCount;
            ByteBuffer divideIndexByteBuffer = ByteBuffer.allocate(packetLength);
            divideIndexByteBuffer.put(shortToBytes((short) index));
            divideIndexByteBuffer.put(Arrays.copyOfRange(data, dataRangeLocation, dataRangeLocation + dataRangeLength));

            _outArray.add(divideIndexByteBuffer.array());
            index++ ;
        }
        return _outArray;
    }
    /**
     * Produces the packet index low byte first. Only these two bytes are little-endian; the data
     * copied after them keeps its own order.
     */
    private byte[] shortToBytes(short x) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.putShort(x).array();
    }
}
