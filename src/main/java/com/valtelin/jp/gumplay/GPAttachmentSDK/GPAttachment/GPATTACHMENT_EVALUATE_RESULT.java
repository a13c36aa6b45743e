/*
 * The grades are declared from worst to best, so ordinal() grows with quality: NO_BRUSH is 0 and
 * BEST_BRUSH is 3.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * The result GPAttachmentBrushEvaluation.calEvaluateValue gives for the latest sample.
 */
public enum GPATTACHMENT_EVALUATE_RESULT {
    GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH, // 磨いていない
    GPATTACHMENT_EVALUATE_RESULT_BAD_BRUSH, // 悪い磨き方
    GPATTACHMENT_EVALUATE_RESULT_GOOD_BRUSH, // 良い磨き方
    GPATTACHMENT_EVALUATE_RESULT_BEST_BRUSH // 最高の磨き方
}
