/*
 * Draws its image or colour inside a circle. onDraw rebuilds a circular clip path from the current
 * size on every draw, then lets ImageView draw within it, so a colour set by setColorResource
 * shows as a filled disc.
 */
package com.valtelin.jp.gum.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle, the account icon of the menu. The image (or colour) is clipped to
 * the largest circle centred in the view.
 */
public class RoundImageView extends ImageView {

    private Path mClipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 画像の代わりに色で塗りつぶします（アイコン未設定のユーザー）
     * @param colorResId 色のリソースID
     */
    public void setColorResource(int colorResId) {
        setImageDrawable(new ColorDrawable(getResources().getColor(colorResId)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClipPath.reset();
        // The radius is half the shorter side: a 120x80 view gives a circle of radius 40 centred
        // at (60, 40).
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
