/*
 * Turns a stream of accelerometer samples into brushing rhythm and intensity figures held in the
 * public brushingData object. Each updateAccel call appends a copy of the sample to a sliding
 * window of the latest 64. Once the window is full, it scales the window into per-axis buffers and
 * records per-axis peak magnitudes. updateAccelFFT then runs a Hann-windowed FFT on each axis,
 * picks the strongest low-band and high-band bins, and decides from the Y axis alone whether
 * brushing is happening. Until the window fills, only the three speeds change (they are zeroed on
 * every call). brushingCount grows by brushingCycleFloatY / 120 on each call where Y passes, and
 * init discards all state, including the brushingData object.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

import org.jtransforms.fft.FloatFFT_1D;

public class GPAttachmentBrushChecker {
    /**
     * Clones of the latest samples, oldest first; updateAccel keeps at most 64 entries, and those
     * 64 are the FFT input.
     */
    private ArrayList<GPAttachmentAccel> accelArray;
    /**
     * Working buffers: updateAccel fills them with scaled samples, then calcFFT overwrites them in
     * place with the transform, so they hold input data only between those two steps.
     */
    private float[] accelArrayX;
    private float[] accelArrayY;
    private float[] accelArrayZ;
    /**
     * Per-axis FFT magnitudes for bins 0 to 31, rewritten on each full-window update.
     */
    private float[] fftDstX;
    private float[] fftDstY;
    private float[] fftDstZ;
    /**
     * Shared output; init replaces it with a new object, so a caller holding the old reference no
     * longer sees updates.
     */
    public GPAttachmentBrushingData brushingData;
    /**
     * Set to FFT_SIZE by init and used as the window cap in updateAccel's removal loop.
     */
    private int samplingRate;
    protected float brushingCount;    // プログラム起動してから歯を磨いた回数
    public float preferrenceBrushingRate; // 一番きれいに磨けた時の1sec当りの折り返し回数

    private final int FFT_SIZE = 64; // fft size
    private final int FFT_RESULT_SIZE = FFT_SIZE / 2; // fft size half
    /**
     * Minimum low-band peak magnitude for an axis to count as moving; a passing peak is at least
     * this large, so the three-bin sums in updateAccelFFT are never zero.
     */
    private final float dstThreshold = 0.3f; // pick up dst value threshold
    /**
     * X and Z need a raw peak of 0.8 to set isBrushingX or isBrushingZ, while their raw-float
     * rates and the Y axis need only 0.1.
     */
    private final float speedThresholdXZ = 0.8f; // X歯ダシ，Z歯ダシと判定するスピードの閾値
    private final float speedThreshold = 0.1f; // pick up speed value threshold
    /**
     * Divisor that scales raw readings for the FFT only; the speed fields stay in raw units.
     */
    private final float maxGravity = 8.0f;

    public GPAttachmentBrushChecker() {
        init();
    }

    /**
     * Empties the window; the constructor calls it, so the first updateAccel starts counting from
     * zero.
     */
    public void init() {
        accelArray = new ArrayList<GPAttachmentAccel>(0);
        accelArrayX = new float[FFT_SIZE];
        accelArrayY = new float[FFT_SIZE];
        accelArrayZ = new float[FFT_SIZE];
        fftDstX = new float[FFT_RESULT_SIZE];
        fftDstY = new float[FFT_RESULT_SIZE];
        fftDstZ = new float[FFT_RESULT_SIZE];
        brushingData = new GPAttachmentBrushingData();
        samplingRate = FFT_SIZE;
        brushingCount = 0;
    }

    /**
     * Feeds one sample. The speeds read 0 until 64 samples have arrived; after that, every call
     * reanalyses the latest 64, so results update on each sample rather than once per 64.
     */
    public void updateAccel(GPAttachmentAccel accelData) {
        GPAttachmentAccel tempAccel;
        brushingData.brushingSpeedX = 0;
        brushingData.brushingSpeedY = 0;
        brushingData.brushingSpeedZ = 0;

        {
            if (accelArray.size() < FFT_SIZE) {
                accelArray.add(accelData.clone()); // accumulate accels
            } else {
                // When full, the loop removes exactly one entry, because the size drops from 64 to
                // 63 and the condition then fails, so the window stays at 64 after the add.
                while(accelArray.size() == samplingRate) {
                    accelArray.remove(0);
                }
                accelArray.add(accelData.clone());
            }

            if(accelArray.size() >= FFT_SIZE) {
                // Only the Y stroke peak is computed below; the X and Z values stay 0.
                brushingData.brushingSpeedXAtLastStroke = 0;
                brushingData.brushingSpeedYAtLastStroke = 0;
                brushingData.brushingSpeedZAtLastStroke = 0;
                for(int i = 0; i < FFT_SIZE; i++) {
                    tempAccel = accelArray.get(accelArray.size() - FFT_SIZE + i);
                    if(tempAccel != null) {
                        // Scaled copies feed the FFT, while the peak checks below use the unscaled
                        // values.
                        accelArrayX[i] = tempAccel.x / maxGravity; // -1 to 1
                        accelArrayY[i] = tempAccel.y / maxGravity; // -1 to 1
                        accelArrayZ[i] = tempAccel.z / maxGravity; // -1 to 1

                        // Uses the stroke length from the previous call: a 15-frame stroke gives i
                        // > 49, which selects the last 14 samples. A brushingCycleY of 0 skips the
                        // check, which also covers the Infinity frame count that 60 / 0 produces.
                        if(brushingData.brushingCycleY != 0 && i > FFT_SIZE - brushingData.brushingFrameCountPer1StrokeY){
                            if(brushingData.brushingSpeedYAtLastStroke < Math.abs(tempAccel.y)) {
                                brushingData.brushingSpeedYAtLastStroke = Math.abs(tempAccel.y);
                            }
                        }

                        if (brushingData.brushingSpeedX < Math.abs(tempAccel.x)) {
                            brushingData.brushingSpeedX = Math.abs(tempAccel.x);
                        }

                        if (brushingData.brushingSpeedY < Math.abs(tempAccel.y)) {
                            brushingData.brushingSpeedY = Math.abs(tempAccel.y);
                        }

                        if (brushingData.brushingSpeedZ < Math.abs(tempAccel.z)) {
                            brushingData.brushingSpeedZ = Math.abs(tempAccel.z);
                        }
                    }
                    else {
                        // A null entry leaves that slot's earlier buffer contents in place and
                        // adds nothing to the peaks.
                        GPAttachmentUtility.log("BrushChecker", "zeroAccel:"+i);
                    }
                }

                // Must follow the copy loop, because it reads the filled buffers and the speeds
                // just set; its Y rate then sizes the stroke below.
                updateAccelFFT();

                // A rate of 4.0 gives 15 frames per stroke; a rate of 0 gives Infinity.
                brushingData.brushingFrameCountPer1StrokeY = 60.0f / brushingData.brushingCycleFloatY;
                // Hypotenuse of frames per stroke and ten times the Y peak: 15 frames and a peak
                // of 2 give √(225 + 400) = 25.
                brushingData.brushingDistancePer1StrokeY = (float)Math.pow(Math.pow(brushingData.brushingFrameCountPer1StrokeY, 2) + Math.pow(brushingData.brushingSpeedY * 10, 2), 0.5);
            }
        }
    }

    /**
     * Runs only when Y passes; at a rate of 4, each call adds 4 / 120 ≈ 0.033.
     */
    private void checkBrushingCount() { // 折り返し回数から歯を磨いた回数を積算する
        brushingCount += brushingData.brushingCycleFloatY / 60.0 / 2.0;
    }

    /**
     * Returns false for any pair of samples; neither argument is read.
     */
    private boolean isTrunedOver(GPAttachmentAccel recentAccel, GPAttachmentAccel lastAccel) {
        return false;
    }

    //加速度のFFTを行い最も運動量(dst)の大きい歯ダシ周波数を選ぶ
    private void updateAccelFFT() {
        // Peaks are searched in bins 1–15 (low) and 16–30 (high); bins 0 and 31 are never
        // searched. Magnitudes are never negative and the test is >=, so bins 1 and 16 always seed
        // their bands, ties go to the higher bin, and an index of 0 cannot result.
        int maxHzLowX = 0;
        int maxHzHighX = 0;
        int maxHzLowY = 0;
        int maxHzHighY = 0;
        int maxHzLowZ = 0;
        int maxHzHighZ = 0;
        float maxDistLowX = 0;
        float maxDistHighX = 0;
        float maxDistLowY = 0;
        float maxDistHighY = 0;
        float maxDistLowZ = 0;
        float maxDistHighZ = 0;

        // Each call overwrites its own input buffer in place; the three calls share no arrays, so
        // their order does not matter.
        calcFFT(accelArrayX, fftDstX, samplingRate); // xyzそれぞれのfftを計算
        calcFFT(accelArrayY, fftDstY, samplingRate);
        calcFFT(accelArrayZ, fftDstZ, samplingRate);

        for(int i = 1; i < FFT_RESULT_SIZE - 1; i ++) {
            if (i < FFT_RESULT_SIZE/2) {
                if (fftDstX[i] >= maxDistLowX) {
                    maxDistLowX = fftDstX[i];
                    maxHzLowX = i;
                }
                if (fftDstY[i] >= maxDistLowY) {
                    maxDistLowY = fftDstY[i];
                    maxHzLowY = i;
                }
                if (fftDstZ[i] >= maxDistLowZ) {
                    maxDistLowZ = fftDstZ[i];
                    maxHzLowZ = i;
                }
            }
            else {
                if (fftDstX[i] >= maxDistHighX) {
                    maxDistHighX = fftDstX[i];
                    maxHzHighX = i;
                }
                if (fftDstY[i] >= maxDistHighY) {
                    maxDistHighY = fftDstY[i];
                    maxHzHighY = i;
                }
                if (fftDstZ[i] >= maxDistHighZ) {
                    maxDistHighZ = fftDstZ[i];
                    maxHzHighZ = i;
                }
            }
        }

        // Band peaks are stored for every axis, even when that axis is judged still.
        brushingData.brushingCycleXAtLow = maxHzLowX;
        brushingData.brushingCyclePowerXAtLow = maxDistLowX;
        brushingData.brushingCycleXAtHigh = maxHzHighX;
        brushingData.brushingCyclePowerXAtHigh = maxDistHighX;

        brushingData.brushingCycleYAtLow = maxHzLowY;
        brushingData.brushingCyclePowerYAtLow = maxDistLowY;
        brushingData.brushingCycleYAtHigh = maxHzHighY;
        brushingData.brushingCyclePowerYAtHigh = maxDistHighY;

        brushingData.brushingCycleZAtLow = maxHzLowZ;
        brushingData.brushingCyclePowerZAtLow = maxDistLowZ;
        brushingData.brushingCycleZAtHigh = maxHzHighZ;
        brushingData.brushingCyclePowerZAtHigh = maxDistHighZ;

        // 歯ブラシがXに暴れてるときは歯得ブラシが動いてるが、マイナスに飛んで悪さをするのを抑制
        if(maxDistLowX >= dstThreshold && maxHzLowX != 1 && brushingData.brushingSpeedX >= speedThresholdXZ) {
            brushingData.isBrushingX = true;
            brushingData.brushingCycleX = maxHzLowX;
            // The bin is refined by a magnitude-weighted average of the peak and its two
            // neighbours: magnitudes 1, 2 and 3 at bins 3, 4 and 5 give (3 + 8 + 15) / 6 ≈ 4.33.
            // Excluding bin 1 keeps bin 0 out of the average, and a peak at bin 15 borrows bin 16.
            brushingData.brushingCycleFloatX = ((maxHzLowX - 1) * fftDstX[maxHzLowX - 1] + maxHzLowX * fftDstX[maxHzLowX] + (maxHzLowX + 1) * fftDstX[maxHzLowX + 1]) / (fftDstX[maxHzLowX - 1] + fftDstX[maxHzLowX] + fftDstX[maxHzLowX + 1]);
        }
        else {
            brushingData.isBrushingX = false;
            brushingData.brushingCycleX = 0;
            brushingData.brushingCycleFloatX = 0;
        }
        // Same test with the lower 0.1 speed threshold, so a raw rate can be reported here while
        // isBrushingX is false.
        if(maxDistLowX >= dstThreshold && maxHzLowX != 1 && brushingData.brushingSpeedX >= speedThreshold) {
            brushingData.brushingCycleRawFloatX = ((maxHzLowX - 1) * fftDstX[maxHzLowX - 1] + maxHzLowX * fftDstX[maxHzLowX] + (maxHzLowX + 1) * fftDstX[maxHzLowX + 1]) / (fftDstX[maxHzLowX - 1] + fftDstX[maxHzLowX] + fftDstX[maxHzLowX + 1]);
        }
        else {
            brushingData.brushingCycleRawFloatX = 0;
        }

        // Y alone uses the 0.1 threshold for its flag, and this flag decides isBrushing below.
        if(maxDistLowY >= dstThreshold && maxHzLowY != 1 && brushingData.brushingSpeedY >= speedThreshold) {
            brushingData.isBrushingY = true;
            brushingData.brushingCycleY = maxHzLowY;
            brushingData.brushingCycleFloatY = ((maxHzLowY - 1) * fftDstY[maxHzLowY - 1] + maxHzLowY * fftDstY[maxHzLowY] + (maxHzLowY + 1) * fftDstY[maxHzLowY + 1]) / (fftDstY[maxHzLowY - 1] + fftDstY[maxHzLowY] + fftDstY[maxHzLowY + 1]);
        }
        else {
            brushingData.isBrushingY = false;
            brushingData.brushingCycleY = 0;
            brushingData.brushingCycleFloatY = 0;
        }

        if(maxDistLowZ >= dstThreshold && maxHzLowZ != 1 && brushingData.brushingSpeedZ >= speedThresholdXZ) {
            brushingData.isBrushingZ = true;
            brushingData.brushingCycleZ = maxHzLowZ;
            brushingData.brushingCycleFloatZ = ((maxHzLowZ - 1) * fftDstZ[maxHzLowZ - 1] + maxHzLowZ * fftDstZ[maxHzLowZ] + (maxHzLowZ + 1) * fftDstZ[maxHzLowZ + 1]) / (fftDstZ[maxHzLowZ - 1] + fftDstZ[maxHzLowZ] + fftDstZ[maxHzLowZ + 1]);
        }
        else {
            brushingData.isBrushingZ = false;
            brushingData.brushingCycleZ = 0;
            brushingData.brushingCycleFloatZ = 0;
        }
        if(maxDistLowZ >= dstThreshold && maxHzLowZ != 1 && brushingData.brushingSpeedZ >= speedThreshold) {
            brushingData.brushingCycleRawFloatZ = ((maxHzLowZ - 1) * fftDstZ[maxHzLowZ - 1] + maxHzLowZ * fftDstZ[maxHzLowZ] + (maxHzLowZ + 1) * fftDstZ[maxHzLowZ + 1]) / (fftDstZ[maxHzLowZ - 1] + fftDstZ[maxHzLowZ] + fftDstZ[maxHzLowZ + 1]);
        }
        else {
            brushingData.brushingCycleRawFloatZ = 0;
        }

        // Y軸基準で歯ブラシしてることにする
        if(brushingData.isBrushingY) {
            brushingData.isBrushing = true;
            // The count grows only on calls where Y passes.
            checkBrushingCount();
            // The reported cycle, rate and speed come from whichever of X and Y has the higher
            // integer bin, with a tie going to X. X's cycle is 0 whenever its own test fails, so Y
            // is chosen in that case.
            if(brushingData.brushingCycleX < brushingData.brushingCycleY) {
                brushingData.brushingCycle = brushingData.brushingCycleY;
                brushingData.brushingCycleFloat = brushingData.brushingCycleFloatY;
                brushingData.brushingSpeed = brushingData.brushingSpeedY;
            }
            else {
                brushingData.brushingCycle = brushingData.brushingCycleX;
                brushingData.brushingCycleFloat = brushingData.brushingCycleFloatX;
                brushingData.brushingSpeed = brushingData.brushingSpeedX;
            }
        }
        else{
            // The combined outputs are zeroed, but the per-axis band values stored above remain.
            brushingData.isBrushing = false;
            brushingData.brushingCycle = 0;
            brushingData.brushingCycleFloat = 0;
            brushingData.brushingSpeed = 0;
        }
    }

    /**
     * Builds a new plan on each call. The window and realForward both work on the passed array
     * itself, so the caller's buffer ends up holding the spectrum. realForward stores bin k as
     * (re, im) at positions 2k and 2k+1, except that position 1 holds the Nyquist real part, so
     * fftDst[0] combines the DC and Nyquist terms.
     */
    private void calcFFT(float[] src, float[] fftDst, int samplingRate){
        FloatFFT_1D plan;
        plan = new FloatFFT_1D(FFT_SIZE);
        src = applyHanningWindow(src);
        plan.realForward(src);

        for(int i = 0; i < FFT_RESULT_SIZE; i++){
            float re = src[i*2];
            float im = src[i*2+1];
            fftDst[i] = (float) Math.sqrt( re * re + im * im );
        }
    }

    private float[] applyHanningWindow(float[] signal_in) {
        return applyHanningWindow(signal_in,0,signal_in.length);
    }

    /**
     * Periodic Hann weights 0.5·(1 − cos(2πj/size)): with size 64, sample j = 0 is weighted 0 and
     * j = 32 is weighted 1. Modifies the array in place and returns that same array.
     */
    private float[] applyHanningWindow(float[] signal_in, int pos, int size) {
        for (int i = pos; i < pos + size; i++) {
            int j = i - pos;
            signal_in[i]= (float) (signal_in[i]*0.5*(1.0-Math.cos(2.0*Math.PI*j/size)));
        }
        return signal_in;
    }
}
