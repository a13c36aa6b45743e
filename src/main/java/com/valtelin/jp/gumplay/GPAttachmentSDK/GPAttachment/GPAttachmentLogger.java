/*
 * Accumulates per-area sample counts, quality sums and once-per-second grade strings as
 * appendLogging polls the attachment's public brushing fields. finishLogging then derives the
 * times, averages and weighted total from those counters. startLogging should begin each session,
 * because it resets every counter through init. The constructor also calls init, so appending
 * without startLogging still works but leaves start_at null. finishLogging only reads the
 * counters, so calling it again recomputes the same results with a new end_at.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs one brushing session of an attachment. Each appendLogging call takes one sample (1/60 s)
 * and files it under the area the last startBrushingAt* call set. finishLogging turns the samples
 * into the values GPAttachmentDBManager.postDevicelog sends. Only samples taken while the
 * attachment is brushing count as brushing time.
 */
public class GPAttachmentLogger {
    private GPAttachment attachment;

    // Result Values (finishLogging)
    public String log; // サンプルごとの生データ(エリア,磨き中,評価値)
    public List<Integer> brushing_time_value_area = new ArrayList<Integer>(); // エリアごとの時間評価(0-100)
    public List<Float> brushing_time_second_area = new ArrayList<Float>(); // エリアごとの磨いた時間[sec]
    public List<Integer> brushing_quality_value_area = new ArrayList<Integer>(); // エリアごとの平均評価値(0-100)
    public List<String> highlight_log_area = new ArrayList<String>(); // エリアごとの1秒ごとの評価段階
    public int brushing_time_value; // 全体の時間評価(0-100)
    public int brushing_quality_value; // 全体の平均評価値(0-100)
    public String highlight_log; // 全体の1秒ごとの評価段階
    public int brushing_total_value; // 総合評価(0-100)
    public String start_at;
    public String end_at;

    // Logging Variables
    private StringBuilder rawLog;
    private int[] brushingFrameCount;
    private int[] brushingQualitySum;
    private StringBuilder[] highlightLogArea;
    private StringBuilder highlightLog;

    public GPAttachmentLogger(GPAttachment attachment) {
        this.attachment = attachment;
        init();
    }

    /**
     * Allocates fresh arrays sized by COUNT's value instead of clearing the old ones, so each
     * session starts from zero and earlier builders are dropped.
     */
    private void init() {
        int areaCount = GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue();
        rawLog = new StringBuilder();
        brushingFrameCount = new int[areaCount];
        brushingQualitySum = new int[areaCount];
        highlightLogArea = new StringBuilder[areaCount];
        for (int i = 0; i < areaCount; i++) {
            highlightLogArea[i] = new StringBuilder();
        }
        highlightLog = new StringBuilder();
    }

    public void startLogging() {
        init();
        start_at = GPAttachmentUtility.getDateStringNow();
    }

    public void appendLogging() {
        GPATTACHMENT_BRUSH_RESULT_POSITION position = attachment.brushingPosition;
        int area = (position == null) ? -1 : position.getValue();
        // Each raw line holds the area, 1 or 0 for brushing, and the quality; upper left while
        // brushing at quality 75 gives 2,1,75, and a sample taken before any area is chosen gives
        // an area of -1.
        rawLog.append(area).append(',').append(attachment.isBrushing ? 1 : 0).append(',').append(attachment.brushingQuality).append('\n');

        // Samples with no area or taken while not brushing appear only in the raw log, never in
        // the quality averages or highlight strings.
        if (area < 0 || !attachment.isBrushing) {
            return;
        }

        brushingFrameCount[area]++;
        brushingQualitySum[area] += attachment.brushingQuality;

        // 磨いた1秒ごとに評価段階を記録する(2:良い 1:普通 0:悪い)
        if (brushingFrameCount[area] % (int) GPAttachmentStatic.GPATTACHMENT_FRAMERATE == 0) {
            char level = '0';
            if (attachment.brushingQuality >= GPAttachmentStatic.GPATTACHMENT_LOG_QUALITY_GOOD_START) {
                level = '2';
            } else if (attachment.brushingQuality >= GPAttachmentStatic.GPATTACHMENT_LOG_QUALITY_MID_START) {
                level = '1';
            }
            highlightLogArea[area].append(level);
            highlightLog.append(level);
        }
    }

