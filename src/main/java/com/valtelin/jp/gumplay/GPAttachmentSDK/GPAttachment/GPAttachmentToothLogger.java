/*
 * Collects brushing-quality samples for each tooth and side and turns them into per-key averages.
 * appendData, or appendDummyData with a caller-given value, validates the tooth number and side.
 * saveBrushingQuality then files the sample under a "tooth_side" key in temporalDataDictionary.
 * calculate averages each key's samples into new GPAttachmentToothLoggerData entries appended to
 * resultArray, which getLogResultArray returns.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;
import java.util.HashMap;

public class GPAttachmentToothLogger  {
    private HashMap<String, GPAttachmentToothLoggerData> temporalDataDictionary;
    private ArrayList<GPAttachmentToothLoggerData> resultArray;

    public GPAttachmentToothLogger() {
        init();
    }

    /**
     * Init Method
     */
    private void init() {
        temporalDataDictionary = new HashMap<>();
        resultArray = new ArrayList<>();
    }

    /**
     * Check Use Value
     */
    private boolean checkInput(int toothNumber, int side) {
        boolean result = true;

        // Accepts side 0 to 3 and tooth 0 to 33, both inclusive: (33, 3) passes, while (34, 0) and
        // (5, -1) fail.
        if ((0 <= side && side <= 3) && (0 <= toothNumber && toothNumber <= 33)) {
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Brushing Quality Check Setting
     */
    private boolean checkSettingBrushing(boolean isBrushing, int side, String sideName) {
        // True only when isBrushing is set and side equals the index for sideName: facial 0,
        // occlusal 1, any other text 2. A side of 3 never matches, and sideName must be non-null.
        boolean result = false;

        if (isBrushing) {
            int trueSide;

            if (sideName.equals(GPAttachmentStatic.GPATTACHMENT_SIDE_FACIAL)) {
                trueSide = 0;
            } else if(sideName.equals(GPAttachmentStatic.GPATTACHMENT_SIDE_OCCULSAL)) {
                trueSide = 1;
            } else {
                trueSide = 2;
            }

            if (trueSide == side) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Brushing Value Save
     */
    private void saveBrushingQuality(int brushingQuality, int toothNumber, int side) {
        // Tooth 12 with side 2 gives the key "12_2".
        String key = String.format("%d_%d", toothNumber, side);

        boolean hasValue =  temporalDataDictionary.containsKey(key);

        if (hasValue) {
            temporalDataDictionary.get(key).array.add(brushingQuality);
        } else {
            // The first sample for a key creates its record with no, area and a one-element list.
            temporalDataDictionary.put(key, new GPAttachmentToothLoggerData());
            temporalDataDictionary.get(key).no = toothNumber;
            temporalDataDictionary.get(key).area = side;

            temporalDataDictionary.get(key).array = new ArrayList<>();
            temporalDataDictionary.get(key).array.add(brushingQuality);
        }
    }

    public boolean appendData(GPAttachment attachment, int toothNumber, int area) {
        boolean result;

        if (!checkInput(toothNumber, area)) {
            result = false;
        } else {
            // Reads the attachment's current brushingQuality, so each call records one snapshot.
            saveBrushingQuality(attachment.brushingQuality, toothNumber, area);
            result = true;
        }

        return result;
    }

    /**
     * Calculate Data
     */
    public void calculate() {
        // Iteration follows HashMap order, so results are not sorted by tooth or side.
        for (final String key : temporalDataDictionary.keySet()) {
            float avg = 0;

            int arraySize = temporalDataDictionary.get(key).array.size();
            int valueCnt = 0;
            // Example: samples 100, 50 and 60 give 210 / 3 = 70.0. Lists built by
            // saveBrushingQuality always hold at least one boxed int, so valueCnt is at least 1
            // for them; an empty list would give 0/0, which is NaN for a float.
            for (int i = 0 ; i< arraySize ; i++)
            {
                if (temporalDataDictionary.get(key).array.get(i) != null)
                {
                    avg += temporalDataDictionary.get(key).array.get(i);
                    valueCnt++;
                }
            }

            avg/= valueCnt;
            GPAttachmentToothLoggerData result = new GPAttachmentToothLoggerData();
            result.no = temporalDataDictionary.get(key).no;
            result.area = temporalDataDictionary.get(key).area;
            result.avarage = avg;

            // Appends rather than replaces, and the samples stay, so a second call adds another
            // entry for every key.
            resultArray.add(result);
        }
    }

    /**
     * Get Result Array
     */
    public ArrayList<GPAttachmentToothLoggerData> getLogResultArray() {
        // Returns the internal list itself, so a caller's changes affect later reads.
        return resultArray;
    }

    private void reset() {
        // Replaces both collections with empty ones, dropping all samples and results.
        temporalDataDictionary = new HashMap<>();
        resultArray = new ArrayList<>();
    }

    //***********************//
    // Dummy Data //
    //***********************//

    public boolean appendDummyData(int brushingQuality, int toothNumber, int area) {
        // Same validation and storage as appendData, but with a caller-supplied quality and no
        // attachment needed.
        boolean result;

        if (!checkInput(toothNumber, area)) {
            result = false;
        } else {
            saveBrushingQuality(brushingQuality, toothNumber, area);
            result = true;
        }

        return result;
    }
}
