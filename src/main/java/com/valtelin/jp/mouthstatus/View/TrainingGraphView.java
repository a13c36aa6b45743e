/*
 * Draws a line graph of accel samples on a transparent SurfaceView from its own thread, coloring
 * each segment by the quality of its sample. updateData appends samples, and each frame the draw
 * loop trims the list to its newest 64 and redraws it across the full width. Both are synchronized
 * on the view, so the list cannot change during a frame. A drawing thread starts in surfaceCreated
 * and runs until the thread field is cleared by surfaceDestroyed or stopDraw; enfAnime begins a
 * fade that lowers segment alpha by one per frame.
 */
package com.valtelin.jp.mouthstatus.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class TrainingGraphView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    Context mContext;

    public TrainingGraphView(Context context ) {
        super(context);

        mContext = context;
        init();

    }


    /**
     * volatile so the drawing loop sees a change made from the UI thread on its next check.
     */
    private volatile Thread thread;
    private SurfaceHolder surfaceHolder;
    private Paint linePaint;
    /**
     * Paints for the three quality bands used in drawGraph, 3 px wide with round caps.
     */
    private Paint lineRedPaint;
    private Paint lineBluePaint;
    private Paint lineGreenPaint;

    private float stageW;
    private float stageH;
    /**
     * Horizontal inset applied on both sides of the graph; 0 means it uses the full width.
     */
    private int viewMargin = 0;

    /**
     * Read by the drawing thread and written by callers; every access goes through the
     * synchronized methods.
     */
    private ArrayList<GraphData> yArray;
    private int yArrayNum = 0;

    /**
     * baseY is the vertical center line and baseRange is half of it; both are set in
     * surfaceChanged.
     */
    private float baseY;
    private float baseRange;

    private void init(){

        surfaceHolder = getHolder();
        // A translucent format plus setZOrderOnTop places the surface above the window, so the
        // CLEAR fill each frame lets content below show through.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
        setZOrderOnTop(true);

        //lineのcolor
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE );
        linePaint.setStrokeWidth(7.0f);

        linePaint.setStrokeCap(Paint.Cap.ROUND);

        lineRedPaint = new Paint();
        lineRedPaint.setStyle(Paint.Style.STROKE );
        lineRedPaint.setStrokeWidth(3.0f);

        lineRedPaint.setStrokeCap(Paint.Cap.ROUND);
        lineRedPaint.setColor(Color.argb(255,255,0,0));

        lineGreenPaint = new Paint();
        lineGreenPaint.setStyle(Paint.Style.STROKE );
        lineGreenPaint.setStrokeWidth(3.0f);

        lineGreenPaint.setStrokeCap(Paint.Cap.ROUND);
        lineGreenPaint.setColor(Color.argb(255, 0, 255, 0));

        lineBluePaint = new Paint();
        lineBluePaint.setStyle(Paint.Style.STROKE );
        lineBluePaint.setStrokeWidth(3.0f);

        lineBluePaint.setStrokeCap(Paint.Cap.ROUND);
        lineBluePaint.setColor(Color.argb(255, 0, 0, 255));

        yArray = new ArrayList<GraphData>();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        stageW  = w;
        stageH  = h;

        // Example: h = 800 gives baseY 400 and baseRange 200; integer division means h = 801 also
        // gives 400.
        baseY = Math.round(h/2);
        baseRange = (float)(baseY*0.5);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 描画スレッドを開始
        thread = new Thread(this);
        // Each new surface starts a fresh thread; an older one ends because the thread field no
        // longer points to it.
        thread.start();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        thread = null;
    }

    @Override
    public void  run() {
        // The loop checks thread on every frame, so setting it to null, or a new surface starting
        // another thread, ends drawing after the current frame.
        while( thread == Thread.currentThread()){
            drawGraph();
        }

    }


    /**
     * Ends the loop after the current frame; a later surfaceCreated starts drawing again.
     */
    public void stopDraw(){
        thread = null;

    }

    /**
     * Changes only linePaint, not the three quality paints that drawGraph uses.
     */
    public void setColor(int r, int g, int b){
        linePaint.setColor(Color.argb(255,r,g,b));
    }


    /**
     * Maps a sample to a screen y: the value is scaled by 0.4 × baseRange, clamped to ±2 ×
     * baseRange, then added to baseY. With baseY 400 and baseRange 200, value 5 gives 400 (kept) →
     * 800, and -2 gives -160 → 240. Positive values point down the screen.
     */
    private float getLineY(float value){

        float num = (float)(baseRange * value * 0.4);
        if( num > baseRange * 2 ){
            num = baseRange * 2;
        }else if( num < -baseRange * 2 ){
            num =  -baseRange * 2;
        }

        return baseY + num;
    }

    boolean isEndFlg = false;
    int alpha = 255;

    private synchronized void drawGraph(){

        if( isEndFlg  ) {
            // Goes down one step per frame and stops at 0, so a full fade takes 255 frames.
            alpha = alpha == 0 ? alpha : alpha - 1;
            lineRedPaint.setColor(Color.argb(alpha, 255, 0, 0));
            lineBluePaint.setColor(Color.argb(alpha, 0, 0, 255));
            lineGreenPaint.setColor(Color.argb(alpha, 0, 255, 0));
        }

        // lockCanvas can return null when the surface is not ready; that frame is then skipped.
        Canvas canvas = surfaceHolder.lockCanvas();

        if (canvas != null) {
            // Drawing
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // With one sample nothing is drawn, because segments start at index 1.
            if( yArray.size() > 0 ){
                //固定長にしたいので、draw寸前にチェック
                while( yArray.size() > 64 ){
                    yArray.remove(0);
                }

                yArrayNum  = yArray.size();
                // Example: stageW 1080 with 64 samples gives 1080 / 63 ≈ 17.14 px per segment.
                float lineInterval = (stageW - viewMargin*2) / (yArrayNum -1);


                // Segment i joins sample i-1 to sample i and takes its color from sample i.
                for(int i=1; i < yArrayNum; ++i){
                    GraphData data = yArray.get(i);
                    // Null samples are skipped as segment ends; a null before this one causes the
                    // exception below to be logged.
                    if( data != null ) {
                        Path path = new Path();

                        float value = data.accel;

                        try {
                            float f = (i - 1) * lineInterval;
                            path.moveTo(viewMargin + f, getLineY( yArray.get(i-1).accel) );
                            path.lineTo(viewMargin + (i) * lineInterval, getLineY(value));
                        }catch(Exception e){
                            Log.e("ERROR", "Null of index:"+i );
                            Log.e("ERROR", e.toString() );
                        }


                        int quality = data.quality;

                        // quality below 30 is red, 30 to 69 is blue, 70 and above is green.
                        if( quality < 30 ){
                            canvas.drawPath(path, lineRedPaint);
                        }else if( quality < 70 ){
                            canvas.drawPath(path, lineBluePaint);
                        }else{
                            canvas.drawPath(path, lineGreenPaint);
                        }

                    }
                }
            }

            // End drawing
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * Samples may be added from any thread; the oldest ones are dropped at the next frame once
     * there are more than 64.
     */
    public synchronized void updateData( GraphData data ){
        yArray.add(data);
    }

    public synchronized void resetData(){
        yArray.clear();
    }

    /**
     * Starts the fade in drawGraph; samples keep being drawn while their alpha falls.
     */
    public void enfAnime(){
        isEndFlg = true;
    }


    /**
     * GraphData is an inner class and needs an enclosing instance, so callers outside the view
     * create it through this method.
     */
    public GraphData instanceGraphData( int q, float a ){
        return new GraphData(q,a);
    }

    /**
     * グラフに描画されるデータ
     *
     */
    public class GraphData {

        /**
         * Compared with 30 and 70 in drawGraph to choose the segment color.
         */
        public int quality;
        public float accel;


        public GraphData( int qualityValue, float accelValue ){
            this.quality    = qualityValue;
            this.accel      = accelValue;
        }

    }

}
