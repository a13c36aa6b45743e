/*
 * A plain View: updateData stores quality, and onDraw clamps it to 0–100 and fills that share of
 * the width over a grey base. Once stopDraw has been called, updates still store the value but no
 * longer ask for a redraw.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Bar filled to the brushing quality (0–100), in the score colours of MouthCheckView: 100 and up
 * best, 50 to 99 good, below 50 bad.
 */
public class IndicatorView extends View {

    private Paint basePaint;
    private Paint barPaint;

    private int quality = 0;
    private boolean isStop = false;

    public IndicatorView(Context context) {
        super(context);

        basePaint = new Paint();
        basePaint.setColor(Color.rgb(220, 220, 220));
        barPaint = new Paint();
    }

    /**
     * Called from the attachment's callback thread as well, so it redraws with postInvalidate.
     */
    public void updateData(int quality){
        this.quality = quality;
        if (!isStop) {
            postInvalidate();
        }
    }

    public void stopDraw(){
        isStop = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a quality of 130 draws the full width in the best colour, and -5 draws an
        // empty bar whose colour is the bad one.
        int q = Math.max(0, Math.min(quality, 100));
        if (q >= 100) {
            barPaint.setColor(Color.rgb(37, 251, 43));
        } else if (q >= 50) {
            barPaint.setColor(Color.rgb(42, 38, 251));
        } else {
            barPaint.setColor(Color.rgb(250, 38, 43));
        }

        canvas.drawRect(0, 0, getWidth(), getHeight(), basePaint);
        // Float division keeps fractional widths; q=37 on a 300 px view fills 111 px.
        canvas.drawRect(0, 0, getWidth() * q / 100f, getHeight(), barPaint);
    }
}
