/*
 * Shows a faded snapshot of a dragged item in its own window added through WindowManager, moving
 * it only vertically with the finger. startDrag captures the item's on-window position and image,
 * records the touch point and adds the window; doDrag moves it; stopDrag removes it. The dragging
 * flag keeps adding and removing paired: a new startDrag during a drag removes the old window
 * first, and doDrag and stopDrag do nothing when no drag is running.
 */
package com.valtelin.jp.mouthstatus.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtelin.jp.gum.common.Utils.L;

/**
 * <p>
 * Viewの拡大アクションViewです。
 * ドラッグ中のアイテムを表示するViewとなります。
 * </p>
 */
public class PopupView extends ImageView {

    /**
     * Subtracted in updateLayoutParams, so the popup sits 20 px above where the item itself would
     * be.
     */
    private static final int Y_GAP = 20;


    private static final Bitmap.Config DRAG_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Half-transparent white drawn behind the snapshot.
     */
    private static final int BACKGROUND_COLOR = Color.argb(128, 255, 255, 255);

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private boolean dragging = false;

    private int baseX;

    private int baseY;


    /**
     * Filled by getLocationInWindow; index 1 holds the item's top y, which sets the popup's
     * vertical start.
     */
    private int[] itemLocation = new int[2];

    public PopupView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }


    /**
     * x and y are the touch point at drag start; baseY is the reference that later y values are
     * measured against.
     */
    public void startDrag(int x, int y, View itemView) {
        if (dragging) {
            stopDrag();
        }

        baseX = x;
        baseY = y;

        L.i("PopUpView : start drag x:" + x + " y:" + y);

        // This has to run before updateLayoutParams, which reads itemLocation[1].
        itemView.getLocationInWindow(itemLocation);

        setBitmap(itemView);

        updateLayoutParams(x, y);

        // dragging is set only after the window is added, so stopDrag never removes a view that
        // was never added.
        windowManager.addView(this, layoutParams);

        dragging = true;
    }


    public void doDrag(int x, int y) {
        if (dragging) {
            updateLayoutParams(x, y);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * ドラッグを停止します。
     */
    public void stopDrag() {
        if (dragging) {
            windowManager.removeView(this);
            dragging = false;
        }
    }

    /**
     * ImageViewに表示するドラッグ中のBitmapをセットします
     * @param itemView
     */
    private void setBitmap(View itemView) {
        // The item needs a non-zero width and height, since Bitmap.createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), DRAG_BITMAP_CONFIG);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        itemView.draw(canvas);
        setImageBitmap(bitmap);
        setBackgroundColor(BACKGROUND_COLOR);
        setAlpha(128);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touches keep going to the screen underneath that
        // reports the drag; layout-in-screen and no-limits let the y offset place the window
        // anywhere, even past the screen edges.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    /**
     * x stays 0, so the popup only moves vertically. Example: item top 300, drag started at y 500,
     * finger now at 560 gives 300 + 60 - 20 = 340.
     */
    private void updateLayoutParams(int x, int y) {
        layoutParams.x = 0;
        layoutParams.y = itemLocation[1] + y - baseY - Y_GAP;
    }
}
