/*
 * Keeps a rolling list of accel samples that updateData appends from any thread. A render thread
 * loops drawGraph, clearing the transparent surface and drawing a polyline of at most 64 points
 * across the full width. surfaceChanged must run to set the scale. The surface callbacks start the
 * thread and clear the shared thread field, which the loop checks in order to stop. The sample
 * list is the only state that crosses threads, and it is always read or written under its own
 * monitor.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Line graph of the accel values, in the colour of the current score, on a transparent surface. A
 * render thread redraws continuously from surfaceCreated until stopDraw or surfaceDestroyed sets
 * thread to null.
 */
public class GraphView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    /**
     * Serves as the loop's run flag: the render thread keeps drawing while this is non-null.
     */
    private Thread thread;
    private SurfaceHolder surfaceHolder;
    private Paint linePaint;

    private float stageW;

    private ArrayList<Float> yArray;

    private float baseY;
    private float baseRange;

    public GraphView(Context context) {
        super(context);
        init();
    }

    private void init(){
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
        // Z-order on top together with the translucent format lets the graph draw over the views
        // behind it.
        setZOrderOnTop(true);

        //lineのcolor
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(7.0f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.argb(255, 100, 100, 100));

        yArray = new ArrayList<Float>();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        stageW = w;
        // Integer division comes first; for example, h=501 gives baseY 250 and baseRange 125.
        baseY = Math.round(h/2);
        baseRange = (float)(baseY*0.5);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 描画スレッドを開始
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        thread = null;
    }

    @Override
    public void run() {
        // The loop has no sleep, so its pace is set only by how quickly lockCanvas and drawing
        // return.
        while (thread != null) {
            drawGraph();
        }
    }

    public void stopDraw(){
        thread = null;
    }

    public void setColor(int r, int g, int b){
        linePaint.setColor(Color.argb(255, r, g, b));
    }

    /**
     * value is scaled by 0.4·baseRange and clamped to ±baseY, as in the training graph.
     */
    private float getLineY(float value){
        // baseRange*2 equals baseY, so the line stays inside the surface; with baseRange 125, a
        // value of 3 gives 150 and y=400, while 6 gives 300, which is clamped to 250, so y=500.
        float num = (float)(baseRange * value * 0.4);
        if (num > baseRange * 2) {
            num = baseRange * 2;
        } else if (num < -baseRange * 2) {
            num = -baseRange * 2;
        }
        return baseY + num;
    }

    private void drawGraph(){
        Canvas canvas = surfaceHolder.lockCanvas();

        if (canvas != null) {
            // CLEAR mode wipes the surface to full transparency, so the line is the only thing
            // painted.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // updateData adds from the attachment's thread, so the list is read under its lock.
            synchronized (yArray) {
                //固定長にしたいので、draw寸前にチェック
                while (yArray.size() > 64) {
                    yArray.remove(0);
                }

                int yArrayNum = yArray.size();
                if (yArrayNum > 1) {
                    // For example, a width of 1080 with 64 points gives 1080/63, about 17.1 px per
                    // step; fewer than two points draw nothing.
                    float lineInterval = stageW / (yArrayNum - 1);
                    Path path = new Path();
                    path.moveTo(0, getLineY(yArray.get(0)));
                    for (int i = 1; i < yArrayNum; ++i) {
                        path.lineTo(i * lineInterval, getLineY(yArray.get(i)));
                    }
                    canvas.drawPath(path, linePaint);
                }
            }

            // Posted only when lockCanvas returned a canvas; when it returns null, this frame is
            // skipped and the loop tries again.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Points build up between frames; trimming to 64 happens only in drawGraph.
     */
    public void updateData(float accel){
        synchronized (yArray) {
            yArray.add(accel);
        }
    }
}