    /**
     * An area's time value is its brushed time against its target time, at most 100. The total
     * value weighs each area's time value times its average quality by the area's share of the
     * whole target time, so 100 needs every target met at quality 100.
     */
    public void finishLogging() {
        end_at = GPAttachmentUtility.getDateStringNow();

        float[] targetSec = getTargetSeconds();
        float totalTargetSec = 0;
        for (float sec : targetSec) {
            totalTargetSec += sec;
        }

        brushing_time_value_area.clear();
        brushing_time_second_area.clear();
        brushing_quality_value_area.clear();
        highlight_log_area.clear();

        int totalFrameCount = 0;
        int totalQualitySum = 0;
        float totalValue = 0;
        for (int area = 0; area < targetSec.length; area++) {
            // An integer count over the float rate gives fractional seconds: 150 samples at 60 is
            // 2.5 s.
            float second = brushingFrameCount[area] / GPAttachmentStatic.GPATTACHMENT_FRAMERATE;
            // Truncated and capped: 2.5 s against a 5 s target gives 50, and 12 s against 10 s
            // gives 100.
            int timeValue = (int) Math.min(100, second / targetSec[area] * 100);
            // Integer division truncates the average; an area never brushed gets 0 instead of a
            // division by zero.
            int qualityValue = (brushingFrameCount[area] == 0) ? 0 : brushingQualitySum[area] / brushingFrameCount[area];

            brushing_time_second_area.add(second);
            brushing_time_value_area.add(timeValue);
            brushing_quality_value_area.add(qualityValue);
            highlight_log_area.add(highlightLogArea[area].toString());

            totalFrameCount += brushingFrameCount[area];
            totalQualitySum += brushingQualitySum[area];
            // An area with 20% of the total target, time value 50 and quality 80 adds 0.2 * 50 *
            // 80 / 100 = 8.
            totalValue += targetSec[area] / totalTargetSec * timeValue * qualityValue / 100;
        }

        // Uses all brushed samples against the summed target, so extra time in one area makes up
        // for another. totalValue caps each area first, so it gives no such credit.
        brushing_time_value = (int) Math.min(100, totalFrameCount / GPAttachmentStatic.GPATTACHMENT_FRAMERATE / totalTargetSec * 100);
        // Averaged over all brushed samples, so areas brushed longer weigh more.
        brushing_quality_value = (totalFrameCount == 0) ? 0 : totalQualitySum / totalFrameCount;
        // Adding 0.5 before the cast rounds a non-negative total to the nearest integer: 79.6
        // becomes 80.
        brushing_total_value = (int) (totalValue + 0.5);
        highlight_log = highlightLog.toString();
        log = rawLog.toString();
    }

    /**
     * Target time of each area, in GPATTACHMENT_BRUSH_RESULT_POSITION order: the sum of its
     * sides' times in GPAttachmentStatic.
     */
    private float[] getTargetSeconds() {
        // finishLogging indexes the COUNT-sized counters with this array's positions, so its
        // length and order must match the area values 0 to 5.
        return new float[]{
                GPAttachmentStatic.GPATTACHMENT_RIGHT_TOP_OUTSIDE_SEC + GPAttachmentStatic.GPATTACHMENT_RIGHT_TOP_BITESIDE_SEC + GPAttachmentStatic.GPATTACHMENT_RIGHT_TOP_INSIDE_SEC,
                GPAttachmentStatic.GPATTACHMENT_FRONT_TOP_OUTSIDE_SEC + GPAttachmentStatic.GPATTACHMENT_FRONT_TOP_INSIDE_SEC,
                GPAttachmentStatic.GPATTACHMENT_LEFT_TOP_OUTSIDE_SEC + GPAttachmentStatic.GPATTACHMENT_LEFT_TOP_BITESIDE_SEC + GPAttachmentStatic.GPATTACHMENT_LEFT_TOP_INSIDE_SEC,
                GPAttachmentStatic.GPATTACHMENT_RIGHT_BOTTOM_OUTSIDE_SEC + GPAttachmentStatic.GPATTACHMENT_RIGHT_BOTTOM_BITESIDE_SEC + GPAttachmentStatic.GPATTACHMENT_RIGHT_BOTTOM_INSIDE_SEC,
                GPAttachmentStatic.GPATTACHMENT_FRONT_BOTTOM_OUTSIDE_SEC + GPAttachmentStatic.GPATTACHMENT_FRONT_BOTTOM_INSIDE_SEC,
                GPAttachmentStatic.GPATTACHMENT_LEFT_BOTTOM_OUTSIDE_SEC + GPAttachmentStatic.GPATTACHMENT_LEFT_BOTTOM_BITESIDE_SEC + GPAttachmentStatic.GPATTACHMENT_LEFT_BOTTOM_INSIDE_SEC
        };
    }
}
