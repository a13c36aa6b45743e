/*
 * Lists the feedback comments the evaluation can choose after each sample, each paired with a
 * fixed integer code that getValue returns; the codes run 0 to 7 in declaration order, so
 * getValue() and ordinal() give the same number.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_FEEDBACK_COMMENT {
    GPATTACHMENT_FEEDBACK_COMMENT_NO_COMMENT(0), // コメントなし
    GPATTACHMENT_FEEDBACK_COMMENT_PERFECT(1), // 完璧に磨けています
    GPATTACHMENT_FEEDBACK_COMMENT_GOOD(2), // いい感じに磨けています
    GPATTACHMENT_FEEDBACK_COMMENT_ROUGH(3), // もう少し時間をかけて丁寧に磨きましょう
    GPATTACHMENT_FEEDBACK_COMMENT_TOO_STRONG(4), // 力を抜いて優しく磨きましょう
    GPATTACHMENT_FEEDBACK_COMMENT_BRUSH_VERTICAL(5), // 縦方向に歯ブラシを動かすようにしましょう！
    GPATTACHMENT_FEEDBACK_COMMENT_BRUSH_ROLLING(6), // ゴロゴロ動かすと歯ブラシがぐらぐらします
    GPATTACHMENT_FEEDBACK_COMMENT_NO_BRUSHING(7); // 歯ブラシが動いてないようです

    private int value;

    GPATTACHMENT_FEEDBACK_COMMENT(final int newValue) {
        value = newValue;
    }
    public int getValue() { return value; }
}
