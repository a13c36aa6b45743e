/*
 * Scores brushing quality from the per-axis figures in a GPAttachmentBrushingData and turns the
 * score into a result grade and a feedback comment. calEvaluateValue compares the Y peak speed
 * with a reference speed interpolated from a rate-indexed table and subtracts penalties for weak
 * strokes and for X or Z motion. It then eases the result into a running 0–100 score, so each
 * sample moves the score by only 5% of the gap. calSafeBrushingValue maps the Y peak onto 0–100,
 * and the comment step reads that value, so it should be called first for the same sample. Both
 * methods keep a reference to the passed data in src.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

public class GPAttachmentBrushEvaluation {
    public GPAttachmentBrushingData src; // 歯ブラシデータ
    public int totalBrushingEvaluateValue; // 歯ブラシ総合評価値
    public float totalBrushingEvaluateValueFloat; // 歯ブラシ総合評価値(計算用変数)
    /**
     * Divisor on the speed excess: at 1.5, each 0.1 above the reference costs about 6.7 points.
     */
    public float totalBrushingEvaluateRate; // 歯ブラシ総合評価係数スケール
    /**
     * Added to both table entries before interpolation, so it shifts the reference speed without
     * changing the slope between entries.
     */
    public float bestTotalBrushingEvaluateRate; // 歯ブラシ総合評価ベスト値オフセット
    public int goodBrushingEvaluateValue; // 普通の磨き方の評価値
    public int perfectBrushingEvaluateValue; // パーフェクトな磨き方の評価値
    public float brushingCycleHighController; // 1sec当たりの折り返し回数がプリファレンスから高速にずれた時にどの程度割合加点するかのコントローラ
    public int averageRate; // 歯ブラシ評価の平均化係数
    public ArrayList resultArray; // 歯ブラシ評価値一時保持のための配列
    public GPATTACHMENT_EVALUATE_RESULT evaluateValue; // 歯ブラシ評価結果
    public int safeBrushingValue;// 歯ぐき優しさ評価(0-100)
    public float safeBrushingLimitSpeed; //safeBrushingValue==100 とするスピード
    public ArrayList<Float> brushingEvaluationArray; // 歯ブラシ評価に用いるべき歯ダシ速度の配列
    public boolean isIrregularBrushing ; //イレギュラー歯ダシ検出
    public float rolling; // 横方向娯楽歯ダシの可能性
    public float vertical; // 縦方向を意識した歯ダシの可能性
    public float strength; // 過剰な力を加えている可能性
    public float rough; // 雑な歯ダシをしている可能性
    public GPATTACHMENT_FEEDBACK_COMMENT comment; // 歯ブラシコメント

    public GPAttachmentBrushEvaluation() {
        init();
    }

    /**
     * Resets the running score to 0, so a new session starts from 0 and climbs gradually.
     */
    public void init() {
        src = new GPAttachmentBrushingData();
        totalBrushingEvaluateValue = 0;
        totalBrushingEvaluateValueFloat = 0;
        totalBrushingEvaluateRate = 1.5f;
        bestTotalBrushingEvaluateRate = 0.0f;
        brushingCycleHighController = 1.0f;
        goodBrushingEvaluateValue = GPAttachmentStatic.GPATTACHMENT_QUALITY_GOOD; // 減点方式
        perfectBrushingEvaluateValue = GPAttachmentStatic.GPATTACHMENT_QUALITY_BEST; // 減点方式
        averageRate = 20;
        evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH;
        safeBrushingValue = 0;
        safeBrushingLimitSpeed = 5;
        isIrregularBrushing = false;
        rolling = 0;
        vertical = 0;
        strength = 0;
        rough = 0;
        comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_NO_COMMENT;

        initBrushingEvaluationArray();
    }

    private void initBrushingEvaluationArray() { // 0.5歯ダシ/sec刻みの基準歯ダシ速度
        brushingEvaluationArray = new ArrayList<Float>();
        // Thirteen entries cover rates 0 to 6.0; the first four are equal, so rates up to 1.5
        // share a reference of 0.3.
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.4f);
        brushingEvaluationArray.add(0.45f);
        brushingEvaluationArray.add(0.5f);
        brushingEvaluationArray.add(0.5f);
        brushingEvaluationArray.add(0.6f);
        brushingEvaluationArray.add(1.0f);
        brushingEvaluationArray.add(1.1f);
        brushingEvaluationArray.add(1.5f);
        brushingEvaluationArray.add(1.7f);
    }

    /**
     * Call once per sample; the score depends on every earlier call through the smoothing state.
     */
    public void calEvaluateValue(GPAttachmentBrushingData _src) {
        float resultF = 0;
        boolean isNearX = false;
        boolean isNearZ = false;
        float criticalValueToRecognizeBrushPower = 0.4f;

        src = _src;
        isIrregularBrushing = false;

        if(src.isBrushingY) {
            resultF = calEvaluateValue();
        }
        else {
            resultF = 0;
        }

        if(resultF > 100){
            // The clamp comes before the penalties, so resultF can reach -20 before smoothing.
            resultF = 100;
        }
        else if(resultF < 0){
            resultF = 0;
        }

        boolean isBrushPowerWeak = false;
        // A weak stroke takes a single −15 whatever X and Z do; the X and Z penalties apply only
        // to strong strokes.
        if(src.brushingSpeedY < criticalValueToRecognizeBrushPower) { // 歯ブラシの力が弱い
            isBrushPowerWeak = true;
        }
        // Either a faster X peak than Y or any nonzero X bin flags X; the Z test below works the
        // same way.
        if(src.brushingSpeedY < src.brushingSpeedX || src.brushingCycleX > 0) { // 横方向に動かしていたらマイナス
            isNearX = true;
        }
        if(src.brushingSpeedY < src.brushingSpeedZ || src.brushingCycleZ > 0) { // ねじるように動かしていたらマイナス
            isNearZ = true;
        }
        if(isBrushPowerWeak) { // すべてにかかってくるが歯ブラシに力がないとペナルティ
            resultF -= 15;
        }
        if(isNearX && !isBrushPowerWeak) { // 歯ブラシに力があるときにY以外の方向を使っていたらペナルティ
            resultF -= 10;
        }
        if(isNearZ && !isBrushPowerWeak) { // 歯ブラシに力があるときにZ方向を使っていたらペナルティ
            resultF -= 10;
        }

        //焼きなまし
        if(Float.isNaN(totalBrushingEvaluateValueFloat)) {
            // A NaN left by an earlier call would otherwise carry into every later average, so it
            // is reset to 0 first.
            totalBrushingEvaluateValueFloat = 0;
        }

        // Moves 5% of the way toward the new value: from 80 toward 100, it becomes 81; starting
        // from 0 under a steady 100, it takes 14 calls to pass 50.
        totalBrushingEvaluateValueFloat = calLowPassedValueFromOld(totalBrushingEvaluateValueFloat, resultF, 0.05f);

        // Adding 0.5 and truncating rounds to nearest for non-negative values; a negative value
        // truncates toward zero (−0.7 becomes 0), and the clamp catches anything still below 0.
        totalBrushingEvaluateValue = (int)(totalBrushingEvaluateValueFloat + 0.5);
        if(totalBrushingEvaluateValue < 0) {
            totalBrushingEvaluateValue = 0;
        }
        else if (totalBrushingEvaluateValue > 100) {
            totalBrushingEvaluateValue = 100;
        }

        // Good requires strictly more than goodBrushingEvaluateValue, while best requires
        // perfectBrushingEvaluateValue or more; the later check overrides the earlier one.
        if(src.isBrushingY) {
            evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_BAD_BRUSH;
            if (totalBrushingEvaluateValue > goodBrushingEvaluateValue) {
                evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_GOOD_BRUSH;
            }
            // The value is capped at 100, so BEST takes a score of perfectBrushingEvaluateValue or over.
            if (totalBrushingEvaluateValue >= perfectBrushingEvaluateValue) {
                evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_BEST_BRUSH;
            }
        }
        else {
            evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH;
        }

        boolean isRollingBrushing = false; // 横方向に遊んでる可能性が極めて高い
        // Both bins are integers, so a gap under 1 means they are the same bin.
        if(Math.abs(src.brushingSpeedX - src.brushingSpeedY) < 0.5 && Math.abs(src.brushingCycleX - src.brushingCycleY) < 1) { // XとYが同じくらい動いている
            isRollingBrushing = true;
        }

        boolean isVerticalBrushing = false; // 歯ダシが横暴れしている可能性が極めて高い
        // Requires both a larger X peak sample and a larger X low-band magnitude than Y.
        if(src.brushingSpeedX > src.brushingSpeedY && src.brushingCyclePowerXAtLow > src.brushingCyclePowerYAtLow) { // XがYより大きく動いている
            isVerticalBrushing = true;
        }

        boolean isTooStrongBrushing = false;
        // Reads the value from the last calSafeBrushingValue call: a Y peak of 4.1 against the
        // limit of 5 gives 82.
        if(safeBrushingValue > 80) {
            isTooStrongBrushing = true;
        }

        // Checks run in priority order (too strong, rolling, vertical, then the score bands above
        // 90 and above 80); each later check applies only if the earlier ones fail. This step is
        // keyed on isBrushing, while the grade above is keyed on isBrushingY.
        if (src.isBrushing) {
            if(isTooStrongBrushing) {
                comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_TOO_STRONG;
            }
            else if(isRollingBrushing) {
                comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_BRUSH_ROLLING;
            }
            else if(isVerticalBrushing) {
                comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_BRUSH_VERTICAL;
            }
            else if(totalBrushingEvaluateValue > 90) {
                comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_PERFECT;
            }
            else if(totalBrushingEvaluateValue > 80) {
                comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_GOOD;
            }
            else {
                comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_ROUGH;
            }
        }
        else {
            comment = GPATTACHMENT_FEEDBACK_COMMENT.GPATTACHMENT_FEEDBACK_COMMENT_NO_BRUSHING;
        }
    }

    /**
     * Returns 100 when the Y peak equals the reference and more when the stroke is slower, so only
     * speed above the reference lowers the score. For example, a rate of 2.3 gives a reference of
     * 0.4 + 0.6 × 0.05 = 0.43, and a peak of 0.73 then scores 100 − 0.3 × 100 / 1.5 = 80.
     */
    private float calEvaluateValue() {
        float result;
        float bestSpeed;

        int areaNumBig = 0;
        int areaNumSmall = 0;
        // For a rate of 2.3 this gives small 4 and big 5, so t = (2.3 - 2.0) / 0.5 = 0.6. With
        // checker data, isBrushingY means a rate ≥ 1, so big ≥ 1 and the divisor is nonzero.
        for(int i = 0; i * 0.5 < src.brushingCycleFloatY; i ++) {
            if(i+1 < brushingEvaluationArray.size()) { // arraysizeを超えそうになったら使うべき歯ダシ速度は最大値とする
                areaNumBig = i + 1;
                areaNumSmall = i;
            }
            else {
                break;
            }
        }

        // 直線補間
        // Past the last entry, t stays 1: the reference speed is the table's highest.
        bestSpeed = brushingEvaluationArray.get(areaNumSmall) + bestTotalBrushingEvaluateRate
                + Math.min(1f, (src.brushingCycleFloatY - areaNumSmall * 0.5f) / (areaNumBig * 0.5f - areaNumSmall * 0.5f)) * (brushingEvaluationArray.get(areaNumBig) + bestTotalBrushingEvaluateRate
                - brushingEvaluationArray.get(areaNumSmall) - bestTotalBrushingEvaluateRate);

        result = 100 - 1 / totalBrushingEvaluateRate * (src.brushingSpeedY - bestSpeed) * 10 * 10;
        // Below 50, the score is bent onto a square-root curve that still meets 50 at 50 and lifts
        // lower values, for example 12.5 to 25.
        if(result < 50) {
            result = 0.02f * result;
            // A score of 32 gives 50·√0.64 = 40; a negative one gives 0.
            result = (float)( 50 * Math.pow(Math.max(result, 0), 0.5));
        }

        return result;
    }

    //低域通過処理（イージングフィルタ）を行う、paramが大きいほど素早く値が収束する
    //低域通過式（イージング）：y = αn*x + (1-α)*y_prev
    private float calLowPassedValueFromOld(float oldValue, float newValue, float param){ //0<param≦1
        // A param of 1 returns the new value unchanged, while a small param lets the old value
        // dominate.
        return (float)(newValue * param + oldValue * (1.0 - param));
    }

    /**
     * Scales the Y peak so that safeBrushingLimitSpeed maps to 100, clamps the result and
     * truncates it: a peak of 2.5 gives 50.
     */
    public void calSafeBrushingValue(GPAttachmentBrushingData _src) {
        float result;

        src = _src;

        result = src.brushingSpeedY / safeBrushingLimitSpeed * 100;
        if(result > 100) {
            result = 100;
        }
        else if(result < 0) {
            result = 0;
        }

        safeBrushingValue = (int) result;
    }


}
